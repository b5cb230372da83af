package plugin.core.sow;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for an outside plug-in loader that the main activity starts with its base context and
 * tells of key actions. No plug-in is shipped here: start loads nothing, and the back action (6)
 * ends the activity, as it does without a plug-in.
 */
public final class Loader {
    private Loader() {
    }

    public static void start(Context base) {
    }

    public static void onKeyAction(Context context, Activity activity, int action) {
        if (action == 6) {
            activity.finish();
        }
    }
}
