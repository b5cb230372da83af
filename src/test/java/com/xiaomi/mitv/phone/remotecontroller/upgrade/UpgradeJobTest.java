package com.xiaomi.mitv.phone.remotecontroller.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.Screens;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.download.DownloadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.services.ServicesServer;

/** M5: the upgrade check asks the config server for the newest version and downloads it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UpgradeJobTest {
    private ServicesServer server;
    private final List<String> events = new ArrayList<>();
    private final UpdateChecker.UpdateListener listener = new UpdateChecker.UpdateListener() {
        public void onUpdateAvailable() { events.add("available"); }
        public void onNoUpdate() { events.add("none"); }
        public void onOkClick() { events.add("ok"); }
        public void onCancel() { events.add("cancel"); }
        public void onDismiss() { events.add("dismiss"); }
    };

    @Before
    public void startServer() throws Exception {
        server = new ServicesServer();
        ServerConfig.setServer(server.start());
    }

    @After
    public void stopServer() {
        ServerConfig.setServer(null);
        server.stop();
    }

    /** M5: at the start (CN) the main screen finds a newer version; OK in its popup downloads the stand-in's package (storage not yet allowed, it asks first). */
    @Test
    public void m5StartOffersTheNewerVersionAndDownloadsIt() throws Exception {
        NetworkUtils2.setPrivacyState(RuntimeEnvironment.getApplication(), NetworkUtils2.PRIVACY_AGREED);
        HoriWidgetMainActivityV2 main = Screens.<HoriWidgetMainActivityV2>startLauncher(RuntimeEnvironment.getApplication()).get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the check runs 800 ms after the start

        assertEquals(200, UpdateChecker.apkInfo.version);
        PopupWindow popup = main.popupWindow;
        assertTrue(popup.isShowing());
        // the popup's panel reads its title, then Cancel and the download's word side by side below it, on its own background
        Screens.layOut(popup.getContentView().getRootView());
        TextView title = popup.getContentView().findViewById(R.id.title_text);
        int[] titleAt = new int[2], at = new int[2];
        title.getLocationOnScreen(titleAt);
        for (int id : new int[] {R.id.cancel_btn, R.id.ok_btn}) {
            TextView button = popup.getContentView().findViewById(id);
            button.getLocationOnScreen(at);
            assertTrue("'" + button.getText() + "' at " + at[1] + ", the title at " + titleAt[1], button.getText().length() > 0 && button.getHeight() > 0
                    && at[1] >= titleAt[1] + title.getHeight() && ((View) title.getParent()).getBackground() != null);
        }
        String storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE; // a phone's first tap: the public Downloads not allowed yet
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        popup.getContentView().findViewById(R.id.ok_btn).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(java.util.List.of(storage), java.util.List.of(asked.requestedPermissions));
        assertTrue("the popup waits for the answer", popup.isShowing());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction()); // the system's question, on top
        Screens.allow(main, asked); // allowed: the OK tapped downloads, no second tap

        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        assertEquals(1, shadow.getRequestCount());
        long id = main.getSharedPreferences(DownloadHelper.prefsName, Context.MODE_PRIVATE)
                .getLong(DownloadHelper.keyUpgradeDownloadId, -1);
        String uri = shadowOf(shadow.getRequest(id)).getUri().toString();
        assertTrue(uri, uri.endsWith("/apk/remote-2.0.0.apk"));

        // Android tells the app the download is done: it installs the package through its file provider. As on a phone,
        // the public folders lie in the external storage (Robolectric gives them two folders), and the provider reads
        // its folders anew (it keeps them in a static, which a new start forgets).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        String saved = shadowOf(shadow.getRequest(id)).getDestination().getLastPathSegment();
        ReflectionHelpers.setStaticField(UpdateChecker.class, "downloadFileName", UpdateChecker.TAG); // the app killed while it downloads: its new start forgets the name given at the tap too
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // another app's download
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.xiaomi.mitv.phone.remotecontroller.upgrade.fileprovider/downloads/" + saved,
                install.getData().toString());
        try (Cursor flag = main.getContentResolver().query(AppInstallContract.AppInstallColumns.CONTENT_URI, null, null, null, null)) {
            assertTrue(flag.moveToFirst());
            assertEquals("1", flag.getString(flag.getColumnIndex("installflag")));
        }
    }

    /** No answer from the config server counts as no update. */
    @Test
    public void unreachableServerMeansNoUpdate() {
        server.stop();
        UpdateChecker.checkForUpdate(RuntimeEnvironment.getApplication(), listener);
        assertEquals("[none]", events.toString());
    }
}
