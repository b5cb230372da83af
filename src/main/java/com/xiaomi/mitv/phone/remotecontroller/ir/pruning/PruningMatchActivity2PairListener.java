package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

/**
 * Passes each parent and child selection pair unchanged to onNodePairSelected for the bound
 * activity.
 */
final class PruningMatchActivity2PairListener implements TreePruningEngine.PairSelectionListener {
   private final PruningMatchActivity2 activity;

   PruningMatchActivity2PairListener(PruningMatchActivity2 activity) {
      this.activity = activity;
   }

   @Override
   public void onSelectionChanged(TreePruningEngine.PruningNode parent, TreePruningEngine.PruningNode child) {
      PruningMatchActivity2.onNodePairSelected(this.activity, parent, child);

   }
}
