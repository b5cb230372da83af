package miui.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the phone maker's platform helper that puts app shortcuts on the home screen. It
 * sends the launcher's install/uninstall shortcut broadcasts (Android 8 on ignores the install one:
 * there it asks the launcher to pin the shortcut) and remembers the names it placed, which is what
 * isShortCutExist answers from.
 */
public final class ShortcutUtils {
    private static final Set<String> NAMES = new HashSet<>();

    private ShortcutUtils() {
    }

    public static synchronized void createShortcut(Context context, String name, int iconRes, Intent target) {
        if (Build.VERSION.SDK_INT >= 26) { // a shortcut's intent needs an action
            ShortcutManagerCompat.requestPinShortcut(context, new ShortcutInfoCompat.Builder(context, name).setShortLabel(name).setIcon(IconCompat.createWithResource(context, iconRes))
                    .setIntent(target.getAction() != null ? target : new Intent(target).setAction(Intent.ACTION_VIEW)).build(), null);
            NAMES.add(name);
            return;
        }
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
        NAMES.add(name);
    }

    public static synchronized void deleteShortCut(Context context, String name, Intent target) {
        Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        context.sendBroadcast(uninstall);
        NAMES.remove(name);
    }

    public static synchronized boolean isShortCutExist(String name) {
        return NAMES.contains(name);
    }
}
