/*
 * Dialog that downloads and installs the app an ad points to, using a download action on
 * LandingPageProxy and showing progress and install status in its message text. The constructor
 * keeps the ad only when its target is an AdInfo.Intenter; otherwise adInfo stays null and show()
 * does nothing. onCreate binds the views and, depending on the target's prompt value, either
 * starts the download at once or waits for the download button. Listener events may arrive off the
 * UI thread, so most text changes are posted to messageView. The listeners write progress, taskId
 * and callback, and the dialog's own methods read them.
 */
package com.xiaomi.mitv.phone.remotecontroller.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.miui.msa.api.landingPage.LandingPageHelper;
import com.miui.msa.api.landingPage.LandingPageProxy;
import com.miui.systemAdSolution.landingPageV2.listener.IActionTaskResultListener;
import com.miui.systemAdSolution.landingPageV2.listener.IDownloadListener;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;

public final class AdDownloadDialog extends Dialog {

    private static final String TAG = "AdDownloadDialog";
    /**
     * Null when the constructor rejected the ad; show() checks it.
     */
    AdInfo adInfo;
    /**
     * Cleared after the first action result, so later download and install notices no longer reach
     * the caller.
     */
    AdDialogCallback callback;
    /**
     * Last reported download percent; cancelling at 100 records no cancel event.
     */
    int progress = 0;
    private boolean cancelable;
    private String pkgName;
    TextView messageView;
    /**
     * Task id delivered by onActionTaskCreate; until it arrives, cancelling only dismisses the
     * dialog.
     */
    String taskId;
    private TextView cancelView;
    private TextView hideView;
    private TextView downloadView;
    private TextView titleView;

    public AdDownloadDialog(@NonNull Context context, AdInfo adInfo, AdDialogCallback callback) {
        super(context, R.style.AdDialogStyle);
        // An ad without an Intenter target leaves adInfo, pkgName and callback unset, and show()
        // then refuses to display.
        if (adInfo == null || adInfo.getTargetInfo() == null || !(adInfo.getTargetInfo() instanceof AdInfo.Intenter)) {
            dismiss();
        } else {
            this.adInfo = adInfo;
            this.pkgName = ((AdInfo.Intenter) this.adInfo.getTargetInfo()).getPkgName();
            this.callback = callback;
        }
    }

    /**
     * Receives download and install milestones and one final action result for the package.
     */
    public interface AdDialogCallback {

        
        public abstract void onActionResult(String pkgName, boolean success);

        public abstract void onDownloadStart();

        public abstract void onDownloadSuccess();

        public abstract void onDownloadFail();

        public abstract void onInstallStart();

        public abstract void onInstallSuccess();

        
        public abstract void onDownloadComplete();
    }

    @Override
    public void show() {
        if (adInfo == null) {
            return;
        }
        super.show();
    }

    private void close() {
        dismiss();
    }

    /**
     * Dismisses first, then asks a new proxy to cancel the task and calls executeTask to carry out
     * that request. For example, at progress 40 an APP_DOWNLOAD_CANCEL event is tracked; at 100 it
     * is not.
     */
    private void cancelDownload() {
        dismiss();
        if (taskId != null && taskId.length() > 0) {
            LandingPageProxy proxy = new LandingPageProxy(getContext());
            proxy.cancelTask(taskId);
            proxy.executeTask();
            if (progress != 100) {
                AdUtils.trackEvent(adInfo, "APP_DOWNLOAD_CANCEL");
            }
        }
    }

    private void retryDownload() {
        startDownload();
    }

    /**
     * Posts to messageView so it can be called from a listener thread; with progress 40 the text
     * is the downloading string followed by 40%. If messageView is not yet bound, the exception is
     * swallowed.
     */
    final void updateProgress() {
        try {
            messageView.post(new Runnable() {
                public void run() {
                    String text = getContext().getString(R.string.downloading) + progress + "%";
                    messageView.setText(text);
                }
            });
        } catch (Exception e) {

        }
    }

    private void bindViews() {
        // The ids come from several R classes; ads_dialog must contain a TextView for each of
        // them, because the click listeners below are set on these views directly.
        titleView = (TextView) findViewById(android.support.compat.R.id.title);
        messageView = (TextView) findViewById(com.xiaomi.mishopsdk.R.id.message);
        cancelView = (TextView) findViewById(com.xiaomi.mishopsdk.R.id.cancel);
        hideView = (TextView) findViewById(R.id.hide);
        downloadView = (TextView) findViewById(R.id.download_start);
        cancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancelDownload();
            }
        });
        hideView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                close();
            }
        });
    }

    /**
     * Swaps the download button for hide and, when cancelable, cancel; then registers a result
     * listener, adds the download action and executes it. Each call, retries included, builds a
     * new proxy and new listeners.
     */
    final void startDownload() {
        downloadView.setVisibility(View.GONE);
        hideView.setVisibility(View.VISIBLE);
        if (cancelable) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }
        final LandingPageProxy proxy = new LandingPageProxy(XMRCApplication.getInstance());
        proxy.setListener(new IActionTaskResultListener.Stub() {
            @Override
            public void onActionTaskCreate(String id) throws RemoteException {
                // Kept so cancelDownload can name the task to cancel.
                taskId = id;
            }

            // The callback is dropped after the first result.
            @Override
            public void onResultFail() throws RemoteException {
                if (callback != null) {
                    callback.onActionResult(pkgName, false);
                    callback = null;
                }
            }

            @Override
            public void onResultSuccess() throws RemoteException {
                if (callback != null) {
                    callback.onActionResult(pkgName, true);
                    callback = null;
                }
            }
        });
        try {
            AdInfo.Intenter intenter = (AdInfo.Intenter) adInfo.getTargetInfo();
            // Package name and app URL come from the Intenter and the label from the ad title. If
            // building or adding the action throws, the trace is printed and executeTask below
            // still runs.
            proxy.addAction(LandingPageHelper.buildDownloadAction(intenter.getPkgName(), 3, false, "", null, true, intenter.getAppUrl(), "", "", 0L, adInfo.getTitle(), false, true, new IDownloadListener.Stub() {
                private void showInstallStart() {
                    messageView.setText(R.string.ad_install_start);
                }

                private void showInstallFail() {
                    messageView.setText(R.string.ad_install_fail);
                }

                private void showInstallSuccess() {
                    // Reads callback once into a local, so a result listener nulling it between
                    // the check and the call cannot cause a null dereference; the other notices
                    // below do the same.
                    AdDialogCallback cb = callback;
                    if (cb != null) {
                        cb.onInstallSuccess();
                    }
                    messageView.setText(R.string.ad_install_succ);
                }

                private void handleDownloadCancel() {
                }

                private void showDownloadFail() {
                    AdDialogCallback cb = callback;
                    if (cb != null) {
                        cb.onDownloadFail();
                    }
                    messageView.setText(R.string.ad_download_fail);
                }

                private void showDownloadSuccess() {
                    AdDialogCallback cb = callback;
                    if (cb != null) {
                        cb.onDownloadSuccess();
                    }
                    messageView.setText(R.string.ad_download_success);
                }

                private void notifyDownloadStart() {
                    AdDialogCallback cb = callback;
                    if (cb != null) {
                        cb.onDownloadStart();
                    }
                }

                private void handleIgnoredEvent() {
                }

                @Override
                public void onDownloadCancel() throws RemoteException {
                    try {
                        messageView.post(() -> handleDownloadCancel());
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onDownloadFail() throws RemoteException {
                    try {
                        messageView.post(() -> showDownloadFail());
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onDownloadProgress(int p) throws RemoteException {
                    // Stored before the post so the posted text shows the newest percent.
                    progress = p;
                    updateProgress();
                }

                @Override
                public void onDownloadStart() throws RemoteException {
                    try {
                        messageView.post(() -> notifyDownloadStart());
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onDownloadSuccess() throws RemoteException {
                    try {
                        messageView.post(() -> showDownloadSuccess());
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onInstallFail() throws RemoteException {
                    try {
                        messageView.post(() -> showInstallFail());
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onInstallStart() throws RemoteException {
                    try {
                        // Unlike the other events, this one runs the callback directly on the
                        // calling thread, before the text change is posted.
                        if (callback != null) {
                            callback.onInstallStart();
                        }
                        messageView.post(() -> showInstallStart());
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onInstallSuccess() throws RemoteException {
                    try {
                        messageView.post(() -> showInstallSuccess());
                    } catch (Exception e) {
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
        proxy.executeTask();
    }

    private void showTitle() {
        try {
            titleView.setText(adInfo.getTitle());
        } catch (Exception e) {
        }
    }

    private void showProgressText() {
        String text = getContext().getString(R.string.downloading) + progress + "%";
        this.messageView.setText(text);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_dialog);
        bindViews();
        showTitle();
        // When the dialog is opened through show(), adInfo is non-null here, since show() returns
        // before super.show() when it is null and super.show() is what triggers onCreate.
        AdInfo.Intenter intenter = (AdInfo.Intenter) adInfo.getTargetInfo();
        // Only a cancelable value of 1 shows the cancel button.
        cancelable = (intenter.getCancelable() == 1);
        if (!cancelable) {
            cancelView.setVisibility(View.GONE);
        }
        // Prompt 0 starts the download at once; any other value shows only the download button,
        // with an empty message, until it is tapped.
        if (intenter.getPrompt() == 0) {
            startDownload();
        } else {
            downloadView.setVisibility(View.VISIBLE);
            hideView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            messageView.setText("");
            downloadView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    startDownload();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the progress text each time the dialog starts, unless it still waits for the
        // download tap; for example, shown again after hide at progress 60, it reads the
        // downloading string and 60%.
        if (downloadView.getVisibility() != View.VISIBLE) {
            updateProgress();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
