/*
 * Shows the details of one app chosen by an id passed in the launching intent, and keeps its
 * install button in step with the app's local install state. On create, a background task fetches
 * the detail record; on success bindDetail fills a list header with name, size, download count,
 * icon, screenshots and description, and fills the list with recommended apps. Install state comes
 * from the shared AppLocalManager singleton, and is pushed back through installListener (progress,
 * done, error) and through a local broadcast received while the activity is resumed. refreshStatus
 * is the single point that reads that state into the header, and every path below reaches it only
 * after detailInfo has been set.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.social.ResultCallback;
import com.xiaomi.mitv.phone.assistant.adapter.AppListViewAdapter;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.AppDetailRequester;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppInfo;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.assistant.ui.widget.ScreenView;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;

public class AppDetailActivity extends LoadingActivity {

    /**
     * Intent extra key under which callers pass the app id; onCreate reads it as a string, and a
     * missing extra leaves appId null, which is handed to the requester as is.
     */
    public static final String EXTRA_APP_ID = "app_id";
    private static final String TAG = "AppDetailActivity";

    /**
     * Runs the detail request off the UI thread and applies the result on it; a fresh instance is
     * made for each load because an AsyncTask can be executed only once.
     */
    private final class DetailLoadTask extends AsyncTask<Void, Void, Result<MiAppDetailInfo>> {
        @Override
        protected Result<MiAppDetailInfo> doInBackground(Void... v) {
            return requestDetail();
        }

        @Override
        protected void onPostExecute(Result<MiAppDetailInfo> result) {
            super.onPostExecute(result);
            hideLoading();
            if (result.isSuccess() && result.getValue() != null) {
                detailInfo = result.getValue();
                bindDetail();
            } else {
                showRetry();
            }
        }

        /**
         * Builds the requester from the app id taken in onCreate and blocks on its request; it
         * must stay on the background thread that doInBackground runs on.
         */
        private Result<MiAppDetailInfo> requestDetail() {
            AppDetailRequester requester = AppDetailRequester.create(getBaseContext(), appId);
            return requester.request();
        }
    }

    /**
     * Built in bindDetail, so it stays null until the first successful load; localReceiver checks
     * for that before notifying it.
     */
    private AppListViewAdapter recommendAdapter;

    private String appId;

    private ListViewEx listView;
    private DetailHeaderView header;
    /**
     * Null until DetailLoadTask succeeds; installListener, refreshStatus and onButtonClick all
     * dereference it, which holds because they are reached only after bindDetail.
     */
    MiAppDetailInfo detailInfo;

    /**
     * Passed to AppLocalManager by refreshStatus and by install; each callback acts only when the
     * package name matches the shown app, so events for other packages are ignored.
     */
    AppLocalManager.InstallListener installListener = new AppLocalManager.InstallListener() {
        @Override
        public final void onInstalled(String packageName) {
            if (packageName.equals(detailInfo.getAppInfo().getAppPkgName())) {
                AppDetailActivity.this.refreshStatus();
            }
        }

        @Override
        public final void onProgress(String packageName, float process) {
            if (packageName.equals(detailInfo.getAppInfo().getAppPkgName())) {
                header.setInstallProgress(process);
            }
        }

        @Override
        public final void onError(String packageName, int errorCode) {
            if (packageName.equals(detailInfo.getAppInfo().getAppPkgName())) {
                AppDetailActivity.this.refreshStatus();
                if (errorCode == 21103) {
                    Toast.makeText(getBaseContext(), String.format(getBaseContext().getString(R.string.install_failed), detailInfo.getAppInfo().getAppName()), Toast.LENGTH_SHORT)
                            .show();
                } else if (errorCode == 21102) {
                    Toast.makeText(getBaseContext(), R.string.udt_timeout_error, Toast.LENGTH_SHORT).show();
                } else if (errorCode == 21104) {
                    Toast.makeText(getBaseContext(), R.string.udt_version_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Registered in onResume and removed in onPause, so it only reacts while the activity is in
     * the foreground. The detailInfo check matters because a broadcast can arrive before the first
     * load finishes.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.xiaomi.assistant.LOCAL_APP_CHANGED") && detailInfo != null) {
                refreshStatus();
                if (recommendAdapter != null) {
                    // The recommended rows show their own install state, so they are redrawn when
                    // local apps change.
                    recommendAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    // Collapses runs of blank lines into one line break and drops a leading line break.
    private static String trimMultiline(String text) {
        // Worked example: "a\n \n\nb" becomes "a\nb", because the first break, the whitespace
        // after it and the repeated break are replaced by one break. A leading "\n" is then
        // removed. Null or empty input returns null, not an empty string.
        if (!TextUtils.isEmpty(text)) {
            return text.replaceAll("((\r\n)|\n)[\\s\t ]*(\\1)+", "$1").replaceAll("^((\r\n)|\n)", "");
        }

        return null;
    }

    /**
     * Registers the same action and receiver that onResume uses.
     */
    private void registerLocalReceiver() {
        IntentFilter localFilter = new IntentFilter("com.xiaomi.assistant.LOCAL_APP_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, localFilter);
    }

    private void unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    /**
     * Fills every header part from detailInfo, then sets the adapter and the button state. The
     * order matters: refreshStatus reads the header views, and the click listener is attached
     * last, so the button cannot act before the record is bound.
     */
    private void bindDetail() {
        setTitle(detailInfo.getAppInfo().getAppName());
        header.setAppName(detailInfo.getAppInfo().getAppName());
        header.setSize(detailInfo.getAppInfo().getAppSize());
        header.setDownloadCount(detailInfo.getAppInfo().getDownloads());
        header.loadIcon(detailInfo.getAppInfo().getAppIcon());
        header.setScreenshots(detailInfo.getScreenShots());
        // The description is HTML; its plain text is trimmed and then blank-line runs are
        // collapsed by trimMultiline. An all-blank description reaches setContentInfo as null.
        Spanned description = Html.fromHtml(detailInfo.getDescription());
        if (description != null) {
            String contentInfo = trimMultiline(description.toString().trim());
            header.setContentInfo(contentInfo);
            // Shown here, but the header's layout listener hides the group again once the text
            // proves to fit in three lines or fewer, so the expand toggle appears only for longer
            // text.
            header.getContentGroup().setVisibility(View.VISIBLE);
        } else {
            header.getContentGroup().setVisibility(View.GONE);
        }
        // A new adapter is built on every bind, so reloading after a retry replaces the rows
        // rather than appending to them.
        recommendAdapter = new AppListViewAdapter(getBaseContext(), false);
        MiAppInfo[] apps = detailInfo.getRecommendApps();
        if (apps != null && apps.length > 0) {
            for (MiAppInfo app : apps) {
                recommendAdapter.addAppInfo(app);
            }
            header.getRecommendGroup().setVisibility(View.VISIBLE);
        } else {
            header.getRecommendGroup().setVisibility(View.GONE);
        }

        listView.setAdapter(recommendAdapter);
        refreshStatus();
        header.getControlButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonClick();
            }
        });
    }

    /**
     * Reads the current status from the shared manager and applies it to the header. For
     * installing or waiting, it also restores the progress already reached, which matters when the
     * page opens mid-install, and re-registers installListener so further progress reaches this
     * page.
     */
    final void refreshStatus() {
        AppLocalManager.AppStatus2 status = AppLocalManager.getInstance().getAppStatus(detailInfo.getAppInfo());
        header.updateButtonStatus(status);
        if (status == AppLocalManager.AppStatus2.eAppStatusInstalling
                || status == AppLocalManager.AppStatus2.eAppStatusWaiting) {
            AppLocalManager.InstallingApp app = AppLocalManager.getInstance().getInstallingApp(detailInfo.getAppInfo().getAppPkgName());
            if (app != null) {
                // getInstallingApp can return null even in these states; the bar then keeps
                // whatever value it already had.
                header.setInstallProgress(app.progress);
            }
            AppLocalManager.getInstance().setInstallListener(detailInfo.getAppInfo().getAppPkgName(),
                    installListener);
        }
    }

    /**
     * Re-reads the status at click time instead of trusting the label shown, so a state change
     * since the last refresh decides the action.
     */
    private void onButtonClick() {
        AppLocalManager.AppStatus2 status = AppLocalManager.getInstance().getAppStatus(detailInfo.getAppInfo());
        switch (status) {
            case eAppStatusNeedUpdate:
                // Update and install take the same path: start the install with installListener,
                // then refresh so the button gives way to the progress bar at once.
                AppLocalManager.getInstance().install(detailInfo.getAppInfo(), installListener);
                refreshStatus();
                return;
            case eAppStatusInstall:
                AppLocalManager.getInstance().install(detailInfo.getAppInfo(), installListener);
                refreshStatus();
                return;
            // Installing and waiting do nothing, since the button is hidden in those states
            // anyway.
            case eAppStatusInstalling:
                break;
            case eAppStatusWaiting:
                break;
            case eAppStatusOpen:
                // Asks for the app to be opened; both callbacks are empty, so this page gives no
                // feedback on success or failure.
                AppLocalManager.openApp(detailInfo.getAppInfo().getAppPkgName(), new ResultCallback() {
                    @Override
                    public void onSuccess(String packetId, byte[] packet) {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
                HashMap<String, String> info = new HashMap<String, String>();
                info.put("name", detailInfo.getAppInfo().getAppName());
                // The map's toString form is sent, for an app named Foo that is "{name=Foo}".
                Analytics2.trackMilinkWithExtra("launchApp", info.toString());
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        this.listView = (ListViewEx)findViewById(R.id.app_detail_list);
        header = new DetailHeaderView(this);
        header.setPadding(0, (int)getResources().getDimension(R.dimen.margin_20), 0, 0);
        listView.addHeaderView(header);

        this.appId = getIntent().getStringExtra(EXTRA_APP_ID);
        showLoading();
        DetailLoadTask loadTask = new DetailLoadTask();
        loadTask.execute();
    }

    /**
     * Created at most once, the first time the window gains focus, and dismissed in onDestroy if
     * still showing.
     */
    private RcEntryPopup loadingDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoadFailClick() {
        showLoading();
        DetailLoadTask loadTask = new DetailLoadTask();
        loadTask.execute();
    }

    @Override
    public void onLoadingClick() {}

    @Override
    protected boolean useDarkStatusBar() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the receiver is registered only while the
        // activity is between these two calls.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter localFilter = new IntentFilter("com.xiaomi.assistant.LOCAL_APP_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, localFilter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check keeps later focus gains, such as returning from a dialog, from creating a
        // second popup. By the time of focus the decor view is attached, so it can serve as the
        // anchor.
        if (hasFocus && loadingDialog == null) {
            loadingDialog = new RcEntryPopup(this);
            loadingDialog.showAtAnchor(getWindow().getDecorView());
        }
    }

    /**
     * Header view of the list. It owns all detail widgets and exposes setters that bindDetail and
     * refreshStatus drive. It also manages the expand and collapse toggle for the description.
     */
    final class DetailHeaderView extends RelativeLayout {

        private View rootView;
        private TextView rateText;
        private View screenshotMask;
        private ScreenView screenshotPager;
        /**
         * Toggle state of the description; it starts collapsed, matching the three-line limit.
         */
        boolean expanded = false;
        TextView appNameText;
        TextView downloadText;
        TextView sizeText;
        ImageView iconImage;
        TextView controlButton;
        ProgressBar progressBar;
        TextView progressHintText;
        TextView contentInfoText;
        View contentGroup;
        View recommendGroup;

        public DetailHeaderView(Context context) {
            super(context);
            // Inflates the layout into this view itself, so rootView is this header and every
            // findViewById below searches the inflated children.
            this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.app_detail_view, this);
            this.recommendGroup = rootView.findViewById(R.id.app_detail_recomments_group);
            this.contentGroup = rootView.findViewById(R.id.app_detail_content_group);
            this.screenshotMask = rootView.findViewById(R.id.app_detail_screentshot_pageview_mask);
            this.appNameText = (TextView) rootView.findViewById(R.id.app_name_text);
            this.downloadText = (TextView) rootView.findViewById(R.id.app_download_text);
            this.rateText = (TextView) rootView.findViewById(R.id.app_rate_text);
            this.sizeText = (TextView) rootView.findViewById(R.id.app_size_text);
            this.controlButton = (TextView) rootView.findViewById(R.id.app_control_button);
            this.progressBar = (ProgressBar) rootView.findViewById(R.id.app_install_progressbar);
            this.progressHintText = (TextView) rootView.findViewById(R.id.app_progress_hittext);

            this.iconImage = (ImageView) rootView.findViewById(R.id.app_icon_image);
            // Default icon stays in place when loadIcon gets an empty URL.
            iconImage.setImageResource(R.drawable.app_default_square_icon);

            this.screenshotPager = (ScreenView) rootView.findViewById(R.id.app_detail_screentshot_pageview);
            this.contentInfoText = (TextView) rootView.findViewById(R.id.app_content_info_text);

            float intervalPadding = getResources().getDimension(R.dimen.app_detail_screenpageview_indicator_interval);
            int bottomMargin = (int) getResources().getDimension(R.dimen.margin_45);
            screenshotPager.setOverScrollRatio(0.2f);
            screenshotPager.setOvershootTension(0.f);
            screenshotPager.setScreenAlignment(0);
            // Places the pager's indicator bar bottom-centered, raised by the margin_45 dimension.
            FrameLayout.LayoutParams barLayout = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            barLayout.gravity = gravity;
            barLayout.bottomMargin = bottomMargin;
            screenshotPager.setSeekBarPosition(barLayout);
            screenshotPager.setIndicatorInterval((int)intervalPadding);
            screenshotPager.setCurrentScreen(0);

            ImageView buttonImage = (ImageView) rootView.findViewById(R.id.app_content_button_indicator);
            TextView buttonText = (TextView) rootView.findViewById(R.id.app_content_button_text);

            contentGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the state. The indicator is rotated to an absolute angle, 180
                    // when expanded and 0 when collapsed, over 100 ms, so repeated taps alternate
                    // between those two angles.
                    expanded = !expanded;
                    int rotation = expanded ? 180 : 0;
                    buttonImage.animate().rotation(rotation).setDuration(100).start();

                    if (expanded) {
                        // 1000 lines acts as no limit in practice; collapsing goes back to 3
                        // lines, the same threshold the layout listener uses.
                        contentInfoText.setMaxLines(1000);
                        buttonText.setText(R.string.detail_info_group_collapse);
                    } else {
                        contentInfoText.setMaxLines(3);
                        buttonText.setText(R.string.detail_info_group_expand);
                    }
                }
            });

            contentInfoText.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt,
                        int oldr, int oldb) {
                    // Decides whether the toggle is needed at all: with three lines or fewer it is
                    // hidden, since expanding would show nothing more. It runs on every layout
                    // change, so later text changes are covered.
                    int lineCount = contentInfoText.getLineCount();
                    if (lineCount <= 3) {
                        contentGroup.setVisibility(View.GONE);
                    } else {
                        contentGroup.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        /**
         * Formats the rate through the app_rate string resource with %-style arguments.
         */
        private void setRate(int rate) {
            this.rateText.setText(String.format(getResources().getString(R.string.app_rate), rate));
        }

        /**
         * Counts above 10000 are shown in units of 10000 with one decimal at most and a suffix,
         * for example 25000 gives "2.5" plus the suffix. Counts up to and including 10000 are
         * shown in full.
         */
        private void setDownloadCount(long count) {
            String downloadCount = null;
            DecimalFormat df = new DecimalFormat("###.#");
            if (count > 10000) {
                downloadCount = df.format((double)count / 10000) + "万";
            } else {
                downloadCount = Long.toString(count);
            }

            // Integer division picks the plural form: 25000 / 10000 = 2 > 1 gives the plural,
            // while 15000 gives 1 and therefore the singular form, even though "1.5" is shown.
            int pluralCount = count / 10000 > 1 ? 2 : 1;
            this.downloadText
                .setText(this.getResources().getQuantityString(
                        R.plurals.app_install_count, pluralCount, downloadCount));
        }

        /**
         * The size string is a byte count converted to megabytes with up to two decimals, for
         * example "1572864" gives "1.5M". Non-numeric text, or a value beyond int range, throws
         * inside the try and leaves the size label unchanged.
         */
        private void setSize(String size) {
            try {
                int appSize = Integer.valueOf(size);
                DecimalFormat df = new DecimalFormat("###.##");
                String sizeText = df.format((double)appSize / (1024 * 1024)) + "M";
                this.sizeText
                    .setText(String.format(this.getResources().getString(R.string.app_size), sizeText));
            } catch (Exception e) {
            }
        }

        private void updateButtonStatus(AppLocalManager.AppStatus2 status) {
            // INVISIBLE rather than GONE keeps the space of the hidden widgets, so swapping
            // between button and progress bar does not shift the layout.
            if (status == AppLocalManager.AppStatus2.eAppStatusInstalling
                    || status == AppLocalManager.AppStatus2.eAppStatusWaiting) {
                this.controlButton.setVisibility(View.INVISIBLE);
                this.progressBar.setVisibility(View.VISIBLE);
                this.progressHintText.setVisibility(View.VISIBLE);
            } else {
                this.controlButton.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.INVISIBLE);
                this.progressHintText.setVisibility(View.INVISIBLE);
                // The text appearance is re-applied before the switch below, so Open, which sets
                // no color of its own, gets its color from this style rather than from an earlier
                // Install or Update state.
                this.controlButton.setTextAppearance(getContext(),
                        R.style.app_listitem_btn_textstyle);
            }
            switch (status) {
                case eAppStatusNeedUpdate:
                    this.controlButton.setText(R.string.app_update);
                    this.controlButton
                        .setTextColor(this.getResources().getColor(R.color.global_text_6));
                    this.controlButton.setBackgroundResource(R.drawable.btn_appinstall);
                    break;
                case eAppStatusInstall:
                    this.controlButton.setText(R.string.app_install);
                    this.controlButton
                        .setTextColor(this.getResources().getColor(R.color.white_100_percent));
                    this.controlButton.setBackgroundResource(R.drawable.btn_appinstall);
                    break;
                case eAppStatusInstalling:
                    this.progressHintText.setText(R.string.app_listitem_installing);
                    break;
                case eAppStatusWaiting:
                    this.progressHintText.setText(R.string.app_listitem_waiting);
                    break;
                case eAppStatusOpen:
                    this.controlButton.setText(R.string.app_open);
                    this.controlButton.setBackgroundResource(R.drawable.btn_appopen);
                    break;
                default:
                    break;
            }
        }

        /**
         * Forces the progress display on whatever the status was. Zero is shown as waiting with an
         * empty bar. Any other value is treated as a fraction: 0.456 becomes 45, and values past
         * 1.0 are capped at 100.
         */
        public final void setInstallProgress(float process) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressHintText.setVisibility(View.VISIBLE);
            this.controlButton.setVisibility(View.INVISIBLE);
            if (process == 0.0F) {
                this.progressBar.setProgress(0);
                this.progressHintText.setText(R.string.app_listitem_waiting);
            } else {
                this.progressHintText.setText(R.string.app_listitem_installing);
                int progressInt = (int) (process * 100);
                if (progressInt > 100) {
                    progressInt = 100;
                }

                this.progressBar.setProgress(progressInt);
            }

        }

        private void setAppName(String appName) {
            this.appNameText.setText(appName);
        }

        /**
         * Repeats the constructor's inflation and setup. Its toggle uses rotationBy, which adds
         * 180 or 0 degrees to the current angle instead of setting it. Calling it on a built
         * header would inflate a second copy of the layout into this view.
         */
        private void initViews() {
            this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.app_detail_view, this);
            this.recommendGroup = rootView.findViewById(R.id.app_detail_recomments_group);
            this.contentGroup = rootView.findViewById(R.id.app_detail_content_group);
            this.screenshotMask = rootView.findViewById(R.id.app_detail_screentshot_pageview_mask);
            this.appNameText = (TextView) rootView.findViewById(R.id.app_name_text);
            this.downloadText = (TextView) rootView.findViewById(R.id.app_download_text);
            this.rateText = (TextView) rootView.findViewById(R.id.app_rate_text);
            this.sizeText = (TextView) rootView.findViewById(R.id.app_size_text);
            this.controlButton = (TextView) rootView.findViewById(R.id.app_control_button);
            this.progressBar = (ProgressBar) rootView.findViewById(R.id.app_install_progressbar);
            this.progressHintText = (TextView) rootView.findViewById(R.id.app_progress_hittext);

            this.iconImage = (ImageView) rootView.findViewById(R.id.app_icon_image);
            iconImage.setImageResource(R.drawable.app_default_square_icon);

            this.screenshotPager = (ScreenView) rootView.findViewById(R.id.app_detail_screentshot_pageview);
            this.contentInfoText = (TextView) rootView.findViewById(R.id.app_content_info_text);

            float intervalPadding = getResources().getDimension(R.dimen.app_detail_screenpageview_indicator_interval);
            int bottomMargin = (int) getResources().getDimension(R.dimen.margin_45);
            screenshotPager.setOverScrollRatio(0.2f);
            screenshotPager.setOvershootTension(0.f);
            screenshotPager.setScreenAlignment(0);
            FrameLayout.LayoutParams barLayout = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            barLayout.gravity = gravity;
            barLayout.bottomMargin = bottomMargin;
            screenshotPager.setSeekBarPosition(barLayout);
            screenshotPager.setIndicatorInterval((int)intervalPadding);
            screenshotPager.setCurrentScreen(0);

            ImageView buttonImage = (ImageView) rootView.findViewById(R.id.app_content_button_indicator);
            TextView buttonText = (TextView) rootView.findViewById(R.id.app_content_button_text);

            contentGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = !expanded;
                    int rotation = expanded ? 180 : 0;
                    buttonImage.animate().rotationBy(rotation).setDuration(100).start();

                    if (expanded) {
                        contentInfoText.setMaxLines(1000);
                        buttonText.setText(R.string.detail_info_group_collapse);
                    } else {
                        contentInfoText.setMaxLines(3);
                        buttonText.setText(R.string.detail_info_group_expand);
                    }
                }
            });

            contentInfoText.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt,
                        int oldr, int oldb) {
                    int lineCount = contentInfoText.getLineCount();
                    if (lineCount <= 3) {
                        contentGroup.setVisibility(View.GONE);
                    } else {
                        contentGroup.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        /**
         * Empty URLs leave the default icon set in the constructor. Otherwise the same drawable is
         * set as the loader's placeholder before the request is bound to the icon view.
         */
        private void loadIcon(String iconUrl) {
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageConfig.Builder b = ImageLoader.request(AppDetailActivity.this).load(iconUrl);
                b.placeholderRes = R.drawable.app_default_square_icon;
                b.into(this.iconImage);
            }
        }

        private void setContentInfo(String info) {
            this.contentInfoText.setText(info);
        }

        /**
         * Clears every existing page first, so a second bind replaces the screenshots instead of
         * stacking them.
         */
        public final void setScreenshots(MiAppDetailInfo.ScreenShot[] screenshots) {
            this.screenshotPager.removeScreens(this.screenshotPager.getScreenCount());
            this.screenshotPager.requestLayout();
            this.screenshotPager.invalidate();

            if (screenshots != null && screenshots.length > 0) {
                int width = (int)getResources().getDimension(R.dimen.app_detail_screenshot_width_v2);
                int height = (int)getResources().getDimension(R.dimen.app_detail_screenshot_height_v2);

                // Entries with an empty thumbnail URL are skipped. The left margin depends on the
                // array index, not on how many pages were added, so a skipped first entry still
                // leaves a margin on the next page.
                for (int i = 0; i < screenshots.length; i++) {
                    String screenurl = screenshots[i].getThumbnail();
                    if (!TextUtils.isEmpty(screenurl)) {
                        // Each screenshot gets its own wrapper layout, so the fixed width and
                        // height dimensions apply to the image inside it. The default screenshot
                        // drawable shows until the loader delivers the thumbnail.
                        RelativeLayout layout = new RelativeLayout(getContext());
                        ImageView image = new ImageView(getContext());
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                        if (i > 0) {
                            params.leftMargin = (int)getResources().getDimension(R.dimen.margin_30);
                        }
                        image.setLayoutParams(params);
                        image.setImageResource(R.drawable.app_detail_default_screenshot);
                        ImageLoader.request(AppDetailActivity.this).load(screenurl).into(image);
                        layout.addView(image);
                        this.screenshotPager.addView(layout);
                    }
                }
                // Returns to the first page after rebuilding. The pager becomes visible whenever
                // the array is non-empty, even if every URL was skipped.
                this.screenshotPager.setCurrentScreen(0);
                this.screenshotPager.setVisibility(View.VISIBLE);
            } else {
                this.screenshotPager.setVisibility(View.GONE);
            }
        }

        private View getContentGroup() {
            return this.contentGroup;
        }

        private View getRecommendGroup() {
            return this.recommendGroup;
        }

        private View getScreenshotMask() {
            return this.screenshotMask;
        }

        private View getScreenshotPager() {
            return this.screenshotPager;
        }

        private View getControlButton() {
            return this.controlButton;
        }

        private void placeholder() {}

    }

}
