/*
 * Base screen for an IR remote, which subclasses complete by supplying a layout, their views and a
 * database callback. onCreate reads the "id" extra, marks it as the active device and looks the
 * device up. onStart either fetches upgraded code through IRManager2, with the result landing in
 * applyUpgradeResult, or fires the callback at once. Counted button actions go out as a StatsEvent
 * on onStop. Pressing back on a type 107 device opens a rating popup, and its save or cancel
 * button runs finishShare, which records the rating, updates the device and finishes.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.ShareRCManager;
import com.xiaomi.mitv.phone.remotecontroller.event.StatsEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses implement the three abstract methods. onCreate calls createDatabaseCallback before
 * setContentView and initViews after initActionBar, so initViews can rely on the layout being
 * inflated.
 */
public abstract class BaseIRRCActivityV3 extends LoadingActivity {
    private static final String TAG = "BaseIRRCActivity";

    /**
     * onActivityResult checks for this code; an OK result coming back from settings clears
     * remoteDevice and closes this screen.
     */
    public static final int REQUEST_CODE_SETTINGS = 100;

    /**
     * Sent as the page name in the StatsEvent built in onStop, so it stays "unknown" unless a
     * subclass assigns it.
     */
    protected String pageName = "unknown";
    public com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice remoteDevice;
    /**
     * Created by showCommentPopup and reset to null by onCommentPopupDismiss whenever the popup
     * closes.
     */
    PopupWindow commentPopup;
    TextView goodButton, badButton;
    com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback databaseCallback;
    private TextView vendorTextView;
    /**
     * Makes openCount rise once per activity instance instead of on every onStart. onCreate sets
     * it, and onNewIntent does not reset it.
     */
    private boolean firstStart;

    /**
     * Keyed by view id, so binding the same id twice replaces the earlier binding.
     */
    protected Map<Integer, ButtonBinding> buttonBindings = new HashMap<>();
    /**
     * Per-action tallies since the last onStop, which dispatches them and then clears the map.
     */
    private Map<String, Integer> actionCounts = new HashMap<>();

    /**
     * Copied from the MatchRecord on each onStart.
     */
    private double latitude;
    private double longitude;

    /**
     * Called from onStart or applyUpgradeResult once the device's IR data is ready to use.
     */
    protected abstract com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback createDatabaseCallback();

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Send IR Code
     */
    protected void sendIrCode(IrKey key
    ) {
        // Hands the key to the app-wide IR controller returned by AppConfig.
        AppConfig.getIrController().sendCode(key
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstStart = true;

        databaseCallback = createDatabaseCallback();
        setContentView(getLayoutId());
        // A missing extra gives -1. If no device is found, onStart opens the main screen and
        // finishes.
        int id = this.getIntent().getIntExtra("id", -1);
        Log.e(TAG, "id: " + id);
        // onDestroy sets this back to -1.
        NetworkUtils2.setActiveDeviceId(this.getBaseContext(), id);

        remoteDevice = DeviceModelManager.getInstance().findDeviceById(id);

        initActionBar();
        initViews();
    }

    private void initActionBar() {
        // A tap on the action opens settings and a long press shows the code id toast. The long
        // press is attached only when the base action bar exists.
        setAction(R.string.my_setting, R.drawable.btn_more_v5, v -> openSettings());
        if (mBaseActionBar != null) {
            mBaseActionBar.setActionLongClick(v -> showCodeIdToast());
        }

        // Can be null if the layout has no such view, so every use checks for null first.
        vendorTextView = (TextView) findViewById(R.id.rc_support_vendor_textview);
    }

    private void setVendorTextColor(int colorResId) {
        if (vendorTextView != null) {
            vendorTextView.setTextColor(getResources().getColor(colorResId));
        }
    }

    /**
     * Registers the binding and disables the view when the device does not support its key.
     * remoteDevice must be non-null here.
     */
    private void bindButton(ButtonBinding buttonBinding) {
        buttonBindings.put(buttonBinding.viewId, buttonBinding);
        View button = findViewById(buttonBinding.viewId);
        if (button != null) {
            button.setEnabled(remoteDevice.supportsKey(buttonBinding.key));
        }
    }

    private void countAndSendKey(String action, IrKey irKeyFromDevice) {
        countAction(action);
        sendIrCode(irKeyFromDevice);
    }

    private void countAction(String action) {
        // Example: the first "power" press stores 1 and the second stores 2, so onStop reports
        // {power=2}.
        int cnt = actionCounts.containsKey(action) ? actionCounts.get(action) + 1 : 1;
        actionCounts.put(action, cnt);
    }

    public static final class ButtonBinding {
        public final int viewId;
        public final String key;

        public ButtonBinding(int viewId, String key) {
            this.viewId = viewId;
            this.key = key;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The show-when-locked flag is set or cleared on every start, so a changed setting takes
        // effect when the user returns.
        if (NetworkUtils2.shouldKeepScreenOn(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        if (remoteDevice != null) {

            setTitle(remoteDevice.name);

            if (remoteDevice.device instanceof MatchRecord) {
                MatchRecord matchRecord = (MatchRecord) remoteDevice.device;

                // When an upgrade is pending, a loading bar stays up until applyUpgradeResult
                // hides it and runs the callback. Otherwise the callback fires right away.
                if (matchRecord.isUpgrade()) {
                    showBottomLoading(R.string.upgrading);
                    IRManager2.sendRemoteCode(
                            matchRecord.getVendorId(), matchRecord.getType(), matchRecord.getBrandId(), matchRecord.getBrandName(),
                            matchRecord.getMatchId(),
                            (success, upgradedDevice) -> applyUpgradeResult(matchRecord, success, upgradedDevice));
                } else {
                    databaseCallback.onSuccess();
                }

                // openCount is raised on the first start only, so returning from another screen
                // does not count as another open.
                if (firstStart) {
                    firstStart = false;
                    remoteDevice.getRecord().openCount++;
                }

                int vendorId = matchRecord.getVendorId();

                latitude = matchRecord.getLatitude();
                longitude = matchRecord.getLongitude();
                new StringBuilder("onStart la: ").append(this.latitude).append(" ln: ").append(this.longitude);

                if (vendorTextView != null) {
                    // A positive resource id means the vendor is recognised; any other id hides
                    // the line.
                    int vendorNameResId = getVendorNameRes(vendorId);

                    if (vendorNameResId > 0) {
                        String vendorName = getResources().getString(R.string.vendor_calvirio);
                        new StringBuilder("support vendorId: ").append(vendorId).append(" vendor: ").append(vendorName);
                        // Built as the "by" string, then the vendor name, then the "technical
                        // support" string.
                        vendorTextView.setText(getResources().getString(R.string.by) + vendorName + getResources().getString(R.string.technical_support));
                    } else {
                        vendorTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // With no device there is nothing to control, so the main screen opens and this one
            // closes.
            UiUtils.startActivityForResult(-1, this, HoriWidgetMainActivityV2.class, null);
            finish();
        }


    }

    /**
     * Only VENDOR_ID_CALVIRIO has a name. Any other id returns -1, which hides the vendor line.
     */
    private static int getVendorNameRes(int vendorId) {
        int vendorNameResId = -1;

        switch (vendorId) {
            case VendorCommon.VENDOR_ID_CALVIRIO:
                vendorNameResId = R.string.vendor_calvirio;
                break;
        }

        return vendorNameResId;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Counts are dispatched only for MatchRecord devices, but they are cleared in every case
        // so the next session starts from zero.
        if (!actionCounts.isEmpty()) {
            DeviceType deviceType = remoteDevice.device;
            if (deviceType != null && deviceType instanceof MatchRecord) {
                MatchRecord matchRecord = (MatchRecord) deviceType;
                Analytics2.dispatch(
                        new StatsEvent(pageName, matchRecord.getMatchId(), actionCounts));
            }
            actionCounts.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the active device id set in onCreate or onNewIntent and stamps the record's time.
        NetworkUtils2.setActiveDeviceId(this.getBaseContext(), -1);

        if (remoteDevice != null) {
            remoteDevice.setRecordTime(System.currentTimeMillis());
        }
    }

    @Override
    protected boolean isTransparentActionBar() {
        return true;
    }

    /**
     * Both loading callbacks are left empty on purpose, so taps on the loading or failure views do
     * nothing.
     */
    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
    }

    private Set<Integer> getButtonIds() {
        return buttonBindings.keySet();
    }

    private int getRemoteId() {
        return remoteDevice.remoteId;
    }

    /*
    * 点击评论对话框的确定按钮执行的操作
    * */
    private void dismissAndSave() {
        // Dismissing triggers onCommentPopupDismiss, which nulls commentPopup. goodButton and
        // badButton stay set, so finishShare can still read their state.
        commentPopup.dismiss();
        finishShare(true);
    }

    /*
    * 点击评论对话框的取消按钮执行的操作
    * */
    private void dismissAndCancel() {
        commentPopup.dismiss();
        finishShare(false);
    }

    /*取消喜欢按钮的状态*/
    private void selectBad() {
        // The two buttons are mutually exclusive, so finishShare sees at most one of them
        // selected.
        goodButton.setSelected(false);
        badButton.setSelected(true);
    }

    /**
     * Ids with no binding are ignored.
     */
    private void sendBoundKey(int id) {
        ButtonBinding binding = buttonBindings.get(id);
        if (binding != null) {
            remoteDevice.sendKey(binding.key);
        }
    }

    private ButtonBinding getButtonBinding(int id) {
        return buttonBindings.get(id);
    }

    /*喜欢按钮的状态*/
    private void selectGood() {
        goodButton.setSelected(true);
        badButton.setSelected(false);
    }

    /**
     * On success with IR data, the new data is copied into the original record and the upgrade
     * flag is cleared. The cached AC manager, pattern, codes and cache reference are then dropped
     * so they are rebuilt from the new data. Every branch ends in databaseCallback.onSuccess, so
     * the screen proceeds even when the upgrade fails.
     */
    void applyUpgradeResult(com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord originalDevice,
                                    boolean success, final com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice upgradedDevice) {
        hideBottomLoading();
        if (success && upgradedDevice != null) {
            com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord device = (com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord)upgradedDevice.device;
            if (device.getIrData() != null) {
                originalDevice.setIrData(device.getIrData());
                originalDevice.setUpgrade(false);
                remoteDevice.remark = upgradedDevice.remark;
                remoteDevice.acManager = null;
                remoteDevice.irPattern = null;
                remoteDevice.irCodes = null;
                if (remoteDevice.device instanceof com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord) {
                    ((com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord)(remoteDevice.device)).irCacheRef = null;
                }
                databaseCallback.onSuccess();
            } else {
                databaseCallback.onSuccess();
            }
        } else {
            databaseCallback.onSuccess();
        }
    }

    // 显示提交评论对话框
    private void showCommentPopup() {
    	View contentView = View.inflate(this, R.layout.popup_comment_add_share, null); 
    	// Full-screen and focusable, so the popup takes key events, including back.
    	commentPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        commentPopup.setFocusable(true);
        commentPopup.setOnDismissListener(() -> onCommentPopupDismiss());
        contentView.findViewById(R.id.content).setOnKeyListener((v, keyCode, event) -> handlePopupKey(keyCode, event));
        goodButton = ((TextView) contentView.findViewById(R.id.comment_good));
        goodButton.setOnClickListener(v -> selectGood());
        badButton = ((TextView) contentView.findViewById(R.id.comment_bad));
        badButton.setOnClickListener(v -> selectBad());
        TextView cancelButton = ((TextView) contentView.findViewById(R.id.btn_left));
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(v -> dismissAndCancel());
        TextView saveButton = ((TextView) contentView.findViewById(R.id.btn_right));
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(v -> dismissAndSave());

        View parent = getWindow().getDecorView();
        // The popup is shown only while the decor view is on screen; otherwise it is built but
        // never displayed.
        if (parent != null && parent.isShown()) {
            commentPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void finishShare(boolean isSave) {
    	Intent intent;
    	// The option is 1 for good, 0 for bad and -1 for neither. With -1, no cloud comment is
    	// sent and no result is set.
    	int option = -1;

        if (goodButton.isSelected()) {
        	option = 1;
        } else if (badButton.isSelected()) {
        	option = 0;
        }
        
		if (option != -1) {
			MatchRecord device = (MatchRecord) remoteDevice.device;
			ShareRCManager shareRCManager = ShareRCManager.getInstance();
			long addTime = device.getAddTime();
			String source = device.getSource();
			// If the cloud share object is missing, the rating is only logged, but the result is
			// still set.
			if (shareRCManager.mShareRCInCloud != null) {
				shareRCManager.mShareRCInCloud.commentOne(addTime, source, option);
			} else {
				Log.e("ShareRCManager", "mShareRCInCloud is null");
			}
			// The result Intent carries the option as its action string, "1" or "0".
			intent = new Intent(String.valueOf(option));
			setResult(Activity.RESULT_OK, intent);
		}

		// The device is updated whether the user saved or cancelled. Only a save drops its
		// temporary (107) entry, retypes it to 101, marks it as shared and adds it.
		DeviceModelManager.getInstance().updateDevice(
				remoteDevice, false);

		if (isSave) {
			DeviceModelManager.getInstance().removeDeviceEntry(remoteDevice);
			remoteDevice.type = 101;
			if (remoteDevice.device != null
					&& remoteDevice.device instanceof MatchRecord) {
				((MatchRecord) remoteDevice.device).markFromShare();
			}
			DeviceModelManager.getInstance().addDevice(remoteDevice);	
		}

		// Runs on both save and cancel, so closing the popup with either button always ends the
		// screen.
		finish();
    }
    
    // 版本展示入口
	boolean showCodeIdToast() {
		// Returns true only when the toast was shown, which is the return value of the long click.
		if (remoteDevice != null && remoteDevice.device != null
				&& remoteDevice.device instanceof MatchRecord) {
			MatchRecord matchRecord = (MatchRecord) remoteDevice.device;
			Toast.makeText(this, "CODE ID : " + matchRecord.getMatchId(),
					Toast.LENGTH_LONG).show();

			return true;
		}

		return false;
	}

	private void openSettings() {
		Intent intent = new Intent(this, SettingsActivityV50.class);
		// Settings receives entry 1 and the device's remote id; an OK reply is handled in
		// onActivityResult.
		intent.putExtra("entry", 1);
		intent.putExtra("device_model_id",
				remoteDevice.remoteId);
		startActivityForResult(intent, REQUEST_CODE_SETTINGS);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result falls through to the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SETTINGS) {
            remoteDevice = null;
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 提交评论对话框弹出情况下 按返回键操作
    boolean handlePopupKey(int keyCode, KeyEvent event) {
        // Only the key-up of back is consumed. It closes the popup without calling finishShare, so
        // the activity stays open.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            commentPopup.dismiss();
            return true;
        }
        return false;
    }

    // 提交评论对话框关闭的操作
    void onCommentPopupDismiss() {
        commentPopup = null;
    }

    @Override
    public void onBackPressed() {
        // A type 107 device asks for a rating before leaving; all other devices get normal back
        // handling.
        if (remoteDevice != null
                && remoteDevice.type == 107) {
            showCommentPopup();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent lets later getIntent calls see the new extras. Views are not rebuilt here, and
        // the next onStart retitles the screen for the new device.
        setIntent(intent);
        int id = intent.getIntExtra("id", -1);
        NetworkUtils2.setActiveDeviceId(this.getBaseContext(), id);

        remoteDevice = DeviceModelManager.getInstance().findDeviceById(id);
    }

}
