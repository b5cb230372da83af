package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

/**
 * Passes each reached leaf node unchanged to onLeafNodeReached for the bound activity.
 */
final class PruningMatchActivity2NodeListener implements TreePruningEngine.NodeSelectionListener {
   private final PruningMatchActivity2 activity;

   PruningMatchActivity2NodeListener(PruningMatchActivity2 activity) {
      this.activity = activity;
   }

   @Override
   public void onLeafReached(TreePruningEngine.PruningNode node) {
      PruningMatchActivity2.onLeafNodeReached(this.activity, node);
   }
}
