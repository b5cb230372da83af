/*
 * Drives a touch-pad remote screen for a connected box: the constructor inflates one layout,
 * styles its key buttons, and wires the gesture pad and direction pad to the base class's key
 * handlers, while sendLocalKey turns Android key codes into infrared codes. Taking a screenshot
 * runs a chain of early-exit checks, hands the capture to ScreenShotUtils, and gets the outcome
 * back through onScreenshotResult, which posts toasts or a time popup to a Handler. The title text
 * is swapped directly or through a flip animation, and the flip's progress callback replaces the
 * text once it passes halfway. On each layout pass onGlobalLayout fits the direction pad into the
 * gap between two rows, scaling it down when it is too tall.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.activity.ScreenShotPictureActivity;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePad;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.flip.FlipAnimation;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.TextButtonWidget;
import com.xiaomi.mitv.phone.remotecontroller.event.StatEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrKeyCodes;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.milink.RemoteInputPopup;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MilinkActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.ScreenShotUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

/**
 * Registers itself as a global layout listener on the inflated root so that the direction pad is
 * re-fitted whenever the layout changes.
 */
public final class RemoteTouchpadMiBoxView extends RemoteControllerBase
		implements ViewTreeObserver.OnGlobalLayoutListener {
	private static final String TAG5 = "TouchpadMiBoxUIV3";
	private View placeholderView;
	private IrKeyCodes keyMapping;
	private ViewGroup rootLayout;
	private FrameLayout frameLayout;
	/**
	 * The last gap height the direction pad was fitted to. onGlobalLayout skips its work while the
	 * gap stays the same, and the starting value of 0 means the first nonzero gap always triggers
	 * a fit.
	 */
	private int gapHeight;
	/**
	 * These two flags remember the voice button's last requested state, so connectionListener can
	 * restore it after the connection drops.
	 */
	private boolean voiceButtonVisible = false;
	private boolean voiceEnabled = false;
	/**
	 * Checked first by takeScreenshot and startScreenshot. disableScreenshot clears it and greys
	 * out the button at the same time.
	 */
	public boolean screenshotEnabled = true;
	/**
	 * These are the flag values for updateTitle: ONE and TWO set the text at once, NONE runs the
	 * flip and sets titleUseDevice to true, and any other value, such as THREE, runs the flip and
	 * sets it to false.
	 */
	private static final int STATUS_NONE = 0;
	private static final int STATUS_ONE = 1;
	private static final int STATUS_TWO = 2;
	private static final int STATUS_THREE = 3;

	private boolean isTitleUseDevice() {
		return titleUseDevice;
	}

	public TextButtonWidget tvPowerButton;
	public TextButtonWidget muteButton;


	private LPImageView backButton;
	private TextButtonWidget powerButton;
	private TextButtonWidget menuButton;
	private TextButtonWidget homeButton;

	public TextButtonWidget applicationButton;

	public TextButtonWidget volumeIncButton;
	public TextButtonWidget volumeDecButton;

	public TextButtonWidget screenshotButton;
	public GesturePad gesturePad;
	public View directionPad;
	public TextButtonWidget voiceButton;

	private View titleView;
	TextView titleTextView;
	MilinkActivity milinkActivity;
	/**
	 * Set only on a successful capture and read by openScreenshotPicture, which does nothing while
	 * it is null.
	 */
	String screenshotPath = null;
	/**
	 * Built once on the first successful capture and then reused. showTimePopup reads it without a
	 * null check, so it must exist before that runnable runs.
	 */
	PopupWindow popupWindow;
	/**
	 * Holds the key sent as key-down when a gesture starts, so the matching key-up can be sent
	 * when the gesture ends. A value of -1 means no gesture is held.
	 */
	private int gestureKeyCode = -1;
	/**
	 * A Handler made with no arguments binds to the Looper of the constructing thread, so every
	 * posted popup and toast runnable runs on that thread.
	 */
	Handler uiHandler = new Handler();
	/**
	 * When connected is true, the voice, back and gesture-pad views are hidden. Otherwise back and
	 * the pad always return, but the voice button reappears only if it was last set visible. It is
	 * re-enabled only when voiceEnabled is true and is never disabled here.
	 */
	private RemoteInputPopup.StateListener connectionListener = new RemoteInputPopup.StateListener() {
		@Override
		public void onStateChanged(boolean connected) {
			if (connected) {
				voiceButton.setVisibility(View.INVISIBLE);
				backButton.setVisibility(View.INVISIBLE);
				gesturePad.setVisibility(View.INVISIBLE);
			} else {
				if (voiceButtonVisible) {
					voiceButton.setVisibility(View.VISIBLE);
				}
				if (voiceEnabled) {
					setVoiceEnabled(true);
				}
				backButton.setVisibility(View.VISIBLE);
				gesturePad.setVisibility(View.VISIBLE);

			}
		}
	};

	private ViewGroup getRootLayout() {
		return rootLayout;
	}

	/**
	 * The request code passed to requestPermissions. The permission result callback must compare
	 * against this value to resume the screenshot.
	 */
	public static final int SCREENSHOT_PERMISSION_REQUEST = 206;
	private String titleText;
	/**
	 * Set to true before each flip starts and cleared when onTitleFlipProgress swaps the text, so
	 * the text changes exactly once per animation.
	 */
	boolean titlePending = true;
	private Handler titleHandler = new Handler();
	/**
	 * Chosen by updateTitle from its flag. It decides whether setPlayInfoTitle sets the text
	 * directly and whether a capture on port 204 or 601 is refused.
	 */
	public boolean titleUseDevice = true;

	/**
	 * Private, so instances come from create. Java runs field initializers before this body, so
	 * dpadClickListener already exists when it is attached below.
	 */
	private RemoteTouchpadMiBoxView(MilinkActivity activity,
									IrKeyCodes keyCodes) {
		super(activity);
		milinkActivity = activity;
		keyMapping = keyCodes;
		rootLayout = (ViewGroup) LayoutInflater.from(activity).inflate(
				R.layout.activity_external_rc_gesture_mibox_rc_v3, null)
				.findViewById(R.id.rc_gesture_root);

		// The settings action opens SettingsActivityV50 through openSettings, because
		// TouchpadSettingsClickListener receives this view.
		milinkActivity.disableActionDivider();
		milinkActivity.setAction(-1, -1, TouchpadSettingsClickListener.create(this));
		// 获取TitleView
		titleView = milinkActivity.getTitleView();
		titleTextView = milinkActivity.getTitleView();
		// 获取power按钮view
		powerButton = (TextButtonWidget) rootLayout
				.findViewById(R.id.rc_mibox_v3_power_textbuttonwidget);
		powerButton.setIconResId(R.drawable.btn_ir_power_v52);
		powerButton.setText(R.string.power);
		powerButton
				.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
		((LPImageView) powerButton.getIconView()).setIrLongClickable(false);
		// 获取电视电源按钮view
		tvPowerButton = (TextButtonWidget) rootLayout.findViewById(R.id.rc_mibox_v3_tvpower_textbuttonwidget);
		tvPowerButton.setIconResId(R.drawable.btn_ir_tvpower_v52);
		tvPowerButton.setText(R.string.tv_power);
		tvPowerButton
				.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
		// The TV power key starts visible and mute starts GONE. GONE takes them out of the layout,
		// which changes the gap measured in onGlobalLayout.
		setTvPowerVisible(true);
		((LPImageView) tvPowerButton.getIconView())
				.setIrLongClickable(false);
		muteButton = (TextButtonWidget) rootLayout.findViewById(R.id.rc_mibox_v3_mute_textbuttonwidget);
		muteButton.setIconResId(R.drawable.btn_ir_mute_v52);
		muteButton.setText(R.string.mute);
		muteButton
				.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
		setMuteVisible(false);

		// 获取菜单按钮view
		menuButton = (TextButtonWidget) rootLayout
				.findViewById(R.id.rc_mibox_v3_menu_textbuttonwidget);
		menuButton.setIconResId(R.drawable.btn_ir_menu_v52);
		menuButton.setText(R.string.menu);
		menuButton.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);

		// 获取截屏按钮view
		screenshotButton = (TextButtonWidget) rootLayout.findViewById(R.id.rc_mibox_v3_screenshot_textbuttonwidget);
		screenshotButton.setIconResId(R.drawable.btn_screenshot_v5);
		screenshotButton.setText(R.string.screenshot);
		screenshotButton
				.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
		screenshotButton.setOnClickListener(TouchpadScreenshotClickListener.create(this));

		// 获取homeKey按钮view
		homeButton = (TextButtonWidget) rootLayout
				.findViewById(R.id.rc_mibox_v3_home_textbuttonwidget);
		homeButton.setIconResId(R.drawable.btn_ir_home_v52);
		homeButton.setText(R.string.home_zhuye);
		homeButton
				.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
		((LPImageView) homeButton.getIconView()).setIrLongClickable(false);

		volumeDecButton = (TextButtonWidget) rootLayout.findViewById(R.id.rc_mibox_v3_volume_dec_textbuttonwidget);
		volumeDecButton.setIconResId(R.drawable.btn_ic_volume_dec);
		volumeDecButton.setText(R.string.volume_dec);
		volumeDecButton.setIconContentDescription(activity.getString(R.string.match_tv_name_volume_dec));
		volumeDecButton.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);

		volumeIncButton = (TextButtonWidget) rootLayout.findViewById(R.id.rc_mibox_v3_volume_inc_textbuttonwidget);
		volumeIncButton.setIconResId(R.drawable.btn_ic_volumn_inc);
		volumeIncButton.setText(R.string.volume_inc);
		volumeIncButton.setIconContentDescription(activity.getString(R.string.match_tv_name_volume_inc));
		volumeIncButton.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);

		applicationButton = (TextButtonWidget) rootLayout.findViewById(R.id.rc_mibox_v3_application_textbuttonwidget);
		applicationButton.setIconResId(R.drawable.btn_ir_application_v52);
		applicationButton.setText(R.string.application);
		applicationButton.setTextAppearance(R.style.gesturepad_v2_textviewbutton_textstyle);
		// the keys' pictures (32 dp, shared with other screens) keep their size in a finger's 48 dp to tap
		int pad = activity.getResources().getDimensionPixelSize(R.dimen.margin_24);
		for (TextButtonWidget key : new TextButtonWidget[] {powerButton, tvPowerButton, muteButton, menuButton, screenshotButton, homeButton, volumeDecButton, volumeIncButton, applicationButton}) {
			key.getIconView().setPadding(pad, pad, pad, pad);
		}

		// 获取backkey按钮view
		backButton = (LPImageView) rootLayout
				.findViewById(R.id.rc_gesture_back_button);

		// 获取麦克风按钮view
		voiceButton = (TextButtonWidget) rootLayout.findViewById(R.id.rc_gesture_voice_button);

		// 获取手势view
		gesturePad = (GesturePad) rootLayout.findViewById(R.id.rc_gesture_gesturepad);

		gesturePad.setSlideLongPressInterval(50);
		gesturePad
				.setBackgroundResource(co.ralderia.sensy.R.color.transparent);
		// Fades the power, back, home and menu controls out while a finger slides on the pad and
		// back in when it lifts.
		gesturePad
				.setGesturePadListener(new GesturePad.SlideListener() {
					@Override
					public void onSlideStart() {
						setControlsAlpha(false);
					}

					@Override
					public void onSlideEnd() {
						setControlsAlpha(true);
					}
				});

		// A tap sends a full key press. A start sends only key-down and records the code, an end
		// sends the matching key-up, and a cancel sends nothing and leaves gestureKeyCode as it
		// is.
		gesturePad.setOnGestureEventListener(new GesturePad.GestureEventListener() {

			@Override
			public void onGestureTap(int keyCode) {
				handleKeyPress(keyCode);
			}

			@Override
			public void onGestureStart(int keyCode) {
				handleKeyDown(keyCode);

				gestureKeyCode = keyCode;
			}

			@Override
			public void onGestureEnd() {
				// The guard sends at most one key-up per start, because the code is reset to -1
				// right after it is used.
				if (gestureKeyCode != -1) {
					handleKeyUp(gestureKeyCode);
					gestureKeyCode = -1;
				}
			}

			@Override
			public void onGestureCancel() {

			}
		});

		// 获取方向键view
		directionPad = rootLayout.findViewById(R.id.rc_direction_pad);

		// 方向键点击事件处理
		rootLayout.findViewById(R.id.btn_dpad_up).setOnClickListener(dpadClickListener);
		rootLayout.findViewById(R.id.btn_dpad_down).setOnClickListener(dpadClickListener);
		rootLayout.findViewById(R.id.btn_dpad_left).setOnClickListener(dpadClickListener);
		rootLayout.findViewById(R.id.btn_dpad_right).setOnClickListener(dpadClickListener);
		rootLayout.findViewById(R.id.btn_ok).setOnClickListener(dpadClickListener);

		// onGlobalLayout is called on every layout pass of this tree, not only the first.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**
	 * Looks up each direction button by id at click time and compares it with the clicked view.
	 * The centre OK button maps to KEYCODE_ENTER, and a view that matches none of them sends
	 * nothing.
	 */
	private View.OnClickListener dpadClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.equals(rootLayout.findViewById(R.id.btn_dpad_up))) {
				handleKeyPress(KeyEvent.KEYCODE_DPAD_UP);
			} else if (v.equals(rootLayout.findViewById(R.id.btn_dpad_down))) {
				handleKeyPress(KeyEvent.KEYCODE_DPAD_DOWN);
			} else if (v.equals(rootLayout.findViewById(R.id.btn_dpad_left))) {
				handleKeyPress(KeyEvent.KEYCODE_DPAD_LEFT);
			} else if (v.equals(rootLayout.findViewById(R.id.btn_dpad_right))) {
				handleKeyPress(KeyEvent.KEYCODE_DPAD_RIGHT);
			} else if (v.equals(rootLayout.findViewById(R.id.btn_ok))) {
				handleKeyPress(KeyEvent.KEYCODE_ENTER);
			}
		}
	};

	public static RemoteTouchpadMiBoxView create(MilinkActivity activity,
												 IrKeyCodes keyCodes) {
		return new RemoteTouchpadMiBoxView(activity, keyCodes);
	}


	@Override
	public View getFooterView() {
		return rootLayout;
	}

	/**
	 * Returns the voice button. The base class's content-view slot gets that single button, not a
	 * panel.
	 */
	@Override
	public View getContentView() {
		return voiceButton;
	}

	/**
	 * Returns early without sending when the infrared controller is unavailable or no key mapping
	 * was given. Otherwise it picks the IrKey field for the Android code: for example,
	 * KEYCODE_VOLUME_UP sends volAddKey and KEYCODE_POWER sends powerSecondary. Codes outside the
	 * switch, and mapped fields that are null, send nothing.
	 */
	@Override
	protected void sendLocalKey(int key) {
		if (!AppConfig.getIrController().isAvailable() || keyMapping == null) {

			return;
		}
		IrKey irKey = null;
		switch (key) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				irKey = keyMapping.volAddKey;
				break;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				irKey = keyMapping.volSubKey;
				break;

			case KeyEvent.KEYCODE_DPAD_UP:
				irKey = keyMapping.upKey;
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				irKey = keyMapping.downKey;
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				irKey = keyMapping.leftKey;
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				irKey = keyMapping.rightKey;
				break;

			case KeyEvent.KEYCODE_ENTER:
				irKey = keyMapping.okKey;
				break;

			case KeyEvent.KEYCODE_BACK:
				irKey = keyMapping.backKey;
				break;

			case KeyEvent.KEYCODE_POWER:
				irKey = keyMapping.powerSecondary;
				break;

			case KeyEvent.KEYCODE_MENU:
				irKey = keyMapping.menuKey;
				break;

			case KeyEvent.KEYCODE_HOME:
				irKey = keyMapping.homeKey;
				break;
			default:
				break;
		}
		if (irKey != null) {
			AppConfig.getIrController().send(irKey);
		}
	}

	void openSettings() {
		UiUtils.startSettingsActivity(milinkActivity, SettingsActivityV50.ENTRY_FROM_MIRROR);
	}

	/**
	 * The checks run in a fixed order: feature flag, connected device, adb service type, then a
	 * device with no address, then the video case. Only the last two failure paths report a failed
	 * stat event.
	 */
	public void takeScreenshot() {
		if (!screenshotEnabled)
			return;
		if (milinkActivity.getConnectedDevice() == null) {
			return;
		}
		// the capture is saved to the public DCIM folder: asked first, taken once granted (MiWifiRCActivity.onRequestPermissionsResult)
		if (ContextCompat.checkSelfPermission(milinkActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// The request is asynchronous, so this call ends here without the in-progress toast. A
			// capture needs a later call after the permission is granted.
			ActivityCompat.requestPermissions(milinkActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SCREENSHOT_PERMISSION_REQUEST);
			return;
		}
		// A device with this exact service name gets a not-supported toast and no stat event.
		if (milinkActivity.getConnectedDevice().deviceName != null
				&& milinkActivity.getConnectedDevice().deviceName.equals("_adb._airkan.")) {
			// 是adb设备，不支持截屏
			Toast.makeText(milinkActivity,
					R.string.screenshot_not_support_adb_devices,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(milinkActivity, R.string.screenshoting, Toast.LENGTH_SHORT)
				.show();
		// address is the capture target passed to ScreenShotUtils.capture. The in-progress toast has
		// already been shown at this point, so the user sees it followed by the failure toast.
		if (milinkActivity.getConnectedDevice() == null || milinkActivity.getConnectedDevice().address == null) {
			Toast.makeText(milinkActivity, R.string.screenshot_failed_and_check_connection,
					Toast.LENGTH_SHORT).show();
			StatEvent event = new StatEvent();
			event.status = 1;
			Analytics2.dispatch(event);
			return;
		}
		// This refuses the capture only when the title is not showing the device and the device
		// reports port 204 or 601.
		if (!titleUseDevice
				&& (milinkActivity.getConnectedDevice().port == 204
				|| milinkActivity.getConnectedDevice().port == 601)) {
			Toast.makeText(milinkActivity, R.string.screenshot_not_support_video,
					Toast.LENGTH_SHORT).show();
			StatEvent event = new StatEvent();
			event.status = 1;
			Analytics2.dispatch(event);
			return;
		}
		// prepare runs before the vibration and the capture. The result comes back through
		// TouchpadScreenshotResultListener, which is given this view.
		ScreenShotUtils.prepare(milinkActivity);
		// 振动
		if (milinkActivity.rcController != null) {
			milinkActivity.rcController.setVibrateEnabled(NetworkUtils2.isVibrateEnabled(milinkActivity));
			milinkActivity.rcController.vibrate();
		}
		ScreenShotUtils.capture(milinkActivity, milinkActivity.getConnectedDevice().address,
				milinkActivity.getConnectedDevice(), new TouchpadScreenshotResultListener(this));
	}

	/**
	 * A result of 0 stores the path, builds the popup on first use, posts the time popup and
	 * reports a stat with status 0. A result of 10001 posts only the failed toast with no stat,
	 * and any other value posts the error toast with a status 1 stat.
	 */
	void onScreenshotResult(int result, String path) {
		if (result == 0) {
			// 通知弹出popup，截屏成功
			screenshotPath = path;
			if (popupWindow == null) {
				LayoutInflater inflater = LayoutInflater.from(milinkActivity);
				View view = inflater.inflate(
						R.layout.popup_tvscreenshot_info, null);
				view.setOnClickListener(TouchpadScreenshotPictureClickListener.create(this));
				// 获取TitileBar高度
				int _height = UiUtils.getStatusBarHeight()
						+ milinkActivity.getResources().getDimensionPixelSize(
						R.dimen.margin_15);
				// 设置TitileBar距离
				RelativeLayout mLinearLayout = (RelativeLayout) view
						.findViewById(R.id.screen_shot_group);
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mLinearLayout
						.getLayoutParams();
				// The margin is applied only if the group carries margin layout params. If they
				// are null, the content sits at its layout default.
				if (marginParams != null) {
					marginParams.setMargins(0, _height, 0, 0);
					mLinearLayout.setLayoutParams(marginParams);
				}
				// 弹出popup界面,填充父界面,获取焦点
				popupWindow = new PopupWindow(view,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				ColorDrawable dw = new ColorDrawable(0xf25b6274);
				popupWindow.setBackgroundDrawable(dw);
			}
			uiHandler.post(TouchpadTimePopupRunnable.create(this));
			StatEvent event = new StatEvent();
			event.status = 0;
			Analytics2.dispatch(event);
		} else if (result == 10001) {
			uiHandler.post(TouchpadScreenshotFailedToastRunnable.create(this));
		} else {
			uiHandler.post(TouchpadScreenshotErrorRunnable.create(this));
		}
	}

	/**
	 * Called as the flip advances. Progress 0.3 changes nothing, 0.6 sets the text and clears
	 * titlePending, and a later 0.9 finds the flag cleared and does nothing.
	 */
	void onTitleFlipProgress(String title, float progress) {
		// 翻转过半时替换标题文字
		if (titlePending && progress > 0.5F) {
			titleTextView.setText(title);
			titlePending = false;
		}
	}

	/**
	 * Passes the stored path as the "path" extra, then dismisses the popup if it is still showing,
	 * so returning from the picture does not show it again.
	 */
	void openScreenshotPicture() {
		if (screenshotPath == null)
			return;
		Intent mIntent = new Intent();
		mIntent.setClass(milinkActivity, ScreenShotPictureActivity.class);
		mIntent.putExtra("path", screenshotPath);
		milinkActivity.startActivity(mIntent);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Used for result 10001. Unlike showScreenshotError, it sends no stat event.
	 */
	void showScreenshotFailedToast() {
		Toast.makeText(milinkActivity, R.string.screenshot_failed, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 截图失败时上报统计信息
	 */
	void showScreenshotError() {
		Toast.makeText(milinkActivity, R.string.screenshot_failed, Toast.LENGTH_SHORT)
				.show();
		StatEvent event = new StatEvent();
		event.status = 1;
		Analytics2.dispatch(event);
	}

	/**
	 * The connection state is read now and packed into the runnable, so a change before the
	 * runnable runs is not seen.
	 */
	@Override
	public void setTitle(String title) {
		titleText = title;
		boolean isCon = milinkActivity.isConnected();
		titleHandler.post(TouchpadPlayInfoTitleRunnable.create(this, isCon, title));
	}

	/**
	 * The gap runs from line2's bottom to the bottom button group's top, or to the progress-bar
	 * group's top when that group is visible. Scaling pivots on the view's centre, so a shrunk pad
	 * is shifted up by half the height it lost. Example: measured height 600 and gap 450 give
	 * scale 0.75 and a shift of 75, so Y is line2Bottom minus 75 and the visible pad spans
	 * line2Bottom to line2Bottom plus 450. A gap of 800 keeps scale 1 and sets Y to line2Bottom
	 * plus 100. Any exception, such as a view that is not found, is swallowed.
	 */
	@Override
	public void onGlobalLayout() {
		try {
			Rect outRect = new Rect();
			rootLayout.getGlobalVisibleRect(outRect);

			View dpadGroup = rootLayout.findViewById(R.id.dpad_group);
			int line2Bottom = rootLayout.findViewById(com.xiaomi.mishopsdk.R.id.line2).getBottom();
			int bottomBtnTop = rootLayout.findViewById(R.id.bottom_btn_group).getTop();
			bottomBtnTop = rootLayout.findViewById(R.id.video_playing_progressbar_group).getVisibility() == View.VISIBLE ?
					rootLayout.findViewById(R.id.video_playing_progressbar_group).getTop() : bottomBtnTop;
			int height = bottomBtnTop - line2Bottom;
			float scale = 1;
			if (gapHeight != height) {
				gapHeight = height;
				if (height < dpadGroup.getMeasuredHeight()) {
					scale = height / (float) dpadGroup.getMeasuredHeight();
					float top = scale * dpadGroup.getMeasuredHeight();
					int gap = (int) ((dpadGroup.getMeasuredHeight() - top) / 2);
					dpadGroup.setY(line2Bottom - gap);
				} else {
					dpadGroup.setY((height - dpadGroup.getMeasuredHeight()) / 2 + line2Bottom);
				}
				dpadGroup.setScaleX(scale);
				dpadGroup.setScaleY(scale);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * INVISIBLE keeps the button's space in the layout, so hiding it does not move the other keys.
	 * The flag is stored so connectionListener can restore the button.
	 */
	private void setVoiceButtonVisible(boolean visible) {
		voiceButtonVisible = visible;
		if (visible) {
			voiceButton.setVisibility(View.VISIBLE);
		} else {
			voiceButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The stored flag lets connectionListener re-enable the button after a disconnect. The
	 * button's clickable and enabled states are set together.
	 */
	public void setVoiceEnabled(boolean enabled) {
		voiceEnabled = enabled;
		voiceButton.setClickable(enabled);
		voiceButton.setEnabled(enabled);
	}

	@Override
	public View getCloseButton() {
		return backButton;
	}

	/**
	 * GONE frees the button's space, which triggers a layout pass and can refit the direction pad.
	 */
	public void setTvPowerVisible(boolean visible) {
		if (visible) {
			tvPowerButton.setVisibility(View.VISIBLE);
		} else {
			tvPowerButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the home key button, not the back arrow. Callers of this override act on homeButton.
	 */
	@Override
	public View getBackButton() {
		return homeButton;
	}

	public void setMuteVisible(boolean visible) {
		if (visible) {
			muteButton.setVisibility(View.VISIBLE);
		} else {
			muteButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the power key button. getKeyPanel below returns the menu key button.
	 */
	@Override
	public View getMenuButton() {
		return powerButton;
	}

	@Override
	public View getKeyPanel() {
		return menuButton;
	}

	public void setMuteIcon(int resId) {
		muteButton.setIconResId(resId);
	}

	/**
	 * This screen has no number panel, so the result is always null.
	 */
	@Override
	public View getNumPanel() {
		return null;
	}

	public void setMuteText(int resId) {
		muteButton.setText(resId);
	}

	@Override
	public FrameLayout getFrameLayout() {
		return frameLayout;
	}

	@Override
	public View getHeaderView() {
		return titleView;
	}

	@Override
	public void onShown() {
	}

	@Override
	public RemoteInputPopup.StateListener getConnection() {
		return connectionListener;
	}

	public void onHide() {
	}

	@Override
	public void refresh() {
	}

	/**
	 * Runs the same checks and capture as takeScreenshot, except the storage permission check, so
	 * the capture can start without asking for it.
	 */
	private void startScreenshot() {
		if (!screenshotEnabled)
			return;
		if (milinkActivity.getConnectedDevice() == null) {
			return;
		}
		if (milinkActivity.getConnectedDevice().deviceName != null
				&& milinkActivity.getConnectedDevice().deviceName.equals("_adb._airkan.")) {
			// 是adb设备，不支持截屏
			Toast.makeText(milinkActivity,
					R.string.screenshot_not_support_adb_devices,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(milinkActivity, R.string.screenshoting, Toast.LENGTH_SHORT)
				.show();
		if (milinkActivity.getConnectedDevice() == null || milinkActivity.getConnectedDevice().address == null) {
			Toast.makeText(milinkActivity, R.string.screenshot_failed_and_check_connection,
					Toast.LENGTH_SHORT).show();
			StatEvent event = new StatEvent();
			event.status = 1;
			Analytics2.dispatch(event);
			return;
		}
		if (!titleUseDevice
				&& (milinkActivity.getConnectedDevice().port == 204
				|| milinkActivity.getConnectedDevice().port == 601)) {
			Toast.makeText(milinkActivity, R.string.screenshot_not_support_video,
					Toast.LENGTH_SHORT).show();
			StatEvent event = new StatEvent();
			event.status = 1;
			Analytics2.dispatch(event);
			return;
		}
		ScreenShotUtils.prepare(milinkActivity);
		// 振动
		if (milinkActivity.rcController != null) {
			milinkActivity.rcController.setVibrateEnabled(NetworkUtils2.isVibrateEnabled(milinkActivity));
			milinkActivity.rcController.vibrate();
		}
		ScreenShotUtils.capture(milinkActivity, milinkActivity.getConnectedDevice().address,
				milinkActivity.getConnectedDevice(), new TouchpadScreenshotResultListener(this));
	}

	/**
	 * Reads the current vibrate preference into the controller before vibrating, so a change in
	 * settings takes effect on the next vibration.
	 */
	private void vibrateDevice() {
		if (milinkActivity.rcController != null) {
			milinkActivity.rcController.setVibrateEnabled(NetworkUtils2.isVibrateEnabled(milinkActivity));
			milinkActivity.rcController.vibrate();
		}
	}

	/**
	 * Builds the same popup as the success branch of onScreenshotResult, and only when none exists
	 * yet.
	 */
	private void initPopupWindow() {
		if (popupWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(milinkActivity);
			View view = inflater.inflate(R.layout.popup_tvscreenshot_info,
					null);
			view.setOnClickListener(TouchpadScreenshotPictureClickListener.create(this));
			// 获取TitileBar高度
			int _height = UiUtils.getStatusBarHeight()
					+ milinkActivity.getResources().getDimensionPixelSize(
					R.dimen.margin_15);
			// 设置TitileBar距离
			RelativeLayout mLinearLayout = (RelativeLayout) view
					.findViewById(R.id.screen_shot_group);
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mLinearLayout
					.getLayoutParams();
			if (marginParams != null) {
				marginParams.setMargins(0, _height, 0, 0);
				mLinearLayout.setLayoutParams(marginParams);
			}
			// 弹出popup界面,填充父界面,获取焦点
			popupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			ColorDrawable dw = new ColorDrawable(0xf25b6274);
			popupWindow.setBackgroundDrawable(dw);
		}
	}

	private void postShowTimePopup() {

		uiHandler.post(TouchpadTimePopupRunnable.create(this));
	}

	/**
	 * Clears the flag and disables the button together, so the two screenshot methods and the
	 * button stay in step.
	 */
	private void disableScreenshot() {
		screenshotEnabled = false;
		screenshotButton.setEnabled(false);
	}

	private View getTvPowerButton() {
		return tvPowerButton;
	}

	private View getMuteButton() {
		return muteButton;
	}

	private View getVolumeIncButton() {
		return volumeIncButton;
	}

	private View getVolumeDecButton() {
		return volumeDecButton;
	}

	private View getApplicationButton() {
		return applicationButton;
	}

	private View getScreenshotButton() {
		return screenshotButton;
	}

	private View getGesturePad() {
		return gesturePad;
	}

	private View getDirectionPad() {
		return directionPad;
	}

	/**
	 * The popup must already exist. Hours above 12 get the afternoon prefix and lose 12, and the
	 * rest get the morning prefix. For example, 14:05 shows 2:05 with the afternoon prefix, 12:30
	 * stays 12:30 with the morning prefix, and 0:07 shows 0:07. Minutes below 10 get a leading
	 * zero. The popup is not shown if the activity is finishing.
	 */
	void showTimePopup() {
		Time time = new Time();
		time.setToNow();
		int min = time.minute;
		int hour = time.hour;
		TextView tv = (TextView) popupWindow.getContentView().findViewById(
				R.id.title_time_text);
		String timeText = null;
		if (hour > 12) {
			timeText = "下午";
			hour = hour - 12;
		} else {
			timeText = "上午";
		}
		if (min < 10) {
			timeText = timeText + hour + ":" + "0" + min;
		} else {
			timeText = timeText + hour + ":" + min;
		}
		tv.setText(timeText);
		if (!milinkActivity.isFinishing()) {
			popupWindow.showAtLocation(milinkActivity.getWindow().getDecorView(),
					Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	private void postTitle(String title, boolean iscon) {

		titleHandler.post(TouchpadPlayInfoTitleRunnable.create(this, iscon, title));
	}

	/**
	 * clearAnimation stops any running flip before the new title is applied. FlipAnimation turns
	 * about the view's centre, and fillAfter keeps its final state once it ends. The listener is
	 * given the new title so onTitleFlipProgress can swap it in halfway.
	 */
	private void updateTitle(String title, int flag) {
		titleTextView.clearAnimation();
		if (flag == STATUS_TWO || flag == STATUS_ONE) {
			titleTextView.setText(title);
		} else {
			if (flag == STATUS_NONE) {
				titleUseDevice = true;
			} else {
				titleUseDevice = false;
			}
			float centerX = titleTextView.getWidth() / 2.0f;
			float centerY = titleTextView.getHeight() / 2.0f;
			FlipAnimation rotation = new FlipAnimation(centerX, centerY);
			titlePending = true;
			rotation.setListener(new TouchpadTitleFlipListener(this, title));
			rotation.setFillAfter(true);
			titleTextView.startAnimation(rotation);

		}
	}

	/**
	 * Both connection branches choose the same status, so the result depends only on
	 * titleUseDevice. When it is false, the NONE flip sets it to true, so the next call sets the
	 * text directly with TWO.
	 */
	void setPlayInfoTitle(boolean isConnect, String title) {
		if (isConnect) {
			if (titleUseDevice) {
				updateTitle(title, STATUS_TWO);
			} else {
				// 播放视频，连接成功，切换投屏视频平台标记，更新标题
				updateTitle(title, STATUS_NONE);
			}
		} else {
			if (titleUseDevice) {
				updateTitle(title, STATUS_TWO);
			} else {
				// 播放视频，连接失败，切换投屏视频平台标记，更新标题
				updateTitle(title, STATUS_NONE);
			}

		}
	}

	/**
	 * Each animator has only an end value, so it animates from the view's current alpha. Played
	 * together with the default duration, repeated start and end calls fade from wherever the last
	 * fade left off.
	 */
	private void setControlsAlpha(boolean appear) {
		float value = 1.0f;
		if (appear) {
			value = 1.0f;
		} else {
			value = 0.0f;
		}
		ObjectAnimator powerALPHA = null;
		ObjectAnimator closeALPHA = null;
		ObjectAnimator homeALPHA = null;
		ObjectAnimator menuALPHA = null;
		powerALPHA = ObjectAnimator.ofFloat(powerButton, "alpha", value);
		closeALPHA = ObjectAnimator.ofFloat(backButton, "alpha", value);
		homeALPHA = ObjectAnimator.ofFloat(homeButton, "alpha", value);
		menuALPHA = ObjectAnimator.ofFloat(menuButton, "alpha", value);
		AnimatorSet btnSet = new AnimatorSet();
		btnSet.playTogether(powerALPHA,closeALPHA,homeALPHA,menuALPHA);
		btnSet.start();
	}
}
