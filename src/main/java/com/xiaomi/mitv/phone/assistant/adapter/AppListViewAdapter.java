/*
 * Adapts a flat list of app entries to a list view. Each row is an inflated item view showing
 * icon, name, version, size and an action button whose label follows the app's local install
 * status. setAppInfo binds a row to an entry and branches on the entry's exact class. Local APK
 * entries use their own drawable and size, MiAppInfo entries get a formatted size and download
 * count, and other entries show a source line. The action button goes through handleButtonClick,
 * which asks AppLocalManager for the status and then installs, updates or asks to open the app.
 * During an install, the row registers itself weakly as the listener and updates its progress bar
 * from the callbacks.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.activity.AppDetailActivity;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfoProvider;
import com.xiaomi.mitv.phone.assistant.request.model.LocalApkInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppInfo;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.social.ResultCallback;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * getCount and getItem read items directly. items is public, so changes made from outside appear
 * once the list is told the data changed.
 */
public class AppListViewAdapter extends BaseAdapter {
    int headHeight = 0;
    protected Context context;
    public List<AppInfoProvider> items;
    protected boolean sectionsEnabled;
    private static final String TAG = "AppListViewAdapter";

    /**
     * Implements the install callbacks so it can be registered while its entry installs. Each
     * callback first compares package names, because a recycled view may since have been bound to
     * another app.
     */
    protected final class AppItemView extends RelativeLayout implements AppLocalManager.InstallListener {
        public AppInfoProvider appInfo;
        public TextView nameText;
        public TextView progressHint;
        public ProgressBar progressBar;
        public TextView sizeText;
        public TextView sourceText;
        public TextView statusButton;
        public ImageView iconView;
        public TextView versionText;

        public AppItemView(Context context) {
            super(context);
            // Inflates the row layout into this view using the adapter's context, then caches the
            // child views by id.
            LayoutInflater.from(AppListViewAdapter.this.context).inflate(R.layout.app_listview_item, this);
            this.nameText = (TextView) findViewById(R.id.app_name_text);
            this.versionText = (TextView) findViewById(R.id.app_version_text);
            this.sizeText = (TextView) findViewById(R.id.app_describe_text);
            this.sourceText = (TextView) findViewById(R.id.app_source_text);
            this.statusButton = (TextView) findViewById(R.id.app_status_text);
            this.iconView = (ImageView) findViewById(R.id.app_icon_image);
            this.progressBar = (ProgressBar) findViewById(R.id.app_install_progressbar);
            this.progressHint = (TextView) findViewById(R.id.app_progress_hittext);
            // Only the status button starts install or open; a tap elsewhere on the row goes to
            // the listener set by the adapter's getView.
            this.statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppListViewAdapter.this.handleButtonClick(AppItemView.this);
                }
            });
        }

        public final void setAppInfo(AppInfoProvider appInfoProvider) {
            this.appInfo = appInfoProvider;
            // The default icon is set first so a recycled row never shows the previous app's icon
            // while the new one loads.
            this.iconView.setImageResource(R.drawable.app_default_square_icon);
            this.nameText.setText(this.appInfo.getAppName());
            // The source line starts hidden and is shown again only for entries that are neither
            // LocalApkInfo nor MiAppInfo.
            this.sourceText.setVisibility(View.GONE);
            // getClass checks match exact classes, so a subclass of LocalApkInfo or MiAppInfo
            // takes a different branch from its parent.
            if (this.appInfo.getClass() != LocalApkInfo.class) {
                ImageConfig.Builder request = ImageLoader.request(AppListViewAdapter.this.context).load(this.appInfo.getAppIcon());
                request.placeholderRes = R.drawable.app_default_square_icon;
                request.into(this.iconView);
                this.versionText.setText(String.format(AppListViewAdapter.this.context.getResources().getString(R.string.app_version), this.appInfo.getAppVersion()));
                if (this.appInfo.getClass() == MiAppInfo.class) {
                    MiAppInfo miAppInfo = (MiAppInfo) this.appInfo;
                    String appSize = "";
                    String installsText = "";
                    try {
                        // The size string is parsed as a long and divided by 1048576 to give
                        // megabytes with two decimals, so 5242880 gives 5.00 M. A non-numeric size
                        // throws here.
                        appSize = String.format("%.2f M", Float.valueOf(Long.valueOf(miAppInfo.getAppSize()).longValue() / 1048576.0f));
                        DecimalFormat decimalFormat = new DecimalFormat("###.#");
                        String downloadsText;
                        // Counts above 10000 are divided by 10000, shown with at most one decimal
                        // and given a suffix, so 123456 shows 12.3. Counts of 10000 or less are
                        // shown as they are.
                        if (miAppInfo.getDownloads() > 10000) {
                            downloadsText = decimalFormat.format(miAppInfo.getDownloads() / 10000.0d) + "\u4e07";
                        } else {
                            downloadsText = Long.toString(miAppInfo.getDownloads());
                        }
                        int quantity = 1;
                        // The plural quantity is 2 only when whole-number division by 10000 is
                        // above 1, which means from 20000 downloads. For example, 15000 still uses
                        // quantity 1.
                        if (miAppInfo.getDownloads() / 10000 > 1) {
                            quantity = 2;
                        }
                        installsText = getResources().getQuantityString(R.plurals.app_install_count, quantity, downloadsText);
                    } catch (Exception e) {
                    }
                    this.sizeText.setText(String.format(AppListViewAdapter.this.context.getResources().getString(R.string.app_size), appSize) + " | " + installsText);
                } else {
                    // Generic entries show their raw size string, or an empty one when it is null,
                    // and a source line built from getSourceName.
                    String appSize = this.appInfo.getAppSize() != null ? this.appInfo.getAppSize() : "";
                    this.sizeText.setText(String.format(AppListViewAdapter.this.context.getResources().getString(R.string.app_size), appSize));
                    this.sourceText.setText(String.format("\u6765\u81ea: %1$s", this.appInfo.getSourceName()));
                    this.sourceText.setVisibility(View.VISIBLE);
                }
            } else {
                // Local APK entries carry their icon as a drawable, so no image request is made,
                // and the version text is cleared.
                LocalApkInfo localApkInfo = (LocalApkInfo) appInfoProvider;
                this.iconView.setImageDrawable(localApkInfo.getAppIconDrawable());
                this.sizeText.setText(localApkInfo.getAppSize());
                this.versionText.setText("");
            }
            // Status is refreshed on every bind so the button matches the newly bound app.
            refreshStatus();
        }

        public final void refreshStatus() {
            AppLocalManager.getInstance();
            // getInstance is called before the static lookup; its return value is not used.
            AppLocalManager.AppStatus2 appStatus = AppLocalManager.getAppStatus(this.appInfo);
            switch (appStatus) {
                // Any status without its own case falls through to this install-button layout with
                // progress hidden.
                default:
                    this.statusButton.setText(R.string.app_install);
                    this.statusButton.setTextColor(AppListViewAdapter.this.context.getResources().getColor(R.color.white_100_percent));
                    this.statusButton.setBackgroundResource(R.drawable.video_item_play_button_selector);
                    this.progressBar.setVisibility(View.GONE);
                    this.progressHint.setVisibility(View.GONE);
                    this.statusButton.setVisibility(View.VISIBLE);
                    return;
                case eAppStatusInstalling:
                    AppLocalManager.getInstance();
                    String appPkgName = this.appInfo.getAppPkgName();
                    // If the manager has no record for the package, progress is 0, which shows the
                    // waiting hint. Otherwise this view becomes the weakly held listener,
                    // replacing any earlier one, so later progress reaches the row that now shows
                    // this app.
                    AppLocalManager.InstallingApp installingApp = AppLocalManager.getInstallingApp(appPkgName);
                    float progress = installingApp != null ? installingApp.progress : 0.0f;
                    if (installingApp != null) {
                        installingApp.listener = new WeakReference<>(this);
                    }
                    setInstallProgress(progress);
                    return;
                case eAppStatusOpen:
                    this.statusButton.setText(R.string.app_open);
                    this.statusButton.setBackgroundResource(R.drawable.btn_appopen);
                    this.statusButton.setTextColor(AppListViewAdapter.this.context.getResources().getColor(R.color.global_text_6));
                    this.progressBar.setVisibility(View.GONE);
                    this.progressHint.setVisibility(View.GONE);
                    this.statusButton.setVisibility(View.VISIBLE);
                    return;
                case eAppStatusNeedUpdate:
                    this.statusButton.setText(R.string.app_update);
                    this.statusButton.setTextColor(AppListViewAdapter.this.context.getResources().getColor(R.color.white_100_percent));
                    this.statusButton.setBackgroundResource(R.drawable.btn_appinstall);
                    this.progressBar.setVisibility(View.GONE);
                    this.progressHint.setVisibility(View.GONE);
                    this.statusButton.setVisibility(View.VISIBLE);
                    return;
            }
        }

        /**
         * progress is a fraction. Exactly 0 shows the waiting hint; anything else is scaled to a percent
         * and capped, so 0.456 gives 45 and 1.2 gives 100.
         */
        public final void setInstallProgress(float progress) {
            // While installing, the progress bar and hint take the button's place; refreshStatus
            // brings the button back.
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressHint.setVisibility(View.VISIBLE);
            this.statusButton.setVisibility(View.GONE);
            if (progress == 0.0f) {
                this.progressBar.setProgress(0);
                this.progressHint.setText(R.string.app_listitem_waiting);
                return;
            }
            int percent = (int) (100.0f * progress);
            if (percent > 100) {
                percent = 100;
            }
            this.progressBar.setProgress(percent);
            this.progressHint.setText(R.string.app_listitem_installing);
        }

        @Override
        public final void onError(String pkgName, int errorCode) {
            // Ignored unless it concerns the package bound now. The status is refreshed first.
            // Three specific codes then add a toast, and any other code only refreshes.
            if (pkgName.equals(this.appInfo.getAppPkgName())) {
                refreshStatus();
                if (errorCode == 21103) {
                    Toast.makeText(AppListViewAdapter.this.context, String.format(AppListViewAdapter.this.context.getString(R.string.install_failed), this.appInfo.getAppName()), Toast.LENGTH_SHORT).show();
                } else if (errorCode == 21102) {
                    Toast.makeText(AppListViewAdapter.this.context, R.string.udt_timeout_error, Toast.LENGTH_SHORT).show();
                } else if (errorCode == 21104) {
                    // This case alone uses the long toast duration.
                    Toast.makeText(AppListViewAdapter.this.context, R.string.udt_version_error, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public final void onInstalled(String pkgName) {
            // A finished install refreshes the status only for the app this row still shows.
            if (pkgName.equals(this.appInfo.getAppPkgName())) {
                refreshStatus();
            }
        }

        @Override
        public final void onProgress(String pkgName, float progress) {
            // Progress is applied only for the bound package, using the same fraction rules as
            // setInstallProgress.
            if (pkgName.equals(this.appInfo.getAppPkgName())) {
                setInstallProgress(progress);
            }
        }
    }

    /**
     * headHeight is read once from a dimension resource. sectionsEnabled is stored for subclasses,
     * and the grouped subclass passes false.
     */
    public AppListViewAdapter(Context context, boolean sectionsEnabled) {
        this.context = context;
        this.items = new ArrayList();
        this.headHeight = (int) context.getResources().getDimension(R.dimen.app_listitem_head_height);
        this.sectionsEnabled = sectionsEnabled;
    }

    private void clearItems() {
        this.items.clear();
    }

    // Installs/updates the app or launches it on the TV, depending on its current status.
    private void handleButtonClick(AppItemView appItemView) {
        // Status is read again at click time, not taken from what the button currently shows.
        final AppInfoProvider appInfo = appItemView.appInfo;
        AppLocalManager.getInstance();
        AppLocalManager.AppStatus2 appStatus = AppLocalManager.getAppStatus(appInfo);
        switch (appStatus) {
            case eAppStatusInstall:
            case eAppStatusNeedUpdate:
                // The row is passed as the install listener, then refreshed so the button shows
                // whatever status the manager now reports.
                AppLocalManager.getInstance().install(appInfo, appItemView);
                appItemView.refreshStatus();
                return;
            case eAppStatusOpen:
                AppLocalManager.getInstance();
                // Success is ignored; only a failure gives feedback, as a short toast.
                AppLocalManager.openApp(appInfo.getAppPkgName(), new ResultCallback() {
                    @Override
                    public final void onSuccess(String packetId, byte[] packet) {
                    }

                    @Override
                    public final void onError(int errorCode, String message) {
                        Toast.makeText(AppListViewAdapter.this.context, R.string.third_app_launch_failed, Toast.LENGTH_SHORT).show();
                    }
                });
                // The app name goes to analytics as the map's toString, for example {name=Foo}.
                HashMap hashMap = new HashMap();
                hashMap.put("name", appInfo.getAppName());
                Analytics2.trackMilinkWithExtra("launchApp", hashMap.toString());
                return;
            // Other statuses, such as installing, ignore the click.
            default:
                return;
        }
    }

    /**
     * Returns null for any index out of range instead of throwing.
     */
    public final AppInfoProvider getAppInfo(int i) {
        if (i >= 0 && i < this.items.size()) {
            return this.items.get(i);
        }
        return null;
    }

    public final void addAppInfo(AppInfoProvider appInfoProvider) {
        // Null entries are dropped, so getCount counts only non-null items.
        if (appInfoProvider != null) {
            this.items.add(appInfoProvider);
        }
    }

    public final void addAppInfos(ArrayList<AppInfoProvider> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            AppInfoProvider appInfoProvider = arrayList.get(i);
            if (appInfoProvider != null) {
                addAppInfo(appInfoProvider);
            }
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return getAppInfo(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0L;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AppItemView appItemView;
        // When the index is out of range this is null, and the view is returned still bound to its
        // previous entry.
        final AppInfoProvider appInfo = getAppInfo(i);
        if (view == null) {
            appItemView = new AppItemView(this.context);
            // Unlike the grouped adapter's handler, this one adds FLAG_ACTIVITY_NEW_TASK, which
            // lets the detail screen start from a context that is not an activity.
            appItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    AppInfoProvider appInfoProvider = ((AppItemView) clickedView).appInfo;
                    if (appInfoProvider.getClass() == MiAppInfo.class) {
                        MiAppInfo miAppInfo = (MiAppInfo) appInfoProvider;
                        Intent intent = new Intent(AppListViewAdapter.this.context, AppDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("app_id", miAppInfo.getAppId());
                        AppListViewAdapter.this.context.startActivity(intent);
                    }
                }
            });
        } else {
            appItemView = (AppItemView) view;
        }
        if (appInfo != null) {
            appItemView.setAppInfo(appInfo);
        }
        return appItemView;
    }
}
