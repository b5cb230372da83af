package com.xiaomi.mitv.phone.remotecontroller.ir.pruning;

import java.util.List;

/**
 * Keeps the popup so that onResultSelected receives both the popup and the profiles it produced.
 */
final class PruningMatchActivity2ResultListener implements CodeSelectPopup.CodeSelectListener {
   private final PruningMatchActivity2 activity;
   private final CodeSelectPopup popup;

   PruningMatchActivity2ResultListener(PruningMatchActivity2 activity, CodeSelectPopup popup) {
      this.activity = activity;
      this.popup = popup;
   }

   @Override
   public void onCodesSelected(List<Integer> selectedProfiles) {
      this.activity.onResultSelected(this.popup, selectedProfiles);

   }
}
