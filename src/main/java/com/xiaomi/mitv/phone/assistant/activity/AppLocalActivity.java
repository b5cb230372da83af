/*
 * Lists the APK files found on the device under a header that states how many there are. onCreate
 * adds the header, shows the loading state and starts an AsyncTask that reads the files off the
 * main thread; the task's result hides loading, sets the header text and installs a new adapter.
 * While resumed, the activity listens on the local broadcast manager for LOCAL_APP_CHANGED and
 * registers itself with the ApkUploader singleton through a weak reference; onPause undoes both. A
 * popup is anchored to the window the first time it gains focus and is dismissed on destroy if it
 * is still showing.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.phone.assistant.adapter.AppListViewAdapter;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfoProvider;
import com.xiaomi.mitv.phone.assistant.request.model.LocalApkInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.assistant.utils.ApkUploader;
import com.xiaomi.mitv.phone.assistant.utils.LocalApkUtils;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AppLocalActivity extends LoadingActivity {
    private static final String TAG = "AppLocalActivity";
    private ListViewEx listView;
    private AppListViewAdapter adapter;
    private TextView titleView;
    /**
     * Created on the first focus gain and never cleared, so the popup is shown at most once per
     * activity instance.
     */
    private RcEntryPopup loadingDialog;

    @Override
    public void onLoadFailClick() {
    }

    @Override
    public void onLoadingClick() {
    }

    /**
     * Redraws rows from the data the adapter already holds; it does not rescan files. Until the
     * load task finishes the adapter is null and the broadcast is ignored.
     */
    private BroadcastReceiver localAppReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals("com.xiaomi.assistant.LOCAL_APP_CHANGED")) {
                if (AppLocalActivity.this.adapter != null) {
                    AppLocalActivity.this.adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * listLocalApks runs on a background thread; the list comes back on the main thread, where
     * views may be changed.
     */
    private final class LoadLocalAppsTask extends AsyncTask<Void, Void, ArrayList<LocalApkInfo>> {
        private LoadLocalAppsTask() {
        }

        /**
         * The byte argument is never read; onCreate builds the task through this constructor.
         */
        LoadLocalAppsTask(byte ignored) {
            this();
        }

        private ArrayList<LocalApkInfo> loadApkList() {
            return LocalApkUtils.listLocalApks(AppLocalActivity.this);
        }

        /**
         * A null result counts as zero files. The title is always updated. The adapter is set even
         * for an empty result, as the list shows its header only through one.
         */
        private void showResult(ArrayList<LocalApkInfo> result) {
            super.onPostExecute(result);
            hideLoading();
            int size = 0;
            if (result != null) {
                size = result.size();
            }
            // The count picks the plural form and is also its format argument; for example, three
            // files pass 3 twice.
            String title = AppLocalActivity.this.getResources().getQuantityString(R.plurals.apk_file_list_view_header, size, size);
            titleView.setText(title);
            if (result != null) {
                // Each run makes a new adapter rather than reusing one. The list is copied into an
                // AppInfoProvider list because addAppInfos takes that type.
                adapter = new AppListViewAdapter(AppLocalActivity.this.getBaseContext(), false);
                ArrayList<AppInfoProvider> appInfos = new ArrayList<AppInfoProvider>();
                appInfos.addAll(result);
                adapter.addAppInfos(appInfos);
                listView.setAdapter(adapter);
            }
        }

        @Override
        protected ArrayList<LocalApkInfo> doInBackground(Void... params) {
            return LocalApkUtils.listLocalApks(AppLocalActivity.this);
        }

        @Override
        protected void onPostExecute(ArrayList<LocalApkInfo> result) {
            showResult(result);
        }
    }

    /**
     * Called from onResume and undone in onPause, so changes broadcast while the activity is
     * paused are not seen.
     */
    private void registerLocalReceiver() {
        IntentFilter localAppIntentFilter = new IntentFilter("com.xiaomi.assistant.LOCAL_APP_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(localAppReceiver, localAppIntentFilter);
    }

    private void unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localAppReceiver);
    }

    private void setLocalTitle() {
        setTitle(R.string.local_apk);
    }

    private ArrayList<LocalApkInfo> loadLocalApks() {
        return LocalApkUtils.listLocalApks(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_local);
        setLocalTitle();
        listView = (ListViewEx) findViewById(R.id.app_list);
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        // Inflated with no parent because the ListView takes it as a header, not as a child.
        View localAppHeaderView = inflater.inflate(R.layout.video_listview_title_item, null);
        localAppHeaderView.setBackgroundResource(R.drawable.card_break_1);
        localAppHeaderView.setPadding(0, (int) getBaseContext().getResources().getDimension(R.dimen.margin_45), 0, 0);
        // Kept so the load task can set the count text once files are known.
        titleView = ((TextView) localAppHeaderView.findViewById(R.id.title_textview));
        // The header is added here, before the task can set any adapter.
        listView.addHeaderView(localAppHeaderView);
        // Shown before execute, so the hideLoading call in the task's result always follows it.
        showLoading();
        LoadLocalAppsTask loadLocalAppsTask = new LoadLocalAppsTask((byte) 0);
        Void[] params = new Void[0];
        loadLocalAppsTask.execute(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed only if still showing, so a popup left open does not outlive its window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so the uploader holds no reference to a paused activity; onResume sets it again.
        ApkUploader.getInstance().activityRef = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localAppReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApkUploader apkUploader = ApkUploader.getInstance();
        Context ctx = this;
        if (ctx != null) {
            // A weak reference keeps the singleton from holding the activity alive after it is
            // destroyed.
            apkUploader.activityRef = new WeakReference<>(this);
        }
        registerLocalReceiver();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus arrives only after the window is attached, so the decor view can then serve as the
        // popup's anchor.
        if (hasFocus && loadingDialog == null) {
            loadingDialog = new RcEntryPopup(this);
            View root = getWindow().getDecorView();
            loadingDialog.showAtAnchor(root);
        }
    }
}
