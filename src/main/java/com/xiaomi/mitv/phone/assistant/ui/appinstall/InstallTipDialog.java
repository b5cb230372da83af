/*
 * Bottom-anchored dialog that offers to install, on the connected TV, the browser app a video URL
 * needs, and then follows that install. The constructor builds the views and maps the URL through
 * AppIconMapper to a browser name and a package key. When a browser name is found, it starts an
 * asynchronous search whose callback fills in the dialog through setAppInfo and the
 * package-visible status and view fields. The positive button starts an install through
 * AppLocalManager only once a device is connected, the search has succeeded and an app is set. The
 * shared installListener then drives the progress bar and status text, and it dismisses the dialog
 * when the install completes.
 */
package com.xiaomi.mitv.phone.assistant.ui.appinstall;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.AssistantConfig;
import com.xiaomi.mitv.phone.assistant.app.AppIconMapper;
import com.xiaomi.mitv.phone.assistant.app.AppLocalManager;
import com.xiaomi.mitv.phone.assistant.request.AppDetailRequester;
import com.xiaomi.mitv.phone.assistant.request.model.AppInfoProvider;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

public final class InstallTipDialog extends Dialog {
    private static final String TAG = "AppInstallDialog";
    /**
     * Range of the progress bar. Progress fractions are scaled to it, so 0.42 becomes 42.
     */
    private static final int MAX_PROGRESS = 100;
    /**
     * Used in the toasts and the failure text. It stays empty until setAppInfo receives a
     * non-empty app name, so earlier messages show a blank name.
     */
    private String appName = "";

    /**
     * The positive button refuses to install while the status is Searching or Failed. The search
     * callbacks set Success only when they find a matching package.
     */
    enum SearchStatus {
        eSearchStatusSearching,
        eSearchStatusSuccess,
        eSearchStatusFailed
    }

    private AppInfoProvider appInfo;
    private TextView positiveButton;
    private TextView negativeButton;
    /**
     * These four fields are package-visible so that the search callbacks in this package can hide
     * the spinner, set the result text and update the status directly.
     */
    ProgressBar searchIndicator;
    TextView searchStatusView;
    ImageView appNoneView;
    SearchStatus searchStatus;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView appIconView;
    private TextView appTitleView;
    private TextView appSubtitleView;
    private ProgressBar progressBar;
    private TextView appSourceView;
    private TextView appStatusView;
    /**
     * A single listener serves both installs started by the positive button and an install that
     * was already running when setAppInfo reattaches it.
     */
    private AppLocalManager.InstallListener installListener;

    public InstallTipDialog(Context context, String url) {
        super(context);

        // Android requires the window feature to be requested before setContentView adds content,
        // so these two calls must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_appinstall);

        positiveButton = (TextView) findViewById(R.id.common_dialog_positive_btn);
        negativeButton = (TextView) findViewById(R.id.common_dialog_negative_btn);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
        subtitleView = (TextView) findViewById(R.id.common_dialog_subtitle);

        appIconView = (ImageView) findViewById(R.id.dialog_app_icon);
        appTitleView = (TextView) findViewById(R.id.dialog_app_title);
        appSubtitleView = (TextView) findViewById(R.id.dialog_app_subtitle);

        progressBar = (ProgressBar) findViewById(R.id.dialog_app_progress_bar);
        progressBar.setMax(MAX_PROGRESS);
        progressBar.setVisibility(View.INVISIBLE);
        appSourceView = (TextView) findViewById(R.id.dialog_app_src);
        appStatusView = (TextView) findViewById(R.id.dialog_app_status);
        appStatusView.setVisibility(View.INVISIBLE);
        appStatusView.setText(R.string.app_listitem_installing);

        searchIndicator = (ProgressBar) findViewById(R.id.dialog_search_indicator);

        searchStatusView = (TextView) findViewById(R.id.dialog_search_status);
        searchStatusView.setText(R.string.app_install_dialog_searching);
        appNoneView = (ImageView) findViewById(R.id.dialog_app_none);
        appNoneView.setVisibility(View.INVISIBLE);

        // Pins the dialog to the bottom of the screen at full width, with its height following the
        // content.
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);

        hideSearching();

        // Defaults to failed, so that for a URL with no known browser the positive button keeps
        // refusing to install.
        searchStatus = SearchStatus.eSearchStatusFailed;

        installListener = new AppLocalManager.InstallListener() {
            @Override
            public void onInstalled(final String pkgName) {
                appStatusView.setText(R.string.app_install_dialog_install_complete);
                // The toast text is the app name directly followed by the completion string, and
                // the dialog closes right after it.
                Toast.makeText(getContext(), String.format("%s%s", appName, getContext().getResources().getString(R.string.app_install_dialog_install_complete)), Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void onProgress(final String pkgName, float progress) {
                // Progress arrives as a fraction, and the cast truncates: 0.5 gives 50 and 0.999
                // gives 99. The first update also makes the bar and status text visible if they
                // are still hidden.
                progressBar.setProgress((int)(progress * 100));
                if ( progressBar.getVisibility() != View.VISIBLE ) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (appStatusView.getVisibility() != View.VISIBLE) {
                    appStatusView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(final String pkgName, final int errorCode) {
                // install_failed is a format string that takes the app name, and the error code is
                // not shown. The progress resets to zero, but the bar stays visible.
                appStatusView.setText(String.format(getContext().getResources().getString(R.string.install_failed), appName));
                Toast.makeText(getContext(), String.format(getContext().getResources().getString(R.string.install_failed), appName), Toast.LENGTH_SHORT).show();
                progressBar.setProgress(0);
            }

        };

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order: device connected, search finished, app found, not
                // already installing. For example, with a device connected and the search still
                // running, the user sees only the searching toast.
                if (AssistantConfig.getInstance().getMilinkDevice() == null) {
                    Toast.makeText(getContext(), "安装失败，请连接设备", Toast.LENGTH_LONG).show();
                    return;
                }
                if (searchStatus == SearchStatus.eSearchStatusSearching) {
                    Toast.makeText(getContext(), R.string.app_install_dialog_searching, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (searchStatus == SearchStatus.eSearchStatusFailed || appInfo == null) {
                    Toast.makeText(getContext(), R.string.app_install_dialog_install_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Checking first prevents a second install of an app that AppLocalManager already
                // reports as installing.
                if (AppLocalManager.getInstance().isInstalling(appInfo)) {
                    Toast.makeText(getContext(), R.string.app_install_dialog_installing, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The status text and bar are shown at once, before the first progress callback
                // arrives.
                AppLocalManager.getInstance().install(appInfo, installListener);
                appStatusView.setVisibility(View.VISIBLE);
                appStatusView.setText(R.string.app_listitem_installing);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // A null browser name skips the title texts and the search. The search views then stay
        // hidden and the status stays failed.
        String browserName = AppIconMapper.getBrowserName(url);
        if (browserName != null) {
            titleView.setText("是否一键安装" + browserName + "?");
            subtitleView.setText("该视频来自第三方,需要在电视上安装" + browserName);

            // The search callbacks compare this key against each hit's package name, ignoring
            // case.
            final String pkgName = AppIconMapper.getAliasKey(url);
            searchStatus = SearchStatus.eSearchStatusSearching;
            searchIndicator.setVisibility(View.VISIBLE);
            searchStatusView.setVisibility(View.VISIBLE);
            // The flag picks both the backend to query and the callback that parses its reply.
            // Both searches are keyed by the browser name.
            boolean sfSearchEnabled = AssistantConfig.getInstance().appSearchEnabled;
            if (sfSearchEnabled) {
                AppDetailRequester.getSearchSfApps(getContext(), browserName, 1).loadAsync(new SFSearchCallback(this, pkgName));
            } else {
                AppDetailRequester.getSearchDbApps(getContext(), browserName, 1).loadAsync( new DBSearchCallback(this, pkgName));
            }
        }
    }

    /**
     * The search callbacks call this with the matched entry. A null argument only hides the search
     * spinner and text, and any earlier app info stays in place. Otherwise it stores the provider
     * and fills in the source, name, version and icon. If AppLocalManager already has this app
     * installing, it reattaches installListener to that install and restores its progress, so a
     * stored progress of 0.37 shows as 37.
     */
    public final void setAppInfo(AppInfoProvider appInfo) {
        if (appInfo == null) {
            hideSearching();
        } else {
            this.appInfo = appInfo;
            appSourceView.setText(String.format("来自: %1$s", this.appInfo.getSourceName()));

            // The title view and appName are replaced only by a non-empty name, so a null or empty
            // name keeps the previous values.
            String title = appInfo.getAppName();
            if (title != null && title.length() > 0) {
                appTitleView.setText(title);
                appName = title;
            }
            // String.format never returns null, so only an empty result would skip the subtitle.
            String subtitle = String.format(getContext().getResources().getString(R.string.app_version), appInfo.getAppVersion());
            if (subtitle != null && subtitle.length() > 0) {
                appSubtitleView.setText(subtitle);
            }
            String icon = appInfo.getAppIcon();
            // A null or empty icon URL leaves the current icon in place. Otherwise the image loads
            // with the default square icon as its placeholder.
            if (icon != null && icon.length() > 0) {
                ImageConfig.Builder builder = ImageLoader.request(getContext()).load(icon);
                builder.placeholderRes = R.drawable.app_default_square_icon;
                builder.into(appIconView);
            }

            if (AppLocalManager.getInstance().isInstalling(this.appInfo)) {
                AppLocalManager.getInstance().setInstallListener(this.appInfo.getAppPkgName(), installListener);
                appStatusView.setVisibility(View.VISIBLE);
                appStatusView.setText(R.string.app_listitem_installing);
                progressBar.setVisibility(View.VISIBLE);
                // If getInstallingApp returns null, the bar is shown but keeps its current value.
                AppLocalManager.InstallingApp app = AppLocalManager.getInstance().getInstallingApp(this.appInfo.getAppPkgName());
                if (app != null) {
                    int progress = (int)(app.progress * MAX_PROGRESS);
                    progressBar.setProgress(progress);
                }
            }
        }
    }

    private View getPositiveButton() {
        return positiveButton;
    }
    private View getNegativeButton() {
        return negativeButton;
    }
    private TextView getTitleView() {
        return titleView;
    }
    private TextView getSubtitleView() {
        return subtitleView;
    }
    private void showSearching() {
        searchIndicator.setVisibility(View.VISIBLE);
        searchStatusView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the spinner and search text are hidden, and appNoneView is left as it is.
     */
    private void hideSearching() {
        searchIndicator.setVisibility(View.INVISIBLE);
        searchStatusView.setVisibility(View.INVISIBLE);
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_appinstall);

        positiveButton = (TextView) findViewById(R.id.common_dialog_positive_btn);
        negativeButton = (TextView) findViewById(R.id.common_dialog_negative_btn);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
        subtitleView = (TextView) findViewById(R.id.common_dialog_subtitle);

        appIconView = (ImageView) findViewById(R.id.dialog_app_icon);
        appTitleView = (TextView) findViewById(R.id.dialog_app_title);
        appSubtitleView = (TextView) findViewById(R.id.dialog_app_subtitle);

        progressBar = (ProgressBar) findViewById(R.id.dialog_app_progress_bar);
        progressBar.setMax(MAX_PROGRESS);
        progressBar.setVisibility(View.INVISIBLE);
        appSourceView = (TextView) findViewById(R.id.dialog_app_src);
        appStatusView = (TextView) findViewById(R.id.dialog_app_status);
        appStatusView.setVisibility(View.INVISIBLE);
        appStatusView.setText(R.string.app_listitem_installing);

        searchIndicator = (ProgressBar) findViewById(R.id.dialog_search_indicator);

        searchStatusView = (TextView) findViewById(R.id.dialog_search_status);
        searchStatusView.setText(R.string.app_install_dialog_searching);
        appNoneView = (ImageView) findViewById(R.id.dialog_app_none);
        appNoneView.setVisibility(View.INVISIBLE);

        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
    }

    private void loadIcon(String icon) {
        if (icon != null && icon.length() > 0) {
            ImageConfig.Builder builder = ImageLoader.request(getContext()).load(icon);
            builder.placeholderRes = R.drawable.app_default_square_icon;
            builder.into(appIconView);
        }
    }

    private void setAppName(String title) {
        if (title != null && title.length() > 0) {
            this.appTitleView.setText(title);
            appName = title;
        }
    }

    private void setAppSubtitle(String subtitle) {
        if (subtitle != null && subtitle.length() > 0) {
            appSubtitleView.setText(subtitle);
        }
    }

    private void searchAndShowTip(String url) {
        String browserName = AppIconMapper.getBrowserName(url);
        if (browserName != null) {
            titleView.setText("是否一键安装" + browserName + "?");
            subtitleView.setText("该视频来自第三方,需要在电视上安装" + browserName);

            final String pkgName = AppIconMapper.getAliasKey(url);
            searchStatus = SearchStatus.eSearchStatusSearching;
            searchIndicator.setVisibility(View.VISIBLE);
            searchStatusView.setVisibility(View.VISIBLE);

            boolean sfSearchEnabled = AssistantConfig.getInstance().appSearchEnabled;
            if (sfSearchEnabled) {
                AppDetailRequester.getSearchSfApps(getContext(), browserName, 1).loadAsync(new SFSearchCallback(this, pkgName));
            } else {
                AppDetailRequester.getSearchDbApps(getContext(), browserName, 1).loadAsync(new DBSearchCallback(this, pkgName));
            }
        }
    }
}
