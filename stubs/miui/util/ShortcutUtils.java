package miui.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the phone maker's platform helper that puts app shortcuts on the home screen. It
 * sends the launcher's install/uninstall shortcut broadcasts and remembers the names it placed,
 * which is what isShortCutExist answers from.
 */
public final class ShortcutUtils {
    private static final Set<String> NAMES = new HashSet<>();

    private ShortcutUtils() {
    }

    public static synchronized void createShortcut(Context context, String name, int iconRes, Intent target) {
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
