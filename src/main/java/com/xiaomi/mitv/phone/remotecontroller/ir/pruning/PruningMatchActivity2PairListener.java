package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

/**
 * Passes each parent and child selection pair unchanged to highlightKey of the bound
 * activity.
 */
final class PruningMatchActivity2PairListener implements TreePruningEngine.OnEntrySelectListener {
   private final PruningMatchActivity2 activity;

   PruningMatchActivity2PairListener(PruningMatchActivity2 activity) {
      this.activity = activity;
   }

   @Override
   public void onEntrySelect(TreePruningEngine.TreeNode parent, TreePruningEngine.TreeNode child) {
      this.activity.highlightKey(parent, child);

   }
}
