/*
 * Hosts the app's five-tab home screen. On creation it checks the stored privacy state and either
 * shows the privacy screen, forwards to HomeActivity in some regions, or builds tab buttons whose
 * clicks swap fragments in one content container, each tagged with its tab view's id. Launch
 * intents, deep-link URIs and notification extras are read on every resume, routed to device
 * screens, tabs or popups, and each handled extra is removed so it does not fire again. A local
 * broadcast about privacy changes swaps placeholder fragments for real ones and binds or unbinds
 * the service held by AirkanManager. Time spent on each tab is summed in whole seconds between tab
 * clicks and stops and reported in buckets from onStop, while customisation data rotates tab
 * titles and icons and a delayed-message handler shows the add-device popup and the upgrade check.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.events.ChannelChangedEvent;
import co.ralderia.sensy.events.TVProviderSelectionRequestedEvent;
import co.ralderia.sensy.events.TVSetupRequestedEvent;
import co.ralderia.sensy.events.TvProviderChangedEvent;
import co.ralderia.sensy.infrared.RemoteManager;

import com.evlerio.phone.remotecontroller.R;
import com.evlerio.phone.remotecontroller.airkan.AirkanService;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.xiaomi.mishopsdk.account.lib.LoginManager;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseTrackingFragment;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.model.CustShopData;
import com.xiaomi.mitv.phone.remotecontroller.common.model.RCCustomizeManager;
import com.xiaomi.mitv.phone.remotecontroller.common.web.WebViewActivity;
import com.xiaomi.mitv.phone.remotecontroller.event.RemoteDeviceItem;
import com.xiaomi.mitv.phone.remotecontroller.event.ScanEvent;
import com.xiaomi.mitv.phone.remotecontroller.event.StatAction;
import com.xiaomi.mitv.phone.remotecontroller.event.StatsCallback;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgFragment;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgGuideFragment;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGChannelActivity_v53;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;
import com.xiaomi.mitv.phone.remotecontroller.global.HomeActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BrandListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.RoomActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.LocalDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.ShareRCManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.SharedDeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.AddDevicePopup;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.StbSelectPopup;
import com.xiaomi.mitv.phone.remotecontroller.b.ControllerFragment;
import com.xiaomi.mitv.phone.remotecontroller.b.PrivacyFragment;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.MilinkControlPanel;
import com.xiaomi.mitv.phone.remotecontroller.notification.NotificationHelper;
import com.xiaomi.mitv.phone.remotecontroller.mishop.MishopAccountManager;
import com.xiaomi.mitv.phone.remotecontroller.mishop.MishopFragment;
import com.xiaomi.mitv.phone.remotecontroller.upgrade.UpdateChecker;
import com.xiaomi.mitv.phone.remotecontroller.user.UserFragment;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import plugin.core.sow.Loader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity behind the main tabs and the click listener of every tab view, so onClick receives both
 * user taps and the synthetic clicks that launch handling and tab restore issue with views found
 * by id.
 */
public class HoriWidgetMainActivityV2 extends BaseActivity implements
        View.OnClickListener {

    public static final String TAG = HoriWidgetMainActivityV2.class
            .getSimpleName();

    /**
     * Extra read by handleTargetExtra: TARGET_MITV or TARGET_STORE selects that tab on start
     * before any saved tab is considered; any other value, or none, falls back to the saved tab
     * index.
     */
    public static final String EXTRA_TARGET = "target";
    public static final String TARGET_MITV = "mitv";
    public static final String TARGET_STORE = "store";
    /**
     * Name of the private preferences file that holds the two TV-tab flags below and
     * PREF_SHOP_LAST_CLICK_TIME; the visibility flag is written only in setMitvTabVisible and the
     * dot flag only in onClick.
     */
    public static final String PREF_MAIN_TAB = "main_tab_preference";
    public static final String PREF_SHOW_MITV_TAB = "show_mitv_tab";
    public static final String PREF_SHOW_MITV_TAB_DOT = "show_mitv_tab_dot";
    /**
     * Local broadcast action the privacy receiver listens for; that receiver is only registered
     * when the privacy state was not 1 at creation.
     */
    public static final String ACTION_PRIVACY_CHANGED = "notify_privacy_changed";

    /**
     * Request codes compared in onActivityResult: a RESULT_OK for REQUEST_REMOTE only closes the
     * add panel, while REQUEST_SCAN carries scanned text that is parsed into an IR code lookup.
     */
    public static final int REQUEST_REMOTE = 100;
    public static final int REQUEST_SCAN = 110;
    /**
     * Slots in tabTitleViews, tabContainers and tabStayTimes; since they are array indices,
     * TAB_COUNT must stay one more than the largest of them or the arrays built from it are too
     * short.
     */
    public static final int TAB_CONTROLLER_INDEX = 0;
    public static final int TAB_MITV_INDEX = 3;
    public static final int TAB_EPG_INDEX = 1;
    public static final int TAB_STORE_INDEX = 2;
    public static final int TAB_USER_INDEX = 4;
    public static final int TAB_COUNT = 5;
    public static final String PREF_SHOP_LAST_CLICK_TIME = "shop_last_click_time";
    /**
     * Tells the delayed handler to run the upgrade check; handleLaunchIntent removes any pending
     * one before posting a new one 800 ms out, so repeated resumes leave at most one queued.
     */
    private static final int MSG_OPEN_TARGET = 1005;
    /**
     * Only the key's presence matters: any value under it lets onCreate skip the privacy screen
     * even when no choice is stored.
     */
    public static final String EXTRA_SKIP_PRIVACY = "skip_pri";

    /**
     * Both arrays are filled in onCreate and indexed by the TAB_*_INDEX constants; customisation
     * entries address them through their position field, which is range-checked against
     * tabTitleViews.length before use.
     */
    private TextView[] tabTitleViews;
    private FrameLayout[] tabContainers;
    private BroadcastReceiver privacyReceiver;
    private UserFragment userFragment;

    /**
     * Index of the selected tab, or -1 after a returning click on a view that is no tab; it picks
     * the tabStayTimes slot that receives time and whether a custom tab shows its pressed or
     * normal image.
     */
    private int currentTab;
    private View currentTabView;
    /**
     * Start of the current tab stay in epoch ms; 0 means no stay is being timed, so onStop and
     * onClick add nothing until a click or onStart sets it again.
     */
    private long tabSwitchTime = 0L;
    private Fragment currentFragment = null;
    /**
     * Rotation counters for custom tab images; starting at -1 makes the first (index + 1) % size
     * step land on 0, and a counter left past the end of a shorter list is reset to -1 first.
     */
    private int normalImageIndex = -1;
    private int pressedImageIndex = -1;
    /**
     * Position of the next text in a custom tab's text list; one counter is shared by every entry
     * updateTabTexts walks.
     */
    private int tabTextIndex = 0;
    /**
     * Epoch ms of the last store tab click, loaded from preferences and rewritten on every store
     * click; updateStoreDot only shows the dot for a target time later than this.
     */
    private long shopLastClickTime = 0;
    private int userNotifyCount;
    private int sysNotifyCount;
    /** The reply count query's callback, kept while the screen lives: the query's task holds it weakly. */
    private EpgManager.OnDataUpdated replyCountCallback;

    /**
     * Created only on the path of onCreate that keeps this activity; every lifecycle hook
     * null-checks it because the forwarding and privacy paths finish without it.
     */
    public LocalActivityManager localActivityManager;

    /**
     * True while an add or share answer is being processed; back-key handling then leaves the
     * popup open and showAddDevicePopup refuses to replace it, until resetPopup or
     * clearShareDialog sets it back to false on dismiss.
     */
    boolean shareDialogShowing = false;
    /**
     * The one slot for the share, add-device or update popup; each new popup dismisses the one
     * held here first, and the dismiss listeners clear the slot.
     */
    public PopupWindow popupWindow;
    private RCCustomizeManager customizeManager;
    /**
     * Entries the customisation listener reads with getCustShopData(0); null until that listener
     * runs, and a non-empty list hides the store dot.
     */
    private List<CustShopData> custShopDataList;
    /**
     * Mirrors the persisted upgrade flag so checkUpgrade can skip the update check without reading
     * it again.
     */
    private boolean upgradeShown = false;
    private long createdTime = 0;
    /**
     * Both panels are created on first show and reused afterwards; the add panel is also dismissed
     * on tab switches, on launch extras and on activity results.
     */
    private AddDevicePopup remotePanel;
    private StbSelectPopup devicePanel;

    private static final int MSG_DEVICE_LIST = 1003;

    /**
     * Image views per customisation entry, indexed like custShopDataList and replaced as a whole
     * by the customisation listener; while empty, the tabs keep their text titles.
     */
    private List<List<ImageView>> normalImages = new ArrayList<>();
    private List<List<ImageView>> pressedImages = new ArrayList<>();
    /**
     * Whole seconds per tab since the last onStop, which reports every non-zero slot and then
     * zeroes all of them.
     */
    private long[] tabStayTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "RCSettings.isPrivacyAgreeNew(this) = "
                + NetworkUtils2.getPrivacyState(HoriWidgetMainActivityV2.this));
        // Entry is allowed when a privacy choice is stored and either isMainlandChinaRegion() is
        // false or the choice equals PRIVACY_AGREED, or when the skip extra is present. For
        // example, a stored choice other than agreed passes outside mainland China but sends a
        // mainland user to the privacy activity in the final else branch.
        if ((NetworkUtils2.getPrivacyState(HoriWidgetMainActivityV2.this) != NetworkUtils2.PRIVACY_UNSET)
                && (!AppConfig.isMainlandChinaRegion()
                || NetworkUtils2.getPrivacyState(HoriWidgetMainActivityV2.this) == NetworkUtils2.PRIVACY_AGREED)
                || (getIntent() != null
                && getIntent().hasExtra(EXTRA_SKIP_PRIVACY))) {

            // 注：有些根据intent启动的，需要保留其中的属性
            Intent intent = getIntent();
            final Intent homeIntent;
            // Only regions that are neither mainland China nor India get a forwarding intent;
            // those two keep this activity's own tab UI.
            if (!AppConfig.isMainlandChinaRegion() && !AppConfig.isIndia()) {
                homeIntent = new Intent(this, HomeActivity.class);
            } else {
                homeIntent = null;
            }

            if (homeIntent != null) {
                // All launch extras are copied, so a start from a shortcut or notification keeps
                // its parameters in the forwarded screen.
                if (intent != null) {
                    homeIntent.putExtras(intent);
                }
                // The stored device id is consumed here: it is reset to -1 before use so it opens
                // once, and only a positive id is forwarded as open_dev_id.
                int devId = NetworkUtils2.getOpenDevId(getApplicationContext());
                NetworkUtils2.setOpenDevId(getApplicationContext(), -1);
                if (devId > 0) {
                    homeIntent.putExtra("open_dev_id", devId);
                }
                startActivity(homeIntent);
                // Finishing right after the start keeps this activity out of the back stack; none
                // of the tab setup below runs on this path, so handler, the tab arrays and
                // localActivityManager stay null.
                finish();
            } else {
                localActivityManager = new LocalActivityManager(this, true);

                enableTranslucentStatus();
                // handler must exist before the deferred runnable below and before
                // handleLaunchIntent in onResume posts to it.
                handler = new DelayedMessageHandler(this);

                tabStayTimes = new long[TAB_COUNT];
                upgradeShown = NetworkUtils2.isUpgradeShown(getApplicationContext());
                setContentView(R.layout.activity_main);

                tabTitleViews = new TextView[TAB_COUNT];
                tabTitleViews[TAB_CONTROLLER_INDEX] = (TextView) findViewById(R.id.icon_tab_controller);
                tabTitleViews[TAB_MITV_INDEX] = (TextView) findViewById(R.id.icon_tab_mitv);
                tabTitleViews[TAB_EPG_INDEX] = (TextView) findViewById(R.id.icon_tab_epg);
                tabTitleViews[TAB_STORE_INDEX] = (TextView) findViewById(R.id.icon_tab_store);
                tabTitleViews[TAB_USER_INDEX] = (TextView) findViewById(R.id.icon_tab_user);
                tabContainers = new FrameLayout[TAB_COUNT];
                tabContainers[TAB_CONTROLLER_INDEX] = (FrameLayout) findViewById(R.id.tab_controller_view);
                tabContainers[TAB_MITV_INDEX] = (FrameLayout) findViewById(R.id.tab_mitv_view);
                tabContainers[TAB_EPG_INDEX] = (FrameLayout) findViewById(R.id.tab_epg_view);
                tabContainers[TAB_STORE_INDEX] = (FrameLayout) findViewById(R.id.tab_store_view);
                tabContainers[TAB_USER_INDEX] = (FrameLayout) findViewById(R.id.tab_user_view);

                // Restores the store click time used by the store dot; the TV tab is shown only if
                // its flag was turned on earlier and the region is mainland China or India.
                SharedPreferences sp = getSharedPreferences(
                        PREF_MAIN_TAB, MODE_PRIVATE);
                shopLastClickTime = sp.getLong(PREF_SHOP_LAST_CLICK_TIME, 0);
                boolean showMitvTab = sp.getBoolean(
                        PREF_SHOW_MITV_TAB, false) && (AppConfig.isMainlandChinaRegion() || AppConfig.isIndia());

                View storeTab = findViewById(R.id.tab_store);
                // Outside mainland China the store tab is hidden and no store account manager is
                // installed into LoginManager.
                if (!AppConfig.isMainlandChinaRegion()) {
                    storeTab.setVisibility(View.GONE);
                } else {
                    storeTab.setVisibility(View.VISIBLE);
                    LoginManager.getInstance().accountManager = new MishopAccountManager(getApplication());
                }

                setMitvTabVisible(showMitvTab);
                createdTime = System.currentTimeMillis();

                // The manager is a shared instance, so its data is cleared before this activity's
                // listener is attached; the listener holds the activity only weakly.
                if (customizeManager == null) {
                    customizeManager = RCCustomizeManager.getInstance();
                    customizeManager.clearData();
                    customizeManager.setDataLoadListener(new WidgetMainCustDataLoadListener(this));
                }

                // Restores the state of embedded activities before the first tab is selected.
                localActivityManager.dispatchCreate(savedInstanceState);

                // The decor post waits until the window's views are attached, and the inner
                // handler post moves initialisation and tab selection to a later main-thread
                // message instead of running them inside onCreate. handleTargetExtra clicks tab
                // views, so it depends on the tab arrays filled above.
                getWindow().getDecorView().post(new Runnable() {

                    @Override
                    public void run() {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                InitManager.initApplication();
                                InitManager.initSecondary();
                                handleTargetExtra();
                            }
                        });
                    }
                });

                // The receiver is only registered while the privacy state is not 1; a screen
                // created with state 1 has no placeholders to swap.
                if (NetworkUtils2.getPrivacyState(getBaseContext()) != 1) {
                    privacyReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Both branches work around the tab that is showing: fragments are
                            // found by the tab view id as tag, the same tag onClick gives them
                            // when it adds them.
                            if (intent.getAction().equals(ACTION_PRIVACY_CHANGED)) {
                                Log.d(TAG, "reactive RCCustomizeManager and Airkan Client");
                                if (NetworkUtils2.getPrivacyState(getBaseContext())
                                        != 1) {
                                    // The state is still not 1: the EPG, TV and store fragments
                                    // are removed except the visible one, so their next click
                                    // rebuilds them as placeholders; the bound service is then
                                    // released and the device list emptied.
                                    FragmentTransaction transaction = getSupportFragmentManager()
                                            .beginTransaction();
                                    int[] tabIds = {R.id.tab_epg, R.id.tab_mitv, R.id.tab_store};
                                    for (int tabId : tabIds) {
                                        if (currentTabView == null || tabId != currentTabView.getId()) {
                                            Fragment fragment = getSupportFragmentManager()
                                                    .findFragmentByTag(String.valueOf(tabId));
                                            if (fragment != null) {
                                                transaction.remove(fragment);
                                            }
                                        }
                                    }
                                    transaction.commitAllowingStateLoss();

                                    AirkanManager airkanManager = AirkanManager.getInstance();
                                    // Unbinding happens only when the manager recorded a bind; the
                                    // flag and client are cleared even if unbindService throws.
                                    if (airkanManager.serviceBound.get() && airkanManager.context != null) {
                                        try {
                                            airkanManager.context.unbindService(airkanManager.serviceConnection);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        airkanManager.serviceBound.set(false);
                                        airkanManager.airkanClient = null;
                                    }
                                    DeviceModelManager.getInstance()
                                            .setMilinkDevices(new ArrayList<>());
                                } else {
                                    // The state is now 1: initialise, bind the service if it is
                                    // not bound yet, reload customisation data and refresh the
                                    // controller tab.
                                    InitManager.initApplication();
                                    AirkanManager airkanManager = AirkanManager.getInstance();
                                    if (!airkanManager.serviceBound.get() && airkanManager.context != null) {
                                        Intent serviceIntent = new Intent();
                                        serviceIntent.setClass(airkanManager.context, AirkanService.class);
                                        Bundle extras = new Bundle();
                                        extras.putBoolean("support_binder", false);
                                        extras.putBoolean("autoconnect", false);
                                        serviceIntent.putExtras(extras);
                                        Log.d(TAG, "start bind airkan service,  " + System.currentTimeMillis());
                                        airkanManager.context.bindService(serviceIntent,
                                                airkanManager.serviceConnection, Context.BIND_AUTO_CREATE);
                                    }
                                    InitManager.initSecondary(); // the services, once: the first agreement binds the discovery here

                                    customizeManager.forceLoadCustShopData();

                                    ControllerFragment cf =
                                            (ControllerFragment) getSupportFragmentManager()
                                                    .findFragmentByTag(String.valueOf(R.id.tab_controller));
                                    if (cf != null) {
                                        cf.periodicRefresh();
                                    }

                                    // Each tab still holding a PrivacyFragment drops it; only the
                                    // tab currently shown gets its real fragment added and shown
                                    // at once, while the others create theirs on their next click
                                    // because the tag lookup in onClick then finds nothing.
                                    int curTabId = currentTabView.getId();
                                    FragmentTransaction transaction = getSupportFragmentManager()
                                            .beginTransaction();
                                    // MilinkControlPanel privacyFragment
                                    BaseTrackingFragment fragment = (BaseTrackingFragment) getSupportFragmentManager()
                                            .findFragmentByTag(String.valueOf(R.id.tab_mitv));
                                    if (fragment != null && fragment instanceof PrivacyFragment) {
                                        transaction.remove(fragment);
                                        if (curTabId == R.id.tab_mitv) {
                                            HoriWidgetMainActivityV2.this.currentFragment =
                                                    new MilinkControlPanel();
                                            transaction.add(R.id.contentContainer,
                                                    HoriWidgetMainActivityV2.this.currentFragment);
                                            transaction.show(currentFragment);
                                        }
                                    }

                                    // EpgFragment privacyFragment
                                    Fragment epgPrivacyFragment = getSupportFragmentManager()
                                            .findFragmentByTag(String.valueOf(R.id.tab_epg));
                                    if (epgPrivacyFragment != null && epgPrivacyFragment instanceof PrivacyFragment) {
                                        transaction.remove(epgPrivacyFragment);
                                        if (curTabId == R.id.tab_epg) {
                                            if (AppConfig.isIndia()) {
                                                HoriWidgetMainActivityV2.this.currentFragment =
                                                        new EpgGuideFragment();
                                            } else {
                                                HoriWidgetMainActivityV2.this.currentFragment =
                                                        new EpgFragment();
                                            }
                                            transaction.add(R.id.contentContainer,
                                                    HoriWidgetMainActivityV2.this.currentFragment);
                                            transaction.show(currentFragment);
                                        }
                                    }

                                    // MishopFragment privacyFragment
                                    BaseTrackingFragment mishopPrivacyFragment = (BaseTrackingFragment) getSupportFragmentManager()
                                            .findFragmentByTag(String.valueOf(R.id.tab_store));
                                    if (mishopPrivacyFragment != null && mishopPrivacyFragment instanceof PrivacyFragment) {
                                        transaction.remove(mishopPrivacyFragment);
                                        if (curTabId == R.id.tab_store) {
                                            HoriWidgetMainActivityV2.this.currentFragment =
                                                    new MishopFragment();
                                            transaction.add(R.id.contentContainer,
                                                    HoriWidgetMainActivityV2.this.currentFragment);
                                            transaction.show(currentFragment);
                                        }
                                    }
                                    transaction.commitAllowingStateLoss();
                                }
                            }
                        }
                    };
                    // Unregistered again in onDestroy.
                    LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(
                            privacyReceiver,
                            new IntentFilter(ACTION_PRIVACY_CHANGED));
                }
            }
        } else {
            UiUtils.startPrivacyActivity();
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any exception while unregistering is ignored so the rest of the teardown still runs.
        try {
            if (privacyReceiver != null) {
                LocalBroadcastManager.getInstance(getBaseContext())
                        .unregisterReceiver(privacyReceiver);
                privacyReceiver = null;
            }
        } catch (Exception e) {
        }

        // Only done once a tab was ever selected. For the store and user tabs the controller index
        // is saved, replacing the index onStop stored through the same call.
        if (currentTabView != null) {
            if (localActivityManager != null) {
                localActivityManager.dispatchDestroy(true);
                releaseLocalActivityManager(localActivityManager);
            }

            switch (currentTabView.getId()) {
                case R.id.tab_store:
                case R.id.tab_user:
                    NetworkUtils2.setLastTab(this,
                            TAB_CONTROLLER_INDEX);
                    break;
            }
        }

        // Reached on every destroy, including the forwarding and privacy paths that finish early
        // in onCreate.
        InitManager.flushData();
    }

    // Clears the references the LocalActivityManager keeps to the resumed activity
    private static void releaseLocalActivityManager(LocalActivityManager manager) {
        try {
            Field resumedField = manager.getClass().getDeclaredField("mResumed");
            resumedField.setAccessible(true);
            Object resumed = resumedField.get(manager);
            Field windowField = resumed.getClass().getDeclaredField("window");
            windowField.setAccessible(true);
            Field activityField = resumed.getClass().getDeclaredField("activity");
            activityField.setAccessible(true);
            windowField.set(resumed, null);
            activityField.set(resumed, null);
            resumedField.set(manager, null);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onStart() {
        Log.e(TAG, "onStart");
        super.onStart();
        NotificationHelper.check(this);
        // The stay timer restarts only once a tab has been selected; before that the first tab
        // click starts it.
        if (currentTabView != null) {
            tabSwitchTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onStop() {
        // Embedded activities are stopped before the base class stop.
        if (localActivityManager != null) {
            localActivityManager.dispatchStop();
        }
        super.onStop();
        // The current stats batch is reset and submitted on every stop.
        Analytics2.resetStats().submit();
        StatAction.TimeFrameAction action = new StatAction.TimeFrameAction();
        // The visible tab's index is saved through setLastTab; the stat name set in this switch is
        // replaced for each tab in the loop below.
        if (currentTabView != null) {
            int tabIdx = TAB_CONTROLLER_INDEX;
            switch (currentTabView.getId()) {
                case R.id.tab_epg:
                    tabIdx = TAB_EPG_INDEX;
                    action.action = "epg_tab_stay_time";
                    break;
                case R.id.tab_store:
                    tabIdx = TAB_STORE_INDEX;
                    action.action = "store_tab_stay_time";
                    break;
                case R.id.tab_mitv:
                    tabIdx = TAB_MITV_INDEX;
                    action.action = "mitv_tab_stay_time";
                    break;
                case R.id.tab_user:
                    tabIdx = TAB_USER_INDEX;
                    action.action = "user_tab_stay_time";
                    break;
                default:
                    tabIdx = TAB_CONTROLLER_INDEX;
                    action.action = "controller_tab_stay_time";
                    break;
            }
            NetworkUtils2.setLastTab(this, tabIdx);
        }
        long stopTime = System.currentTimeMillis();
        // Closes the open stay: a stay that started 95,400 ms earlier adds 95 s to the current
        // tab, since integer division drops the 400 ms. Zeroing the timer afterwards keeps a
        // second stop without a start from adding the time twice.
        if (tabSwitchTime > 0L && currentTab >= 0 && currentTab < TAB_COUNT) {
            tabStayTimes[currentTab] += (stopTime - tabSwitchTime) / 1000L;
        }
        tabSwitchTime = 0L;
        // Each tab with at least one second reports once with its bucket and is zeroed whether or
        // not it reported; an exception in one tab is printed and the loop continues. For example
        // 45 s is not below 30 but is below 60, so it reports "less_than_1_min".
        for (int i = 0; i < TAB_COUNT; i++) {
            try {
                long timeInSecond = tabStayTimes[i];
                switch (i) {
                    case TAB_CONTROLLER_INDEX:
                        action.action = "tab_stay_time_CONTROLLER";
                        break;
                    case TAB_MITV_INDEX:
                        action.action = "tab_stay_time_MITV";
                        break;
                    case TAB_EPG_INDEX:
                        action.action = "tab_stay_time_EPG";
                        break;
                    case TAB_STORE_INDEX:
                        action.action = "tab_stay_time_STORE";
                        break;
                    case TAB_USER_INDEX:
                        action.action = "tab_stay_time_USER";
                        break;
                }
                if (timeInSecond < 5) {
                    action.timeFrame = "less_than_5_sec";
                } else if (timeInSecond < 30) {
                    action.timeFrame = "less_than_15_sec";
                } else if (timeInSecond < 60) {
                    action.timeFrame = "less_than_1_min";
                } else if (timeInSecond < 120) {
                    action.timeFrame = "less_than_2_min";
                } else if (timeInSecond < 300) {
                    action.timeFrame = "less_than_5_min";
                } else if (timeInSecond < 600) {
                    action.timeFrame = "less_than_10_min";
                } else if (timeInSecond < 1800) {
                    action.timeFrame = "less_than_30_min";
                } else if (timeInSecond < 3600) {
                    action.timeFrame = "less_than_60_min";
                } else {
                    action.timeFrame = "more_than_1_hour";
                }
                if (timeInSecond > 0) {
                    action.report();
                }
                tabStayTimes[i] = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        if (localActivityManager != null) {
            localActivityManager.dispatchResume();
        }
        super.onResume();

        // The reply count query runs only when the privacy state is 1 and an account is logged in;
        // its result sets the user dot and badge through UserNotificationListener.
        if(NetworkUtils2.getPrivacyState(getBaseContext()) == 1) {
            if(AccountHelper.isLoggedIn()) {
                EpgCommentManager.getInstance().queryReplyCount(
                        AccountHelper.getStoredUserKey(),
                        replyCountCallback = new UserNotificationListener(this)
                );
            }
        }

        // Launch extras are read on every resume, which is why each branch there removes the
        // extras it acted on.
        handleLaunchIntent();

        try {
            // The SDK event bus is joined only in India builds and left again in onPause, so the
            // @Subscribe methods below only receive events while this screen is resumed.
            if(AppConfig.isIndia()) {
                SensySDK.getEventBus().register(this);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the handleLaunchIntent call in the following onResume
        // read the new extras.
        setIntent(intent);
        StatsCallback fromNotify = new StatsCallback();
        Analytics2.dispatch(fromNotify);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press reaches Loader; repeats and up events do not.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            Loader.onKeyAction(getApplicationContext(), this, 6);
        }

        // Every back key event returns true, so the default back handling of the base classes
        // never runs from this screen; other keys go through normally.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        try {
            // Mirror of the registration in onResume.
            if(AppConfig.isIndia()) {
                SensySDK.getEventBus().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (localActivityManager != null) {
            // isFinishing tells the embedded activities whether this pause is part of finishing.
            localActivityManager.dispatchPause(isFinishing());
        }

        super.onPause();
    }

    /**
     * Answers false to the base class; this activity calls InitManager itself from the deferred
     * runnable in onCreate and from the privacy receiver.
     */
    @Override
    protected boolean canInit() {
        return false;
    }

    /**
     * Refreshes the India EPG guide when the SDK reports a channel change; other builds, or
     * another fragment under the EPG tag, ignore the event.
     */
    @Subscribe
    public void channelChanged(ChannelChangedEvent event) {
        if (AppConfig.isIndia()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_epg));
            if (fragment != null && fragment instanceof EpgGuideFragment) {
                ((EpgGuideFragment) fragment).update();
            }
        }
    }

    /**
     * Same refresh when the SDK reports a new TV provider.
     */
    @Subscribe
    public void tvProviderChanged(TvProviderChangedEvent event) {
        if (AppConfig.isIndia()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tab_epg));
            if (fragment != null && fragment instanceof EpgGuideFragment) {
                ((EpgGuideFragment) fragment).update();
            }
        }
    }

    /**
     * Both request events hand their referrer to the SDK's own fragment, shown through this
     * activity's fragment manager.
     */
    @Subscribe
    public void tvProviderSelectionRequested(TVProviderSelectionRequestedEvent event) {
        RemoteManager.showTVProviderSelectionFragment(getSupportFragmentManager(), event.referrer);
    }

    @Subscribe
    public void tvSetupRequested(TVSetupRequestedEvent event) {
        RemoteManager.showTVSetupFragment(getSupportFragmentManager(), event.referrer);
    }

    /**
     * Routes the launch request once per resume, checked in this order: the page extra, a data
     * URI, external entry sources under call_from, notification sources, store links, add and
     * controller requests, and finally open_dev_id. Branches that act return early with their own
     * result. Any exception is printed and the method returns false.
     */
    private boolean handleLaunchIntent() {
        // 处理启动参数
        Intent intent = getIntent();
        try {
            if (intent != null) {
                String page = intent.getStringExtra("page");
                if (page != null) {
                    // A page request is honoured only in domestic builds and only for "epg": the
                    // tab is saved and clicked, then an event extra opens its detail page, or else
                    // a webEntry JSON's web_url opens a web page with the JS API enabled. The page
                    // extra is removed and panels closed in every case.
                    if (AppConfig.isDomesticBuildFlag() && page.equals("epg")) {
                        View v = findViewById(R.id.tab_epg);
                        NetworkUtils2.setLastTab(this, TAB_EPG_INDEX);
                        onClick(v);
                        if (intent.hasExtra("event")) {
                            String eventJson = intent.getStringExtra("event");
                            Event event = new Gson().fromJson(eventJson, Event.class);
                            if (event != null) {
                                EPGDetailActivityV53.launch(this, event);
                            }
                        } else if (intent.hasExtra("webEntry")) {
                            String strWebEntry = intent.getStringExtra("webEntry");
                            JSONObject jo = new JSONObject(strWebEntry);
                            String webUrl = jo.getString("web_url");
                            Intent webIntent = new Intent(this, WebViewActivity.class);
                            webIntent.putExtra("web_url", webUrl);
                            webIntent.putExtra("has_mijsapi", true);
                            startActivity(webIntent);
                        }
                    }
                    dismissAllPanels();
                    intent.removeExtra("page");
                }
                Uri uri = intent.getData();
                // The URI's ref parameter becomes the stats source. Host "home" only records the
                // visit; host "addir" with path "/brand" parses deviceid and opens the add flow,
                // which finishes this activity. A missing or non-numeric deviceid is caught and
                // only the stats are sent. Other hosts fall through to the extras below.
                if (uri != null && uri.getHost() != null) {
                    StatsCallback mainStats = new StatsCallback();
                    mainStats.setSource(uri.getQueryParameter("ref"));
                    switch (uri.getHost()) {
                        case "home":
                            Analytics2.dispatch(mainStats);
                            return false;
                        case "addir":
                            if (uri.getPath() != null && uri.getPath().equals("/brand")) {
                                try {
                                    int did = Integer.parseInt(uri.getQueryParameter("deviceid"));
                                    mainStats.result = did;
                                    openIrDeviceAdd(did);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Analytics2.dispatch(mainStats);
                            return true;
                        default:
                            break;
                    }
                }
                String callFrom = intent.getStringExtra("call_from");
                // The four external entry sources each run at most one of five actions, tried in
                // the order device_type, controller_id, room_id, mac, channel_list; kind records
                // which one ran, 1 to 5, and stays unset when none matched.
                if (callFrom != null && (callFrom.equals("mihome")
                        || callFrom.equals("lock_screen")
                        || callFrom.equals("weather")
                        || callFrom.equals("shortcut"))) {
                    StatsCallback mainStats = new StatsCallback();
                    mainStats.setSource(callFrom);
                    // 从外部入口跳转具体功能
                    if (intent.hasExtra("device_type")) {
                        int did = intent.getIntExtra("device_type", -1);
                        mainStats.result = did;
                        mainStats.kind = 1;
                        openIrDeviceAdd(did);
                        intent.removeExtra("device_type");
                    } else if (intent.hasExtra("controller_id")) {
                        int cid = intent.getIntExtra("controller_id", -1);
                        int result;
                        // The value 1000000 is matched literally: it opens RoomActivity and
                        // finishes instead of looking up a device. Other ids reload the device
                        // list before the lookup; result becomes the device kind, or 0 when no
                        // device has that id.
                        if (cid == 1000000) {
                            UiUtils.startActivityForResult(-1, this, RoomActivity.class, null);
                            finish();
                            result = 1000000;
                        } else {
                            DeviceModelManager.getInstance().reloadDevices();
                            RemoteDevice device = DeviceModelManager.getInstance().findDeviceById(cid);
                            if (device != null) {
                                InitManager.initSecondary();
                                DeviceModelManager.launchDevice(this, device, true);
                                result = device.getKind();
                            } else {
                                result = 0;
                            }
                        }
                        mainStats.kind = 2;
                        mainStats.result = result;
                        intent.removeExtra("controller_id");
                    } else if (intent.hasExtra("room_id")) {
                        Intent roomIntent = new Intent(this, RoomActivity.class);
                        startActivity(roomIntent);
                        intent.removeExtra("room_id");
                        mainStats.kind = 3;
                    } else if (intent.hasExtra("mac")) {
                        String mac = intent.getStringExtra("mac");
                        openDeviceByMac(mac);
                        intent.removeExtra("mac");
                        mainStats.kind = 4;
                    } else if (intent.hasExtra("channel_list")) {
                        String timeStamp = intent.getStringExtra("channel_list");
                        Intent channelIntent = new Intent(this, EPGChannelActivity_v53.class);
                        channelIntent.putExtra("channel_list", timeStamp);
                        startActivity(channelIntent);
                        intent.removeExtra("channel_list");
                        mainStats.kind = 5;
                    }
                    intent.removeExtra("call_from");
                    Analytics2.dispatch(mainStats);
                    // The first two sources in the list also close this screen after the target
                    // was started; all four return true and skip the checks below.
                    if (callFrom.equals("mihome") || callFrom.equals("lock_screen")) {
                        finish();
                    }
                    return true;
                }
                // A device notification tap opens the device by MAC; the result is false when the
                // MAC is missing or still unknown after a reload.
                if (callFrom != null && callFrom.equals("dev_push")) {
                    // 设备上下线通知栏跳转
                    String mac = intent.getStringExtra("mac");
                    boolean result = openDeviceByMac(mac);
                    intent.removeExtra("call_from");
                    intent.removeExtra("mac");
                    Analytics2.trackMilinkWithExtra("notify_click", "device");
                    return result;
                }
                // Both push sources need mitv_push_data; without it nothing opens and false is
                // returned, yet the extras are still removed.
                if (callFrom != null && (callFrom.equals("wifi_rc_push") || callFrom.equals("media_push"))) {
                    // 设备提醒消息跳转
                    boolean result;
                    String mitvPushData = intent.getStringExtra("mitv_push_data");
                    if (mitvPushData != null) {
                        DeviceModelManager.getInstance().reloadDevices(); // a start from the notice: the saved TVs, as openDeviceByMac
                        DeviceModelManager.openMiwifiWithPushData(this, mitvPushData);
                        Analytics2.trackMilinkWithExtra("notify_click", "media");
                        result = true;
                    } else {
                        result = false;
                    }
                    intent.removeExtra("call_from");
                    intent.removeExtra("mitv_push_data");
                    return result;
                }
                // A shared remote id is fetched asynchronously; its list reaches
                // sendDeviceListMessage, which shows the add popup 500 ms later on the main
                // handler. With share popups disabled this source falls into the else branch like
                // any unknown value.
                if (callFrom != null && callFrom.equals("rc_push") && AppConfig.isSharePopupEnabled()) {
                    StatsCallback mainStats = new StatsCallback();
                    mainStats.setSource(callFrom);
                    int rcId = intent.getIntExtra("share_rc_id", -1);
                    ShareRCManager shareRCManager = ShareRCManager.getInstance();
                    if (shareRCManager.shareRCInCloud != null) {
                        shareRCManager.shareRCInCloud.fetchRCById(rcId, list -> sendDeviceListMessage(list));
                    } else {
                        Log.e("ShareRCManager", "mShareRCInCloud is null");
                    }
                    intent.removeExtra("call_from");
                    intent.removeExtra("share_rc_id");
                    Analytics2.dispatch(mainStats);
                } else {
                    // A store link selects the store tab only when its view exists, and the extras
                    // are removed only then, so a missing view leaves them for the next resume.
                    if (callFrom != null && callFrom.equals("open_store")) {
                        StatsCallback mainStats = new StatsCallback();
                        mainStats.setSource(callFrom);
                        View v = findViewById(R.id.tab_store);
                        if (v != null) {
                            NetworkUtils2.setLastTab(this, TAB_STORE_INDEX);
                            onClick(v);
                            intent.removeExtra("call_from");
                            intent.removeExtra("link_url");
                        }
                        Analytics2.dispatch(mainStats);
                        return false;
                    }
                    if (callFrom != null && callFrom.equals("mi_shop")) {
                        StatsCallback mainStats = new StatsCallback();
                        mainStats.setSource(callFrom);
                        View v = findViewById(R.id.tab_store);
                        if (v != null) {
                            NetworkUtils2.setLastTab(
                                    this,
                                    TAB_STORE_INDEX);
                            onClick(v);
                            // A jump_to other than the store main page is passed, with its href
                            // and origin, to the customisation manager after the store tab is
                            // selected.
                            String jumpTo = intent.getStringExtra("jump_to");
                            if (jumpTo != null && !jumpTo.equals("mi_shop_main")) {
                                String jumpToUrl = intent.getStringExtra("jump_to_href");
                                String jumpFrom = intent.getStringExtra("jump_from");
                                RCCustomizeManager.getInstance().jumpTo(this,
                                        jumpTo, jumpToUrl, false, jumpFrom);
                            }
                            intent.removeExtra("call_from");
                            intent.removeExtra("jump_to");
                            intent.removeExtra("jump_to_href");
                        }
                        Analytics2.dispatch(mainStats);
                        return false;
                    }
                    // Requests without a matching call_from: controller_add true opens the
                    // add-device panel, and controller_id launches that device without reloading
                    // the list first.
                    if (intent.hasExtra("controller_add") && intent.getBooleanExtra("controller_add", false)) {
                        intent.removeExtra("controller_add");
                        showRemotePanel();
                        return true;
                    }
                    if (intent.hasExtra("controller_id")) {
                        int cid = intent.getIntExtra("controller_id", -1);
                        intent.removeExtra("controller_id");
                        RemoteDevice device = DeviceModelManager.getInstance().findDeviceById(cid);
                        DeviceModelManager.launchDevice(this, device, false);
                        intent.removeExtra("controller_id");
                        return true;
                    }

                    // Reached only when no earlier branch returned: the upgrade check is posted
                    // 800 ms later, replacing any one still pending.
                    handler.removeMessages(MSG_OPEN_TARGET);
                    handler.sendEmptyMessageDelayed(MSG_OPEN_TARGET, 800);
                }

                // open_dev_id is used only when no call_from was given; the IR device list is
                // searched first and the linked-device list second, and a missing device opens
                // nothing. The extra is removed before the lookup so it fires once.
                int oid = intent.getIntExtra("open_dev_id", -1);
                if (oid > 0 && callFrom == null) {
                    intent.removeExtra("open_dev_id");
                    RemoteDevice remoteDevice = DeviceModelManager.getInstance().findDeviceById(oid);
                    if (remoteDevice == null) {
                        remoteDevice = DeviceModelManager.getInstance().findMilinkDeviceById(oid);
                    }
                    if (remoteDevice != null) {
                        DeviceModelManager.launchDevice(this, remoteDevice, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the type info for the IR add flow and replaces this screen with it. Each listed type
     * maps to a category id and a localised name, e.g. type 3 gets category 7 and the
     * air-conditioner string; types 7, 9 and any other unlisted value keep the defaults. Type 2
     * goes to the lineup selection screen and every other type to the brand list.
     */
    private void openIrDeviceAdd(int deviceType) {
        RemoteInfo2 typeInfo = new RemoteInfo2();
        typeInfo.brandId = typeInfo.deviceType = deviceType; // the brand list reads the type as brandId
        switch (deviceType) {
            case 1:
                typeInfo.categoryId = 2;
                typeInfo.name = getResources().getString(R.string.ir_device_tv);
                break;
            case 2:
                typeInfo.categoryId = 1;
                typeInfo.name = getResources().getString(R.string.ir_device_stb);
                typeInfo.needLocation = AppConfig.isMainlandChinaRegion(); // the lineups of the user's place, as the add panel asks
                break;
            case 3:
                typeInfo.categoryId = 7;
                typeInfo.name = getResources().getString(R.string.ir_device_air_condition);
                break;
            case 4:
                typeInfo.categoryId = 3;
                typeInfo.name = getResources().getString(R.string.ir_device_dvd);
                break;
            case 5:
                typeInfo.categoryId = 4;
                typeInfo.name = getResources().getString(R.string.ir_device_iptv);
                break;
            case 6:
                typeInfo.categoryId = 6;
                typeInfo.name = getResources().getString(R.string.ir_device_fan);
                break;
            case 8:
                typeInfo.categoryId = 13;
                typeInfo.name = getResources().getString(R.string.ir_device_amp);
                break;
            case 10:
                typeInfo.categoryId = 5;
                typeInfo.name = getResources().getString(R.string.ir_device_prj);
                break;
            case 11:
                typeInfo.categoryId = 11;
                typeInfo.name = getResources().getString(R.string.ir_device_dvb_s);
                break;
            case 12:
                typeInfo.categoryId = 10;
                typeInfo.name = getResources().getString(R.string.ir_device_box);
                break;
            case 13:
                typeInfo.categoryId = 14;
                typeInfo.name = getResources().getString(R.string.ir_device_camera);
                break;
            case 14:
                typeInfo.categoryId = 8;
                typeInfo.name = getResources().getString(R.string.ir_device_lamp);
                break;
            default:
                break;
        }
        Intent intent;
        if (typeInfo.deviceType == 2) {
            intent = new Intent(this, LineupSelectActivity.class);
        } else {
            intent = new Intent(this, BrandListActivity.class);
        }
        intent.putExtra("type_info", typeInfo);
        startActivity(intent);
        finish();
    }

    /**
     * Runs from MSG_OPEN_TARGET; only mainland China builds check, and only until an update popup
     * has been dismissed once.
     */
    private void checkUpgrade() {
        if(AppConfig.isMainlandChinaRegion() && !upgradeShown) {
            UpdateChecker.checkForUpdate(this, upgradeListener);
        }
    }

    /**
     * Called from the update popup's dismiss callback; the flag is persisted so later launches
     * skip the check as well.
     */
    private void markUpgradeShown() {
        upgradeShown = true;
        NetworkUtils2.setUpgradeShown(getApplicationContext());
    }

    /**
     * Creates the add-device popup on first use and shows it at the bottom of this window. Nothing
     * happens when it is already showing, when its activity is null, or when the decor view is not
     * on screen. The full-size dim view is added to the decor before the popup is shown, and
     * device types load after showing.
     */
    public final void showRemotePanel() {
        if (remotePanel == null) {
            remotePanel = new AddDevicePopup(this);
        }
        AddDevicePopup remoteControllerPanel = remotePanel;

        if (!remoteControllerPanel.popupWindow.isShowing()
                && remoteControllerPanel.activity != null) {
            // Clears the local data fallback before the panel loads its device types.
            LocalDataManager.setFallback(false);

            View v = remoteControllerPanel.activity.getWindow().getDecorView();
            if (v != null && v.isShown()) {
                if (v instanceof ViewGroup) {
                    ((ViewGroup) v).addView(remoteControllerPanel.dimView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                remoteControllerPanel.popupWindow.showAtLocation(v,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                remoteControllerPanel.loadDeviceTypes();
            }
        }
    }

    /**
     * Shows the box-selection popup: with includeMilink, online linked devices come first and TV
     * devices follow, otherwise TV devices only. The adapter list is refilled from scratch on each
     * show and ends with a placeholder RemoteDevice built with the constant 106 after the real
     * devices. The dismiss listener is only attached when the popup is actually shown.
     */
    public final void showDevicePanel(PopupWindow.OnDismissListener onDismissListener, boolean includeMilink) {
        if (devicePanel == null) {
            devicePanel = new StbSelectPopup(this);
        }
        devicePanel.includeAll = includeMilink;
        StbSelectPopup popup = devicePanel;
        if (!popup.popupWindow.isShowing() && popup.activity != null) {
            View v = popup.activity.getWindow().getDecorView();
            if (v != null && v.isShown()) {
                popup.dismissListener = onDismissListener;

                if (v instanceof ViewGroup) {
                    ((ViewGroup) v).addView(popup.backdrop, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
                popup.popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                List<RemoteDevice> l;
                if (popup.includeAll) {
                    l = DeviceModelManager.getInstance().getOnlineMilinkDevices();
                    l.addAll(DeviceModelManager.getInstance().getTvDeviceList());
                } else {
                    l = DeviceModelManager.getInstance().getTvDeviceList();
                }
                StbSelectPopup.StbListAdapter adapter = popup.adapter;
                if (adapter.items == null) {
                    adapter.items = new ArrayList<>();
                }
                adapter.items.clear();
                adapter.items.addAll(l);
                RemoteDevice lastItem = new RemoteDevice("", 106, null);
                adapter.items.add(lastItem);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Closes the popup in the shared slot and the add panel; the box-selection popup is not
     * touched.
     */
    void dismissAllPanels() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (remotePanel != null) {
            remotePanel.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the already selected tab does nothing, so a fragment is never hidden and
        // shown again by its own tab.
        if (v.isSelected()) {
            return;
        }
        // Once any fragment exists, each switch asks for fresh customisation data, only with
        // privacy state 1 in mainland China.
        if (getSupportFragmentManager().getFragments() != null
                && getSupportFragmentManager().getFragments().size() != 0) {
            if (customizeManager != null) {
                Log.d(TAG, "getSupportFragmentManager().size  = "
                        + getSupportFragmentManager().getFragments().size());
                if (NetworkUtils2
                        .getPrivacyState(getBaseContext()) == 1 && AppConfig.isMainlandChinaRegion()) {
                    customizeManager.loadCustShopData();
                }
            }
        }

        if (remotePanel != null) {
            remotePanel.dismiss();
        }

        // Closes the stay of the tab being left: 12,800 ms on the EPG tab adds 12 s to its slot.
        // The very first click finds tabSwitchTime at 0 and only starts the timer.
        long now = System.currentTimeMillis();
        if (tabSwitchTime > 0L) {
            if (currentTab >= 0 && currentTab < TAB_COUNT) {
                tabStayTimes[currentTab] +=
                        (now - tabSwitchTime) / 1000L;
            }
        }
        tabSwitchTime = now;
        new StatAction.TabClickAction().report();
        v.setSelected(true);

        if (currentTabView != null) {
            currentTabView.setSelected(false);
        }
        currentTabView = v;
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        // The outgoing fragment is hidden, not removed, and hiding leaves its lifecycle unchanged,
        // so its onPause is called directly; a linked-device panel also pauses its helper.
        if (currentFragment != null) {
            currentFragment.onPause();
            transaction.hide(currentFragment);

            if (currentFragment instanceof MilinkControlPanel) {
                MilinkControlPanel panel = (MilinkControlPanel) currentFragment;
                if (panel.helper != null) {
                    panel.helper.pause();
                }
            }
        }

        // Fragments are tagged with the tab view id as text, so a tab visited earlier is found
        // here and reused.
        currentFragment = getSupportFragmentManager().findFragmentByTag(v.getId() + "");

        if (v.getId() == R.id.tab_store) {
            shopLastClickTime = System.currentTimeMillis();
            getSharedPreferences(
                    PREF_MAIN_TAB, MODE_PRIVATE).edit().putLong(PREF_SHOP_LAST_CLICK_TIME, shopLastClickTime).apply();
        }

        // MishopFragment 未初始化成功时移除，重新创建
        if (currentFragment != null && currentFragment instanceof MishopFragment) {
            MishopFragment mishopFragment = (MishopFragment) currentFragment;
            if (!mishopFragment.initialized) {
                // The removal is queued in this transaction, so the new store fragment below is
                // added in the same commit.
                transaction.remove(mishopFragment);
                currentFragment = null;
            }
        }

        // First visit to a tab: the EPG, TV and store tabs get a PrivacyFragment placeholder until
        // the privacy state is 1, which the privacy receiver can later swap out. The user fragment
        // is also kept in userFragment so notification counts reach its badge. An unknown view
        // returns before anything is added or committed.
        if (currentFragment == null) {
            switch (v.getId()) {
                case R.id.tab_mitv:
                    if (NetworkUtils2.getPrivacyState(getBaseContext()) != 1) {
                        currentFragment = new PrivacyFragment();
                    } else {
                        currentFragment = new MilinkControlPanel();
                    }
                    currentTab = TAB_MITV_INDEX;

                    // 第一次切换到这个tab则消除小红点
                    View miTVDot = findViewById(R.id.icon_tab_mitv_dot);
                    // The cleared flag is persisted, so setMitvTabVisible no longer shows the dot
                    // on later starts.
                    if (miTVDot.getVisibility() != View.GONE) {
                        getSharedPreferences(PREF_MAIN_TAB, MODE_PRIVATE).edit().putBoolean(PREF_SHOW_MITV_TAB_DOT, false).apply();
                        miTVDot.setVisibility(View.GONE);
                    }
                    break;
                case R.id.tab_controller:
                    currentFragment = new ControllerFragment();
                    currentTab = TAB_CONTROLLER_INDEX;
                    break;
                case R.id.tab_epg:
                    if (NetworkUtils2.getPrivacyState(getBaseContext()) != 1) {
                        currentFragment = new PrivacyFragment();
                    } else if (AppConfig.isIndia()) {
                        currentFragment = new EpgGuideFragment();
                    } else {
                        currentFragment = new EpgFragment();
                    }
                    currentTab = TAB_EPG_INDEX;
                    break;
                case R.id.tab_store:
                    if (NetworkUtils2.getPrivacyState(getBaseContext()) != 1) {
                        currentFragment = new PrivacyFragment();
                    } else {
                        currentFragment = new MishopFragment();
                    }
                    currentTab = TAB_STORE_INDEX;
                    break;
                case R.id.tab_user:
                    userFragment = new UserFragment();
                    currentTab = TAB_USER_INDEX;
                    currentFragment = userFragment;
                    break;
                default:
                    return;
            }
            transaction.add(R.id.contentContainer, currentFragment,
                    v.getId() + "");

            // Repaints custom tab images now that currentTab names the new tab.
            updateCustomTabImages();
        } else {
            // Returning tab: onResume is called directly to match the direct onPause above, and
            // currentTab is derived again from the view id, -1 for any other view.
            currentFragment.onResume();

            switch (v.getId()) {
                case R.id.tab_controller:
                    currentTab = TAB_CONTROLLER_INDEX;
                    break;
                case R.id.tab_mitv:
                    currentTab = TAB_MITV_INDEX;
                    break;
                case R.id.tab_epg:
                    currentTab = TAB_EPG_INDEX;
                    break;
                case R.id.tab_store:
                    currentTab = TAB_STORE_INDEX;
                    break;
                case R.id.tab_user:
                    currentTab = TAB_USER_INDEX;
                    break;
                default:
                    currentTab = -1;
                    break;
            }

            updateCustomTabImages();

            // fragment resume之后刷新数据
            if (currentFragment instanceof ControllerFragment) {
                // A re-shown fragment refreshes without forcing: controller ads, EPG ads, or the
                // linked-device panel's selected state.
                ControllerFragment cf = (ControllerFragment) currentFragment;
                cf.loadControllerAd(false);
            } else if (currentFragment instanceof EpgFragment) {
                EpgFragment epgFragment = (EpgFragment) currentFragment;
                epgFragment.refreshAd(false);
            } else if(currentFragment instanceof MilinkControlPanel) {
                ((MilinkControlPanel) currentFragment).onSelected(false);
            }
        }
        // commitAllowingStateLoss does not throw when the state was already saved, at the cost of
        // this change being missing from that saved state.
        transaction.show(currentFragment);
        transaction.commitAllowingStateLoss();
        Analytics2.resetStats();
        // The visible fragment's class name is recorded as the page for analytics.
        Analytics2.trackHomePage(currentFragment.getClass().getCanonicalName());
    }

    /**
     * Main-thread handler for the two delayed messages; it reaches the activity through a
     * SoftReference, so a queued message does nothing once that reference has been cleared.
     */
    static final class DelayedMessageHandler extends Handler {

        private final SoftReference<HoriWidgetMainActivityV2> mActivityRef;

        DelayedMessageHandler(HoriWidgetMainActivityV2 activity) {
            mActivityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final HoriWidgetMainActivityV2 activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DEVICE_LIST:
                    // The list comes from the shared-remote fetch; any failure while building the
                    // popup is printed and swallowed.
                    if (msg.obj != null && msg.obj instanceof List) {
                        try {
                            activity.showAddDevicePopup((List) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MSG_OPEN_TARGET:
                    activity.checkUpgrade();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Assigned in onCreate only on the path that keeps this activity; everything that posts to it
     * runs after that.
     */
    Handler handler;

    /**
     * Receives customisation loads from the shared manager while holding the activity weakly, so
     * the manager does not keep a destroyed screen reachable.
     */
    static final class WidgetMainCustDataLoadListener
            implements RCCustomizeManager.CustomizedDataLoadListener {
        private final WeakReference<HoriWidgetMainActivityV2> activityRef;

        public WidgetMainCustDataLoadListener(HoriWidgetMainActivityV2 activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDataLoaded(List<CustShopData> data) {
            HoriWidgetMainActivityV2 activity = activityRef.get();
            CustShopData custData;
            if (activity == null) {
                return;
            }
            // The list is read again from the manager with getCustShopData(0). Each entry of type
            // 0 reloads the normal and pressed image lists, every load replacing the previous
            // lists, refreshes the tab texts and posts an image repaint.
            activity.custShopDataList = activity.customizeManager.getCustShopData(0);
            for (int i = 0; i < activity.custShopDataList.size(); i++) {
                custData = activity.custShopDataList.get(i);
                if (custData.type == 0) {
                    int ilLength = custData.imageList == null ? 0 : custData.imageList.length;
                    Log.e(TAG, "Cust Shop data -- imageList size: " + ilLength
                            + "; customize tab index:" + custData.position);
                    activity.normalImages = activity.customizeManager.loadCustTabNormalImages(custData, i);
                    activity.pressedImages = activity.customizeManager.loadCustTabPressedImages(custData, i);
                    activity.updateTabTexts();

                    // Posting moves the repaint to a later main-thread message instead of running
                    // it inside this callback.
                    activity.handler.post(() -> activity.updateCustomTabImages());
                }
            }
            // The store dot is evaluated again after every load, since a non-empty list hides it.
            activity.updateStoreDot();
        }

        /**
         * Images that finish downloading later repaint the tabs directly.
         */
        @Override
        public void onImageLoaded() {
            HoriWidgetMainActivityV2 activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.updateCustomTabImages();
        }

    }

    /**
     * Null-safe dismiss used by the add flow when a record or its code cannot be loaded.
     */
    final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Its callers are buttons and results of the popup currently held in popupWindow.
     */
    private void closePopup() {
        popupWindow.dismiss();
    }

    /**
     * Dismiss listener of the add-device popup: frees the slot and allows new popups and back-key
     * dismissal again.
     */
    private void resetPopup() {
        popupWindow = null;
        shareDialogShowing = false;
    }

    /**
     * Confirms the add-device popup. Both buttons are disabled and shareDialogShowing is set, so
     * neither a second tap nor back interferes while loading. The popup is only built for a
     * non-empty list, so get(0) has an element; a null element closes the popup. A saved device
     * with the same type, code and BSSID launches directly, otherwise its code is fetched and
     * handled in onRemoteCodeLoaded.
     */
    void handleAddCandidates(final TextView okBtn,
                                     final TextView noBtn, final List<RemoteDevice.RemoteRecord> candidateDevices) {
        okBtn.setEnabled(false);
        noBtn.setEnabled(false);

        shareDialogShowing = true;
        final RemoteDevice.RemoteRecord ircode = candidateDevices.get(0);
        if (ircode == null) {
            dismissPopup();
        } else {
            RemoteDevice device = DeviceModelManager.getInstance().findDeviceByCode(
                    ircode.deviceTypeId, ircode.ircodeId, ircode.bssid);
            if (device != null) {
                showController(device);
            } else {
                IRManager2.sendRemoteCode(ircode.vendor,
                        ircode.deviceTypeId, ircode.brandId, ircode.brandName,
                        ircode.ircodeId, (success, loaded) -> onRemoteCodeLoaded(ircode, success, loaded));
            }
        }
    }

    /**
     * Copies the record's location, spId, Wi-Fi BSSID and SSID, lineup, yellow-page id, brand,
     * source and name into the loaded device before adding it. The device's record is cast to
     * MatchRecord, so a loaded device must carry one. A failed or empty load only closes the
     * popup.
     */
    private void onRemoteCodeLoaded(RemoteDevice.RemoteRecord ircode, boolean success, RemoteDevice device) {
        if (success && device != null) {
            MatchRecord info = (MatchRecord) device.device;
            info.setLocation(ircode.latitude, ircode.longitude);
            info.setSpId(ircode.spId);
            info.setWifiBssid(ircode.bssid);
            info.setWifiSsid(ircode.ssid);
            info.setLineupId(ircode.lineup);
            info.setYellowPageId(ircode.yellowPageId);
            info.setTpBrandId(ircode.tpBrandId);
            info.setSource(ircode.source);
            device.name = ircode.name;
            showController(device);
        } else {
            dismissPopup();
        }
    }

    /**
     * Closes any popup, then saves the device and opens its controller; a null device only closes
     * the popup.
     */
    private void showController(RemoteDevice device) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (device != null) {
            DeviceModelManager.getInstance().addDevice(device);
            DeviceModelManager.launchDevice(this, device, false);
        }
    }

    /**
     * A loaded scanned device is saved, a toast confirms it and its controller opens 500 ms later
     * through a Handler on the calling thread's looper; a failed load shows the error toast.
     */
    private void onScanCodeLoaded(boolean success, final RemoteDevice device) {
        if (success && device != null) {
            DeviceModelManager.getInstance().addDevice(device);
            Toast.makeText(getBaseContext(), R.string.create_shortcut_done, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceModelManager.launchDevice(HoriWidgetMainActivityV2.this, device, false);
                }
            }, 500L);
        } else {
            Toast.makeText(getBaseContext(), R.string.scan_add_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up a linked device by MAC and reloads the saved devices once if the first lookup
     * misses; returns true only when a device was launched. A null MAC returns false without any
     * lookup.
     */
    private boolean openDeviceByMac(String mac) {
        boolean result = false;
        if (mac != null) {
            // 打开对应设备
            RemoteDevice device =  DeviceModelManager.SingletonHolder
                    .getInstance()
                    .findMilinkDevice(mac);

            if (device == null) {
                DeviceModelManager.getInstance()
                        .reloadDevices();
                device =
                        DeviceModelManager.SingletonHolder
                                .getInstance()
                                .findMilinkDevice(mac);
            }
            if (device != null) {
                DeviceModelManager.launchDevice(HoriWidgetMainActivityV2.this, device, false);
                result = true;
            }
        }
        return result;
    }

    /**
     * Accept button of the share dialog: adds all pending shared devices in one call and clears
     * the pending list, marks the current Wi-Fi BSSID as checked, records acceptance and closes
     * the dialog, whose dismiss listener then sends the record to analytics.
     */
    void acceptSharedDevice(final TextView okBtn,
                                    final TextView noBtn, final RemoteDeviceItem grid) {
        okBtn.setEnabled(false);
        noBtn.setEnabled(false);
        shareDialogShowing = true;

        DeviceModelManager instance = DeviceModelManager.getInstance();
        if (instance.pendingDevices != null) {
            instance.addNewDevices(instance.pendingDevices);
            instance.pendingDevices.clear();
        }
        SharedDeviceManager.markBssidChecked(NetworkUtils.getCurrentBssid());
        grid.accepted = true;
        closePopup();
        Toast.makeText(this, getString(R.string.receive_share_done),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Decline button: the BSSID is marked checked just as on accept, so both answers record the
     * network, and the dialog closes.
     */
    void declineSharedDevice(RemoteDeviceItem grid) {
        SharedDeviceManager.markBssidChecked(NetworkUtils.getCurrentBssid());
        grid.accepted = false;
        popupWindow.dismiss();
    }

    /**
     * Receives the reply count result holding the activity weakly; the strong reference lives in
     * replyCountCallback. Counts apply only in mainland China builds and only when a result
     * arrived.
     */
    private static final class UserNotificationListener implements EpgManager.OnDataUpdated {

        private final WeakReference<HoriWidgetMainActivityV2> activityRef;

        public UserNotificationListener(HoriWidgetMainActivityV2 activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDataUpdated(Object result) {
            HoriWidgetMainActivityV2 activity = activityRef.get();
            if (activity != null && result != null && AppConfig.isMainlandChinaRegion()) {
                // The user count is new agrees plus new replies, while system notices are counted
                // apart. For example 2 agrees, 1 reply and 0 notices give 3 and 0, so the dot
                // shows; all zeros hide it.
                activity.userNotifyCount = ((UserNotification) result).new_agree_count
                        + ((UserNotification) result).new_reply_comment_count;
                activity.sysNotifyCount = ((UserNotification) result).new_sys_notification_count;
                if (activity.userNotifyCount + activity.sysNotifyCount > 0) {
                    activity.setUserDotVisible(true);
                } else {
                    activity.setUserDotVisible(false);
                }

                // The user fragment exists only after the user tab was opened once; before that
                // only the dot changes.
                if (activity.userFragment != null) {
                    activity.userFragment.updateBadge(activity.sysNotifyCount, activity.userNotifyCount);
                }
            }
        }

    }

    /**
     * Builds the dialog that offers the pending shared devices, titled with the Wi-Fi name and the
     * pending count. Its dismiss listener frees the popup slot and dispatches the accept or
     * decline record; back closes it unless an answer is in progress.
     */
    private void showShareReceiveDialog() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        final RemoteDeviceItem grid = new RemoteDeviceItem();

        View contentView = View.inflate(this, R.layout.popup_common, null);

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOnDismissListener(() -> clearShareDialog(grid));
        popupWindow.setFocusable(true);
        contentView.findViewById(R.id.content).setOnKeyListener(
                (view, keyCode, event) -> onPopupKeyEvent(keyCode, event));

        TextView tv = (TextView) contentView.findViewById(R.id.main_title);
        tv.setText(getString(R.string.receive_share_titel,
                NetworkUtils.getWifiName()));
        tv = (TextView) contentView.findViewById(R.id.sub_title);

        tv.setText(getString(R.string.receive_share_subtitel,
                DeviceModelManager.getInstance().getPendingDevicesCopy().size()));

        // noBtn
        final TextView noBtn = (TextView) contentView
                .findViewById(R.id.btn_left);
        noBtn.setText(R.string.receive_share_cancel);
        noBtn.setOnClickListener(view -> declineSharedDevice(grid));

        // yesBtn
        final TextView okBtn = (TextView) contentView
                .findViewById(R.id.btn_right);
        okBtn.setText(R.string.receive_share_ok);
        okBtn.setTextColor(getResources().getColor(R.color.v5_blue_color));
        okBtn.setOnClickListener(view -> acceptSharedDevice(okBtn, noBtn, grid));

        // The popup is anchored to this window's decor and shown only if that view is on screen;
        // otherwise it is built but not displayed.
        contentView = getWindow().getDecorView();
        if (contentView != null && contentView.isShown())
            popupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; the request codes are matched in turn and any other
        // code is ignored.
        if (resultCode == RESULT_OK
                && requestCode == REQUEST_REMOTE) {
            if (remotePanel != null) {
                remotePanel.dismiss();
            }
        } else if (resultCode == RESULT_OK
                && requestCode == 7) {
            // Request code 7 returns fresh notification counts, each 0 when its extra is absent;
            // the dot shows when their sum is above 0.
            if (data != null) {
                userNotifyCount = data.getIntExtra("USER_NEW_NOTIFICATION_COUNT", 0);
                sysNotifyCount = data.getIntExtra("SYS_NEW_NOTIFICATION_COUNT", 0);
                if (userNotifyCount + sysNotifyCount > 0) {
                    setUserDotVisible(true);
                } else {
                    setUserDotVisible(false);
                }
            }
        } else if (resultCode == RESULT_OK
                && requestCode == REQUEST_SCAN) {
            // 扫码结果
            if (remotePanel != null) {
                remotePanel.dismiss();
            }
            // The scanned text past its first 27 characters must contain "&si="; the part after it
            // is URL-decoded and read as a JSON array of vendorId, spId, categoryId, brandId and
            // ircodeId, with -1 or an empty string for missing items. Text without "&si=" makes
            // substring(-1) throw, and any such exception falls through to the error event and
            // toast below.
            String scanResult = null;
            try {
                if (data != null) {
                    scanResult = data.getExtras()
                            .getString("scan_result");
                    if (scanResult != null && scanResult.length() != 0) {
                        String sc = scanResult.substring(27);
                        if (sc != null && sc.length() != 0) {
                            // 解析scanresult
                            int startPos = sc.indexOf("&si=");
                            sc = sc.substring(startPos);
                            sc = sc.substring(4);
                            sc = URLDecoder.decode(sc, "utf-8");
                            JSONArray jSONArray = new JSONArray(sc);
                            int vendorId = jSONArray.optInt(0, -1);
                            int spId = jSONArray.optInt(1, -1);
                            int categoryId = jSONArray.optInt(2, -1);
                            String brandId = jSONArray.optString(3, "");
                            String ircodeId = jSONArray.optString(4, "");
                            // The code loads asynchronously into onScanCodeLoaded while the scan
                            // details go to analytics, and the method returns before the error
                            // path.
                            IRManager2.sendRemoteCode(
                                    vendorId, spId, categoryId, brandId, ircodeId,
                                    (success, device) -> onScanCodeLoaded(success, device));

                            ScanEvent event = new ScanEvent();
                            event.vendorId = vendorId;
                            event.spId = spId;
                            event.categoryId = categoryId;
                            event.brandId = brandId;
                            event.ircodeId = ircodeId;
                            Analytics2.dispatch(event);
                            return;
                        }
                    }

                }
            } catch (Exception e) {
            }

            // Reached for a missing, empty or unparsable result; the raw text, possibly null, is
            // recorded.
            ScanEvent.ScanErrorEvent event = new ScanEvent.ScanErrorEvent();
            event.scanResult = scanResult;
            Analytics2.dispatch(event);

            Toast.makeText(getBaseContext(), R.string.scan_error,
                    Toast.LENGTH_SHORT).show();
        } else if (resultCode == RESULT_OK && requestCode == 10223) {
            // Request code 10223 is passed on to LoginManager.
            LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Callbacks of the update check: an available update closes other panels and puts the update
     * popup in the shared popup slot, and dismissing it marks the upgrade as shown for good. The
     * other callbacks do nothing.
     */
    private UpdateChecker.UpdateListener upgradeListener = new UpdateChecker.UpdateListener() {
        @Override
        public void onUpdateAvailable() {
            dismissAllPanels();
            popupWindow = UpdateChecker.createUpdatePopup(HoriWidgetMainActivityV2.this);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onOkClick() {
        }

        @Override
        public void onDismiss() {
            markUpgradeShown();
        }

        @Override
        public void onNoUpdate() {
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Loader starts with the base context as soon as it is attached, before onCreate runs.
        Loader.start(newBase);
    }

    /**
     * Applies custom tab titles. For each entry the text at tabTextIndex modulo the list length is
     * shown and the index advances, e.g. with 3 texts and index 2 the third text shows and the
     * index wraps to 0; since the counter is shared, successive refreshes rotate titles. A null
     * entry, an out-of-range position or an empty text list stops the loop for all later entries,
     * and empty content or a size of 0 or less keeps the current text or size.
     */
    public final void updateTabTexts() {
        int tabsDataSize = custShopDataList == null ? 0 : custShopDataList.size();
        for (int index = 0; index < tabsDataSize; index++) {
            CustShopData tabData = custShopDataList.get(index);
            if (tabData == null)
                break;
            int toolPosition = tabData.position;
            Log.e(TAG, "setTabText, Tab index:" + toolPosition);
            if (toolPosition < 0 || toolPosition >= tabTitleViews.length
                    || tabData.textList == null || tabData.textList.length == 0)
                break;
            int textIndex = tabTextIndex % tabData.textList.length;
            String content = tabData.textList[textIndex].content;
            int size = tabData.textList[textIndex].size;
            tabTextIndex = (textIndex + 1) % tabData.textList.length;
            if (tabTitleViews[toolPosition] != null) {
                if (!TextUtils.isEmpty(content)) {
                    tabTitleViews[toolPosition].setText(content);
                }
                if (size > 0) {
                    tabTitleViews[toolPosition].setTextSize(size);
                }
            }
        }
    }

    void updateCustomTabImages() {
        int tabsDataSize = custShopDataList == null ? 0 : custShopDataList.size();

        List<ImageView> normalTabImages;
        List<ImageView> pressedTabImages;
        CustShopData tabData;
        int toolPosition;
        FrameLayout.LayoutParams ilp;
        View tabView;
        View titleView;
        ViewGroup parent;
        ImageView bg;
        ImageView bg2;
        // Every custom image is laid out 45 dp wide and centred in its tab container.
        ilp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ilp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        ilp.gravity = Gravity.CENTER;
        // For each entry, child 2 of the tab container is taken as the image added earlier and
        // child 0 as the text title. The selected tab shows its next pressed image and the others
        // their next normal image; with 3 pressed images and pressedImageIndex 1 the third is used
        // and the next call wraps to the first. Entries without normal images are skipped, while a
        // null entry or a bad position ends the whole pass.
        for (int index = 0; index < tabsDataSize; index++) {
            normalTabImages = getTabImages(index);
            pressedTabImages = getPressedTabImages(index);
            tabData = custShopDataList.get(index);
            if (tabData == null)
                return;
            toolPosition = tabData.position;
            if (toolPosition < 0 || toolPosition >= tabTitleViews.length)
                return;
            if (normalTabImages == null || normalTabImages.size() == 0)
                continue;

            tabView = tabContainers[toolPosition].getChildAt(2);
            // The selected tab without pressed images shows its title again, loses any earlier
            // image, and the pass ends here.
            if (currentTab == toolPosition) {
                if (pressedTabImages != null && pressedTabImages.size() > 0) {
                    if (pressedImageIndex >= pressedTabImages.size())
                        pressedImageIndex = -1;
                    bg2 = (tabView != null && tabView instanceof ImageView) ? (ImageView) tabView
                            : null;

                    pressedImageIndex = (pressedImageIndex + 1)
                            % pressedTabImages.size();
                    bg = pressedTabImages.get(pressedImageIndex);
                } else {
                    titleView = tabContainers[toolPosition].getChildAt(0);
                    if (titleView instanceof TextView) {
                        titleView.setVisibility(View.VISIBLE);
                    }

                    if (tabView != null && tabView instanceof ImageView) {
                        tabView.setVisibility(View.GONE);
                        tabContainers[toolPosition].removeView(tabView);
                    }

                    return;
                }
            } else {
                if (normalTabImages != null && normalTabImages.size() > 0) {
                    if (normalImageIndex >= normalTabImages.size())
                        normalImageIndex = -1;
                    bg2 = (tabView != null && tabView instanceof ImageView) ? (ImageView) tabView
                            : null;
                    normalImageIndex = (normalImageIndex + 1)
                            % normalTabImages.size();
                    bg = normalTabImages.get(normalImageIndex);
                } else {
                    titleView = tabContainers[toolPosition].getChildAt(0);
                    if (titleView instanceof TextView) {
                        titleView.setVisibility(View.VISIBLE);
                    }

                    if (tabView != null && tabView instanceof ImageView) {
                        tabContainers[toolPosition].removeView(tabView);
                        tabView.setVisibility(View.GONE);
                    }
                    return;
                }
            }

            // A view can have only one parent, so the image is detached before being added; the
            // older image is removed only when a different view replaces it, and the title is
            // hidden once the image is in place.
            if (tabContainers[toolPosition] != null && bg != null) {
                parent = (ViewGroup) bg.getParent();
                if (parent != null) {
                    parent.removeView(bg);
                }

                if (bg != bg2 && bg2 != null) {
                    bg2.setVisibility(View.GONE);
                    tabContainers[toolPosition].removeView(bg2);
                }

                try {
                    tabContainers[toolPosition].addView(bg);
                    bg.setLayoutParams(ilp);
                    bg.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tabView = tabContainers[toolPosition].getChildAt(0);
                if (tabView instanceof TextView) {
                    tabView.setVisibility(View.GONE);
                }
            }
        }
        // Reached only when every entry was processed or skipped.
        updateStoreDot();
    }

    /**
     * Both lookups return null for any index outside the current lists, which is every index until
     * customisation data has loaded.
     */
    private List<ImageView> getTabImages(int index) {
        if (index >= 0 && index < normalImages.size()) {
            return normalImages.get(index);
        }
        return null;
    }

    private List<ImageView> getPressedTabImages(int index) {
        if (index >= 0 && index < pressedImages.size()) {
            return pressedImages.get(index);
        }
        return null;
    }

    /**
     * Back handler of the share dialog: a back release is consumed and closes the popup unless an
     * answer is in progress; other keys return false so the view handles them.
     */
    boolean onPopupKeyEvent(int keyCode, KeyEvent event) {
        boolean result = true;
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!shareDialogShowing)
                popupWindow.dismiss();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Same rule for the add-device popup.
     */
    boolean onAddPopupKeyEvent(int keyCode, KeyEvent event) {
        boolean result = true;
        if (event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_BACK) {
            if (!shareDialogShowing)
                popupWindow.dismiss();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Dismiss listener of the share dialog: frees the popup slot, allows back and new popups
     * again, and sends the answer record to analytics.
     */
    void clearShareDialog(final RemoteDeviceItem grid) {
        popupWindow = null;
        shareDialogShowing = false;
        Analytics2.dispatch(grid);
    }

    /**
     * Moves the fetched list onto the main handler: a list still pending is dropped in favour of
     * the newest, which is shown 500 ms later. A null list posts nothing.
     */
    private void sendDeviceListMessage(List foundDevices) {
        if (foundDevices != null) {
            handler.removeMessages(MSG_DEVICE_LIST);
            Message message = handler.obtainMessage(MSG_DEVICE_LIST);
            message.obj = foundDevices;
            handler.sendMessageDelayed(message, 500L);
        }
    }

    /**
     * Offers to add the first found remote; nothing happens for an empty list or while another
     * answer is in progress. The subtitle joins the record's brand name with its device type name;
     * No just closes, while Yes passes the whole list to handleAddCandidates.
     */
    private void showAddDevicePopup(final List<RemoteDevice.RemoteRecord> foundDevices) {
        if (foundDevices != null && foundDevices.size() != 0) {
            if (shareDialogShowing)
                return;

            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            final RemoteDevice.RemoteRecord ircode = foundDevices.get(0);
            View contentView = View.inflate(this, R.layout.popup_common, null);

            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow
                    .setOnDismissListener(() -> resetPopup());
            popupWindow.setFocusable(true);
            contentView.findViewById(R.id.content).setOnKeyListener(
                    (view, keyCode, event) -> onAddPopupKeyEvent(keyCode, event));

            TextView tv = (TextView) contentView.findViewById(R.id.main_title);
            tv.setText(getString(R.string.push_add));
            tv = (TextView) contentView.findViewById(R.id.sub_title);
            tv.setText(getString(
                    R.string.push_add_desc,
                    ircode.brandName
                            + DeviceInfoFactory.getDeviceName(this, ircode.deviceTypeId)));

            // noBtn
            final TextView noBtn = (TextView) contentView
                    .findViewById(R.id.btn_left);
            noBtn.setText(R.string.no);
            noBtn.setOnClickListener(view -> closePopup());

            // yesBtn
            final TextView okBtn = (TextView) contentView
                    .findViewById(R.id.btn_right);
            okBtn.setText(R.string.yes);
            okBtn.setOnClickListener(
                    view -> handleAddCandidates(okBtn, noBtn, foundDevices));

            contentView = getWindow().getDecorView();
            if (contentView != null && contentView.isShown())
                popupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * A failure such as the dot view missing from the layout is printed instead of thrown.
     */
    public final void setUserDotVisible(final boolean visible) {
        try {
            if(visible) {
                findViewById(R.id.dot_user).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.dot_user).setVisibility(View.GONE);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides the store dot. Any loaded custom tab data hides it. Otherwise the first entry of
     * getCustShopData(4) gives a target time in yyyyMMddHHmm form, and the dot shows only when
     * that time has passed and is later than the last store click. A parse failure hides the dot;
     * a null target leaves it unchanged.
     */
    private void updateStoreDot() {
        List<CustShopData> custStorPoints = RCCustomizeManager.getInstance()
                .getCustShopData(4);

        View dotSettings = findViewById(R.id.dot_store);
        if (custShopDataList != null && custShopDataList.size() > 0) {
            dotSettings.setVisibility(View.GONE);
        } else if (custStorPoints != null && custStorPoints.size() > 0) {
            // 根据时间判断是否显示 Dot
            try {
                CustShopData custShopData = custStorPoints.get(0);
                if (custShopData != null) {
                    String target = custShopData.target;
                    if (target != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyyMMddHHmm");
                        Date date = sdf.parse(target);
                        Date now = new Date();
                        Date lastTime = new Date(shopLastClickTime);
                        if (now.after(date) && date.after(lastTime)) {
                            dotSettings.setVisibility(View.VISIBLE);
                        } else {
                            dotSettings.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                dotSettings.setVisibility(View.GONE);
            }
        } else {
            dotSettings.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean useDarkStatusBar() {
        return true;
    }

    /**
     * Shows or hides the TV tab and persists the choice only when the visibility actually changes.
     * When shown, its dot appears until onClick records the first visit, since the dot flag
     * defaults to true.
     */
    public final void setMitvTabVisible(boolean visible) {
        View mitvTab = findViewById(R.id.tab_mitv);
        if (visible && mitvTab.getVisibility() != View.VISIBLE) {
            mitvTab.setVisibility(View.VISIBLE);
            getSharedPreferences(PREF_MAIN_TAB, MODE_PRIVATE).edit()
                    .putBoolean(PREF_SHOW_MITV_TAB, true).apply();
        } else if (!visible && mitvTab.getVisibility() != View.GONE) {
            mitvTab.setVisibility(View.GONE);
            getSharedPreferences(PREF_MAIN_TAB, MODE_PRIVATE).edit()
                    .putBoolean(PREF_SHOW_MITV_TAB, false).apply();
        }

        if (visible) {
            SharedPreferences p = getSharedPreferences(PREF_MAIN_TAB, MODE_PRIVATE);
            boolean showHint = p.getBoolean(PREF_SHOW_MITV_TAB_DOT, true);
            if (showHint) {
                findViewById(R.id.icon_tab_mitv_dot).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Selects the first tab after start: an explicit target extra wins, otherwise the index from
     * getSavedTab. A saved controller index or any unknown index opens the controller tab when its
     * view is visible and the TV tab when not. Afterwards customisation data is force-loaded in
     * mainland China with privacy state 1, and the device list is reloaded.
     */
    private void handleTargetExtra() {
        String target = getIntent().getStringExtra(EXTRA_TARGET);
        boolean handled = false;
        if (!TextUtils.isEmpty(target)) {
            if (target.equals(TARGET_MITV)) {
                View v = findViewById(R.id.tab_mitv);
                onClick(v);
                handled = true;
            } else if (target.equals(TARGET_STORE)) {
                View v = findViewById(R.id.tab_store);
                onClick(v);
                handled = true;
            }
        }
        if (!handled) {
            int saveTab = NetworkUtils2.getSavedTab(getApplicationContext());
            currentTab = saveTab;
            View v;
            switch (saveTab) {
                case TAB_MITV_INDEX:
                    v = findViewById(R.id.tab_mitv);
                    onClick(v);
                    break;
                case TAB_EPG_INDEX:
                    v = findViewById(R.id.tab_epg);
                    onClick(v);
                    break;
                case TAB_STORE_INDEX:
                    v = findViewById(R.id.tab_store);
                    onClick(v);
                    break;
                case TAB_CONTROLLER_INDEX:
                default:
                    v = findViewById(R.id.tab_controller);
                    if (v.getVisibility() == View.VISIBLE) {
                        onClick(v);
                        currentTab = TAB_CONTROLLER_INDEX;
                    } else {
                        v = findViewById(R.id.tab_mitv);
                        onClick(v);
                        currentTab = TAB_MITV_INDEX;
                    }
                    break;
                case TAB_USER_INDEX:
                    v = findViewById(R.id.tab_user);
                    onClick(v);
                    break;
            }

            updateCustomTabImages();
        }

        if (customizeManager != null && NetworkUtils2
                .getPrivacyState(getBaseContext()) == 1 && AppConfig.isMainlandChinaRegion()) {
            customizeManager.forceLoadCustShopData();
        }

        DeviceModelManager.getInstance().reloadDevices();
    }

    /**
     * Tab selection by the target extra alone, without the saved-tab fallback; returns whether a
     * tab was clicked.
     */
    private boolean handleTargetIntent() {
        boolean handled = false;
        String target = getIntent().getStringExtra(EXTRA_TARGET);
        if (!TextUtils.isEmpty(target)) {
            if (target.equals(TARGET_MITV)) {
                View v = findViewById(R.id.tab_mitv);
                onClick(v);
                handled = true;
            } else if (target.equals(TARGET_STORE)) {
                View v = findViewById(R.id.tab_store);
                onClick(v);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Repeats the tab setup of onCreate: content view, title and container arrays, store click
     * time and the store and TV tab visibility, without installing the store account manager.
     */
    private void initTabViews() {
        setContentView(R.layout.activity_main);

        tabTitleViews = new TextView[TAB_COUNT];
        tabTitleViews[TAB_CONTROLLER_INDEX] = (TextView) findViewById(R.id.icon_tab_controller);
        tabTitleViews[TAB_MITV_INDEX] = (TextView) findViewById(R.id.icon_tab_mitv);
        tabTitleViews[TAB_EPG_INDEX] = (TextView) findViewById(R.id.icon_tab_epg);
        tabTitleViews[TAB_STORE_INDEX] = (TextView) findViewById(R.id.icon_tab_store);
        tabTitleViews[TAB_USER_INDEX] = (TextView) findViewById(R.id.icon_tab_user);
        tabContainers = new FrameLayout[TAB_COUNT];
        tabContainers[TAB_CONTROLLER_INDEX] = (FrameLayout) findViewById(R.id.tab_controller_view);
        tabContainers[TAB_MITV_INDEX] = (FrameLayout) findViewById(R.id.tab_mitv_view);
        tabContainers[TAB_EPG_INDEX] = (FrameLayout) findViewById(R.id.tab_epg_view);
        tabContainers[TAB_STORE_INDEX] = (FrameLayout) findViewById(R.id.tab_store_view);
        tabContainers[TAB_USER_INDEX] = (FrameLayout) findViewById(R.id.tab_user_view);

        SharedPreferences sp = getSharedPreferences(
                PREF_MAIN_TAB, MODE_PRIVATE);
        shopLastClickTime = sp.getLong(PREF_SHOP_LAST_CLICK_TIME, 0);
        boolean showMitvTab = sp.getBoolean(
                PREF_SHOW_MITV_TAB, false) && (AppConfig.isMainlandChinaRegion() || AppConfig.isIndia());
        View storeTab = findViewById(R.id.tab_store);
        if (!AppConfig.isMainlandChinaRegion()) {
            storeTab.setVisibility(View.GONE);
        } else {
            storeTab.setVisibility(View.VISIBLE);
        }

        setMitvTabVisible(showMitvTab);

        createdTime = System.currentTimeMillis();

    }

    /**
     * Store tab visibility by region alone, the same rule onCreate applies.
     */
    private void updateStoreTabVisibility() {
        View storeTab = findViewById(R.id.tab_store);
        if (!AppConfig.isMainlandChinaRegion()) {
            storeTab.setVisibility(View.GONE);
        } else {
            storeTab.setVisibility(View.VISIBLE);
        }
    }
}
