/* Stand-in for the system platform's video-player helper (miui.video.MiVideoUtils): called members only. This phone has
 * no system video player, so no live channel is supported; a play call hands the id or path to whatever app views it. */
package miui.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MiVideoUtils {
    private MiVideoUtils() {
    }

    public static boolean isSupportTVLiveIntent(String channelId) {
        return false;
    }

    public static void play(Context context, String channelId) {
        view(context, channelId);
    }

    public static void playMiVideo(Context context, String path) {
        view(context, path);
    }

    private static void view(Context context, String target) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
