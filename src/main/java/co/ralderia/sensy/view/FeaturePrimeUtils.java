/*
 * Shows a priming dialog once per feature key, storing a boolean in the default SharedPreferences
 * under the feature string, such as FEATURE_TAB_VIDEOS, to record that it was shown.
 */
package co.ralderia.sensy.view;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import co.ralderia.sensy.R;

/**
 * Provides help to ensure overlay views display onetime for a feature on first use.
 */
public class FeaturePrimeUtils {

  public static final String FEATURE_TAB_VIDEOS = "PRIME_TAB_VIDEOS";
  public static final String FEATURE_TAB_ONAIR = "PRIME_TAB_ONAIR";

  public static void prime(FragmentActivity activity, View container, String feature) {

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
    // A missing key reads as false, so the first call for a feature primes.
    boolean hasKey = sp.getBoolean(feature, false);

    if(!hasKey) {
      //prime and store
      final PrimingDialogFragment fragment = PrimingDialogFragment.newInstance(activity, container, feature);
      fragment.addAction(R.string.allow, new View.OnClickListener() {
        @Override public void onClick(View view) {
          fragment.dismiss();
        }
      });
      // The feature string also serves as the fragment tag.
      fragment.show(activity.getSupportFragmentManager(), feature);

      //save persistent
      SharedPreferences.Editor editor = sp.edit();
      // Written right after show rather than on the action tap, so the dialog appears at most once
      // per key however it is closed; apply writes asynchronously.
      editor.putBoolean(feature, true);
      editor.apply();
    }
  }
}
