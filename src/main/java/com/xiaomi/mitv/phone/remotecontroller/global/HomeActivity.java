/*
 * Home screen activity for the remote-controller app. In onCreate it reloads devices and starts
 * analytics. It sets up Peel right away if the privacy state is agreed, and otherwise leaves that
 * to a local privacy broadcast. It also registers a receiver that refreshes the Peel entry once
 * cloud config arrives. On each resume, handleLaunchIntent reads one-shot intent extras to open a
 * device, room or add-device screen, and strips them after use; when nothing matched, it posts a
 * delayed message to ActivityHandler, which runs the update check. The popupWindow field is shared
 * by the update prompt and the Peel install prompt, so opening one first dismisses the other.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.InitManager;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.event.StatsCallback;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.RoomActivity;
import com.xiaomi.mitv.phone.remotecontroller.notification.NotificationHelper;
import com.xiaomi.mitv.phone.remotecontroller.peel.PeelManager;
import com.xiaomi.mitv.phone.remotecontroller.upgrade.UpdateChecker;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;

import java.lang.ref.WeakReference;

public class HomeActivity extends LoadingActivity
{
    public static final int REQUEST_USER = 0;
    static final String TAG = "HomeActivity";
    private static final int MSG_INTENT_CHECK = 1005;
    /**
     * Holds whichever popup is current. The Peel install popup clears this back to null through
     * its dismiss listener, and the other paths dismiss the old popup before replacing it.
     */
    PopupWindow popupWindow;
    private ControllerHomePage homePage;
    private Handler handler;
    private View addButton;
    private View peelEntry;
    /**
     * Loaded from persisted settings in onCreate and set in onDismiss. While true, the delayed
     * MSG_INTENT_CHECK message skips the update check.
     */
    private boolean updateIgnored = false;
    private BroadcastReceiver networkReceiver = new BroadcastReceiver()
    {
        public final void onReceive(Context context, Intent intent)
        {
            StringBuilder stringbuilder = new StringBuilder("onReceive: ");
            stringbuilder.append(intent.toString());
            // Acts only on the cloud-config-done action. A null action, a connectivity change or
            // any other action returns at once, so CONNECTIVITY_ACTION is registered but never
            // does anything here.
            if (intent.getAction() == null || ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || !"com.mi.remoter.controller.get_cloud_config_done".equals(intent.getAction()))
            {
                return;
            } else
            {
                // Posted through the handler so the view change runs as a separate main-thread
                // step. It uses the same visibility rule as onResume: the entry shows when Peel is
                // supported and enabled, or when forceShow is set.
                handler.post(new Runnable() {

                    public final void run()
                    {
                        byte visibility;
                        if (PeelManager.isSupported() && PeelManager.isEnabled() || PeelManager.forceShow)
                        {
                            visibility = View.VISIBLE;
                        } else
                        {
                            visibility = View.GONE;
                        }
                        peelEntry.setVisibility(visibility);
                    }
                });
                return;
            }
        }

    };
    private BroadcastReceiver privacyReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent)
        {
            // Runs only when the privacy state reads 1. It then does the Peel setup that onCreate
            // skipped. After that it unregisters itself and nulls the field, so onDestroy does not
            // try to unregister it a second time; any exception from unregistering is swallowed.
            if (intent.getAction().equals("notify_privacy_changed") && NetworkUtils2.getPrivacyState(getBaseContext()) == 1)
            {
                InitManager.init();
                initPeel();
                try
                {
                    if (privacyReceiver != null)
                    {
                        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(privacyReceiver);
                        privacyReceiver = null;
                    }
                }
                catch (Exception exception) { }
            }
        }
    };
    private UpdateChecker.UpdateListener updateListener = new UpdateChecker.UpdateListener() {
        public final void onCancel()
        {
        }

        // Replaces any open popup with the update popup. That popup is not given the dismiss
        // listener that would reset popupWindow to null.
        public final void onUpdateAvailable()
        {
            if (popupWindow != null)
            {
                popupWindow.dismiss();
            }
            popupWindow = UpdateChecker.createUpdatePopup(HomeActivity.this);
        }

        public final void onNoUpdate()
        {
        }

        // Records the choice both in memory and in persisted settings, so later resumes and later
        // launches skip the update check.
        public final void onDismiss()
        {
            updateIgnored = true;
            NetworkUtils2.setUpdateIgnored(getApplicationContext());
        }

        public final void onOkClick()
        {
        }
    };


    /* Initializes Peel only when it is installed or forced on. */
    private void initPeel()
    {
        if (PeelManager.isInstalled() || PeelManager.forceShow)
        {
            PeelManager.init((Context) HomeActivity.this);
            PeelManager.start();
            PeelManager.sync();
        }
    }

    /**
     * Returns true, and so consumes the key, only for the release of BACK, which dismisses the
     * popup. Other keys, and the BACK press itself, return false. It expects popupWindow to be
     * non-null.
     */
    boolean onPopupKey(int keyCode, KeyEvent event)
    {
        boolean flag = false;
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
        {
            flag = true;
            popupWindow.dismiss();
        }
        return flag;
    }

    /**
     * Holds the activity only through a weak reference. A delayed message that arrives after the
     * activity has been collected is dropped without effect.
     */
    static final class ActivityHandler extends Handler
    {

        private final WeakReference<HomeActivity> activityRef;

        public final void handleMessage(Message message)
        {
            super.handleMessage(message);
            HomeActivity homeactivity = activityRef.get();
            if(homeactivity != null)
            {
                switch (message.what)
                {
                // Here the activity is non-null. It runs the update check with the shared listener
                // unless the user has already dismissed an update.
                case MSG_INTENT_CHECK: 
                    if (!homeactivity.updateIgnored)
                    {
                        UpdateChecker.checkForUpdate(homeactivity, homeactivity.updateListener);
                        return;
                    }
                    break;
                }
            }
        }
        ActivityHandler(HomeActivity activity)
        {
            activityRef = new WeakReference<HomeActivity>(activity);
        }
    }

    /**
     * Returns true when it has opened another screen, which makes onResume skip homePage.onResume.
     * The checks run in order and the first match wins; each branch removes the extras it used, so
     * a later resume with the same intent does not open that screen again.
     */
    private boolean handleLaunchIntent()
    {
        Intent intent = this.getIntent();
        if(intent != null)
            try {
                String page;
                String mac;
                String data;
                // By operator precedence, dev_push matches with or without a mac extra, while
                // shortcut needs one. A missing mac reaches launchDeviceByMac as null and returns
                // false.
                if((page = intent.getStringExtra("call_from")) != null && (page.equals("dev_push") || page.equals("shortcut") && intent.hasExtra("mac")))
                {
                    mac = intent.getStringExtra("mac");
                    boolean launched = launchDeviceByMac(mac);
                    intent.removeExtra("call_from");
                    intent.removeExtra("mac");
                    return launched;
                }
                // Returns true only when push data was present and handed to DeviceModelManager.
                // The extras are cleared either way.
                if(page != null && (page.equals("wifi_rc_push") || page.equals("media_push")))
                {
                    data = intent.getStringExtra("mitv_push_data");
                    if(data != null)
                        DeviceModelManager.openMiwifiWithPushData(this, data);
                    intent.removeExtra("call_from");
                    intent.removeExtra("mitv_push_data");
                    return data != null;
                }
                if(intent.hasExtra("controller_add") && intent.getBooleanExtra("controller_add", false))
                {
                    intent.removeExtra("controller_add");
                    Intent addIntent = new Intent(this, AddDeviceActivityV52.class);
                    startActivity(addIntent);
                    return true;
                }
                if(intent.hasExtra("controller_id"))
                {
                    // Reads with a default of -1, but this branch is entered only when the extra
                    // exists. Secondary initialization runs before either launch path.
                    int controller_id = intent.getIntExtra("controller_id", -1);
                    intent.removeExtra("controller_id");
                    InitManager.initSecondary();
                    if(controller_id == 1000000) // the lock screen's My room row (LockScreenProvider)
                    {
                        startActivity(new Intent(this, RoomActivity.class));
                        return true;
                    }
                    DeviceModelManager.launchDevice(this, DeviceModelManager.SingletonHolder.getInstance().findDeviceById(controller_id), false);
                    intent.removeExtra("controller_id");
                    return true;
                }
                if(intent.hasExtra("room_id"))
                {
                    startActivity(new Intent(this, RoomActivity.class));
                    intent.removeExtra("room_id");
                    return true;
                }
                // Only positive ids are used. A missing extra yields -1 and falls through. The id
                // is looked up among regular devices first, and then among Milink devices.
                int oid = intent.getIntExtra("open_dev_id", -1); // the remote whose page was open when the app last stopped
                if(oid > 0)
                {
                    intent.removeExtra("open_dev_id");
                    RemoteDevice device = DeviceModelManager.SingletonHolder.getInstance().findDeviceById(oid);
                    DeviceModelManager.launchDevice(this, device != null ? device : DeviceModelManager.SingletonHolder.getInstance().findMilinkDeviceById(oid), false);
                    return true;
                }
                // Nothing to open from the intent: check for an update shortly.
                handler.removeMessages(MSG_INTENT_CHECK);
                // Any pending check is removed first, so resuming repeatedly within 800 ms still
                // leaves exactly one check queued.
                handler.sendEmptyMessageDelayed(MSG_INTENT_CHECK, 800L);
                return false;
            }
            catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
        return false;
    }

    /**
     * Must run before any code touches peelEntry, addButton or homePage; onCreate calls it last.
     * When the IR function is off, the add button starts hidden, and showAddButton can reveal it
     * later.
     */
    private void initViews()
    {
        setContentView(R.layout.activity_home);
        findViewById(R.id.btn_user).setOnClickListener(v -> openUser());
        addButton = findViewById(R.id.add_button);
        if (AppConfig.isShowIrFunction())
        {
            addButton.setOnClickListener(v -> startActivity(new Intent(this, AddDeviceActivityV52.class)));
        } else
        {
            addButton.setVisibility(View.GONE);
        }
        peelEntry = findViewById(R.id.peel_tv);
        peelEntry.setOnClickListener(v -> showPeel());
        homePage = (ControllerHomePage)findViewById(R.id.main_page);
        homePage.setActivity(this);
    }

    /**
     * Three outcomes. Without privacy agreement, a confirm dialog opens. If Peel is installed, it
     * launches. Otherwise a prompt to install Peel is built.
     */
    private void showPeel()
    {
        if (NetworkUtils2.getPrivacyState(XMRCApplication.getInstance().getApplicationContext()) != 1)
        {
            (new ConfirmDialog(this)).show();
        } else
        {
            if (PeelManager.isInstalled())
            {
                PeelManager.launch(this);
                return;
            }
            if (popupWindow != null)
            {
                popupWindow.dismiss();
            }
            View view = View.inflate(this, R.layout.popup_common, null);
            // Both sizes are -1 (MATCH_PARENT), so the popup fills the window. The last argument
            // makes it focusable, which lets the content view receive the BACK key handled by
            // onPopupKey.
            popupWindow = new PopupWindow(view, -1, -1, true);
            popupWindow.setOnDismissListener(() -> popupWindow = null);
            popupWindow.setFocusable(true);
            view.findViewById(R.id.content).setOnKeyListener((v, keyCode, event) -> onPopupKey(keyCode, event));
            ((TextView)view.findViewById(R.id.main_title)).setText(R.string.install_peel_title);
            ((TextView)view.findViewById(R.id.sub_title)).setText(R.string.install_peel_content);
            TextView cancelButton = (TextView)view.findViewById(R.id.btn_left);
            cancelButton.setText(R.string.cancel);
            cancelButton.setOnClickListener(v -> popupWindow.dismiss());
            TextView installButton = (TextView)view.findViewById(R.id.btn_right);
            installButton.setText(R.string.install);
            installButton.setOnClickListener(v -> onInstallClick());
            View rootView = getWindow().getDecorView();
            // The popup is shown only when the decor view is attached and visible. The analytics
            // event is recorded only in that case.
            if (rootView != null && rootView.isShown())
            {
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                Analytics2.trackIrEvent("peel", "install_popup");
            }
        }
    }

    private void onInstallClick()
    {
        // Dismissing triggers the popup's dismiss listener, which clears popupWindow before the
        // store intent starts.
        popupWindow.dismiss();
        try
        {
            Uri uri = Uri.parse("market://details?id=com.evlerio.phone.remotecontroller.peel.plugin");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A missing store app makes startActivity throw; that is caught below and the event is
            // still tracked.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        Analytics2.trackIrEvent("peel", "launch_googleplay");
    }

    void openUser()
    {
        Intent intent = new Intent(this, UserActivity.class);
        // Both notification counts are sent as zero. The user page is started for a result under
        // REQUEST_USER.
        intent.putExtra(UserActivity.USER_NEW_NOTIFICATION_COUNT_KEY, 0);
        intent.putExtra(UserActivity.SYS_NEW_NOTIFICATION_COUNT_KEY, 0);
        startActivityForResult(intent, REQUEST_USER);
        Analytics2.resetStats().trackUserPageOpen();
    }

    /**
     * Looks the MAC up only among Milink devices. It returns false for a null MAC or when no
     * device matches, and in those cases nothing is launched.
     */
    private boolean launchDeviceByMac(String mac)
    {
        boolean flag;
        if (mac == null)
            return false;
        RemoteDevice device = DeviceModelManager.SingletonHolder.getInstance().findMilinkDevice(mac);
        if (device != null)
        {
            DeviceModelManager.launchDevice(this, device, false);
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Can only reveal the button, never hide it. A false argument, or a call before initViews has
     * set addButton, does nothing.
     */
    public final void showAddButton(boolean show)
    {
        if (addButton != null && show)
        {
            addButton.setVisibility(View.VISIBLE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        DeviceModelManager.SingletonHolder.getInstance().reloadDevices();
        Analytics2.dispatch(new StatsCallback());
        // Peel setup waits for the privacy receiver unless the privacy terms are already agreed.
        if (NetworkUtils2.getPrivacyState(this) != NetworkUtils2.PRIVACY_AGREED)
        {
            LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(privacyReceiver, new IntentFilter("notify_privacy_changed"));
        } else
        {
            InitManager.init();
            initPeel();
        }
        // Created before networkReceiver is registered, because that receiver posts to it. It must
        // also exist before onResume reaches handleLaunchIntent.
        handler = new ActivityHandler(this);
        Analytics2.resetStats().startSession();
        Analytics2.resetStats().trackLaunch();
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.mi.remoter.controller.get_cloud_config_done");
        filter.setPriority(0x3e8);
        // Registered here and unregistered in onDestroy, so each creation has exactly one matching
        // removal.
        registerReceiver(networkReceiver, filter);
        updateIgnored = NetworkUtils2.isUpdateIgnored(getApplicationContext());
        initViews();
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // Teardown mirrors onCreate. The home page listener comes off, the receiver is
        // unregistered, pending data is flushed and Peel is released.
        ControllerHomePage page = homePage;
        DeviceModelManager.SingletonHolder.getInstance().removeListener(page);
        unregisterReceiver(networkReceiver);
        InitManager.flushData();
        PeelManager.release();
        try
        {
            // Non-null only if the privacy receiver never fired during this activity's life.
            // Exceptions from unregistering are swallowed.
            if (privacyReceiver != null)
            {
                LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(privacyReceiver);
                privacyReceiver = null;
            }
        }
        catch (Exception exception) { }
    }

    public void onLoadFailClick()
    {
    }

    public void onLoadingClick()
    {
    }

    /**
     * Replaces the stored intent so the onResume that follows reads the new extras in
     * handleLaunchIntent.
     */
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    protected void onResume()
    {
        super.onResume();
        byte visibility;
        if (PeelManager.isSupported() && PeelManager.isEnabled() || PeelManager.forceShow)
        {
            visibility = View.VISIBLE;
        } else
        {
            visibility = View.GONE;
        }
        peelEntry.setVisibility(visibility);
        // Peel is re-initialized on every resume, but start and sync are not called again; those
        // run only in initPeel.
        if (PeelManager.isInstalled() || PeelManager.forceShow)
        {
            PeelManager.init((Context) this);
        }
        if (!handleLaunchIntent()) {
            homePage.onResume();
        }
    }

    protected void onSaveInstanceState(Bundle bundle)
    {
        // The saved bundle always holds at least this one entry before the superclass adds its own
        // state.
        bundle.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(bundle);
    }

    protected void onStart()
    {
        super.onStart();
        NotificationHelper.registerActivity(this);
    }

    protected void onStop()
    {
        super.onStop();
        // Closes the analytics session that onCreate starts.
        Analytics2.resetStats().endSession();
    }

}
