package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

/**
 * Passes each reached leaf node unchanged to showMatchDialog of the bound activity.
 */
final class PruningMatchActivity2NodeListener implements TreePruningEngine.OnEntryAchieveListener {
   private final PruningMatchActivity2 activity;

   PruningMatchActivity2NodeListener(PruningMatchActivity2 activity) {
      this.activity = activity;
   }

   @Override
   public void onEntryAchieved(TreePruningEngine.TreeNode node) {
      this.activity.showMatchDialog(node);
   }
}
