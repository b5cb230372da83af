/*
 * Drives an infrared air-conditioner remote screen. A KKACManagerV2 model holds the AC state, and
 * each button press changes that model, refreshes the controls, display panel and ad area, then
 * sends the model's current pattern through the app's IR controller. Setup waits for the base
 * class's database callback, which binds the manager, the remote's pattern data and the saved wind
 * direction. The state is written back into the device record on every stop. Two full-screen
 * popups handle the timer and the extra keys, and a weather strip and a region- and Wi-Fi-gated ad
 * share the screen.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.hzy.tvmao.KKACManagerV2;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.seldeno.app.data.Session.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdDataLoader;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdUtils;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DisplaySettings;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.event.AppLaunchEvent;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.AcRemote;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyLabelUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.LoadRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ACRCActivityKKV52 extends LightBaseIRRCActivityV3 implements View.OnClickListener {

  private static final String TAG = "ACRCActivityKK";
  private View heatUpButton;
  private View heatDownButton;
  private View windSpeedButton;
  private View windDirectButton;
  private View sweepWindButton;
  private View timerButton;
  private View sleepButton;
  private View extraButton;

  /**
   * Kept so the previous mode toast can be cancelled before a new one is shown, instead of letting
   * toasts queue up.
   */
  private Toast toast;

  private KKACDisplayPanel displayPanel;

  private TextView powerText;

  // 这个是AC的模型
  private KKACManagerV2 acManager;

  private ExtraKeyPopup extraKeyPopup;

  private TimerPopup timerPopup;
  private ImageView adImage;
  private View adGroup;
  private View adSubtitleGroup;
  private ImageView adCornerTop;
  private ImageView adCornerBottom;
  private TextView adSubtitle;
  private TextView adDetail;
  private ImageView adCloseButton;
  View weatherView;
  TextView weatherTemp;
  TextView pm25;
  TextView humidity;
  private TextView tempTitle;
  private TextView pm25Title;
  private TextView humidityTitle;
  /**
   * Shadows the base class's remoteDevice and holds its irPattern; sendIrPattern reads its
   * frequency and does nothing while this is still null.
   */
  private AcRemote remoteDevice;

  /**
   * Success and failure both run setupExtraKeys, so the panel is bound even when the database load
   * fails; createDatabaseCallback hands this same instance to the base class.
   */
  private DatabaseCallback dataListener = new DatabaseCallback() {

    @Override
    public final void onSuccess() {
      setupExtraKeys();
    }

    @Override
    public final void onFailure() {
      setupExtraKeys();
    }
  };
  /**
   * Starts empty so the adapter count and the extra button check in refreshControls work before
   * setup replaces it.
   */
  private ArrayList<Event> expandKeys = new ArrayList<Event>();

  /**
   * Binds the model to the views once the record is available; if the manager or the IR pattern is
   * missing it returns early and leaves the panel unbound.
   */
  private void setupExtraKeys() {
    acManager = super.remoteDevice.getAcManager();
    if (acManager == null) {
      return;
    }
    remoteDevice = super.remoteDevice.irPattern;
    if (remoteDevice == null) {
      return;
    }
    // The extra keys are derived from the remote's fid entries, so the grid lists only what this
    // remote's pattern supports.
    expandKeys = acManager.getExpandKeys((ArrayList) remoteDevice.fidEntries);
    // update extra key titles
    extraKeyPopup.setAdapter2(new ExtraKeyAdapter());

    // The record's position field holds the wind direction index saved by saveAcState; -1 means
    // none was saved, and the manager's current up/down direction is used instead.
    int windDirection = ((DisplaySettings) super.remoteDevice.getRecord()).position;
    // The panel reads its values from the manager, so the manager has to be set before refresh is
    // called.
    displayPanel.manager = acManager;
    if (windDirection == -1) {
      displayPanel.windDirectionIndex = displayPanel.manager.getCurUDDirect();
    } else {
      displayPanel.windDirectionIndex = windDirection;
    }
    displayPanel.refresh();
    displayPanel.refresh();
    // The early returns above guarantee a non-null acManager, which refreshControls dereferences
    // without a check.
    refreshControls();
  }

  /**
   * Changes nothing when success is false, so the strip keeps its earlier state. A negative PM2.5
   * value hides both the given title and the value with INVISIBLE, which keeps their layout space;
   * for example, -1 is still written as text "-1" but is not shown.
   */
  void updateWeather(TextView pmTitle, Boolean success, int temperature, int humidityValue,
      int pm25Value) {
    if (success) {
      weatherTemp.setText(getString(R.string.temprature_frame, Integer.valueOf(temperature)));
      pm25.setText(String.valueOf(pm25Value));
      pmTitle.setVisibility(pm25Value < 0 ? View.INVISIBLE : View.VISIBLE);
      pm25.setVisibility(pm25Value >= 0 ? View.VISIBLE : View.INVISIBLE);
      humidity.setText(getString(R.string.humidity_frame, Integer.valueOf(humidityValue)));
      weatherView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Marks the ad as pending so that the first successful image load tracks exactly one VIEW event,
   * then redraws the ad area with the new info.
   */
  void onAdLoaded(AdInfo info) {
    adInfo = info;
    adPending = true;
    refreshAd();
  }

  @Override
  protected final int getLayoutId() {
    return R.layout.activity_kk_ac_v52;
  }

  @Override
  protected final void initViews() {
    // Calls the base class first so its views exist before this layout's views are looked up.
    super.initViews();
    adImage = (ImageView) findViewById(R.id.adv_image);
    adGroup = findViewById(R.id.adv_group);
    adSubtitleGroup = findViewById(R.id.adv_subtitle_group);
    adSubtitle = (TextView) findViewById(R.id.adv_subtitle);
    adCornerBottom = (ImageView) findViewById(R.id.adv_corner_bottom);
    adCornerTop = (ImageView) findViewById(R.id.adv_corner_top);
    adDetail = (TextView) findViewById(R.id.adv_detail);
    adCloseButton = (ImageView) findViewById(R.id.adv_close_btn);

    displayPanel = (KKACDisplayPanel) findViewById(R.id.ac_display_panel);

    powerText = (TextView) findViewById(R.id.ac_command_power);
    heatUpButton = findViewById(R.id.ac_command_heat_up);
    heatDownButton = findViewById(R.id.ac_command_heat_down);
    windSpeedButton = findViewById(R.id.ac_command_wind_speed);
    windDirectButton = findViewById(R.id.ac_command_wind_direct);
    sweepWindButton = findViewById(R.id.ac_command_sweep_wind);
    timerButton = findViewById(R.id.ac_command_timer);
    sleepButton = findViewById(R.id.ac_command_sleep);
    extraButton = findViewById(R.id.ac_command_extra);

    // Both popups inflate their own layouts here, once per activity, and are reused for every
    // show.
    timerPopup = new TimerPopup(this);
    extraKeyPopup = new ExtraKeyPopup(this);

    weatherView = findViewById(R.id.weather_view);
    weatherTemp = (TextView) findViewById(R.id.weather_temp);
    pm25 = (TextView) findViewById(R.id.pm_2_5);
    humidity = (TextView) findViewById(R.id.humidity);
    tempTitle = (TextView) findViewById(R.id.temp_title);
    pm25Title = (TextView) findViewById(R.id.pm_25_title);
    humidityTitle = (TextView) findViewById(R.id.humidity_title);
    TextView gotoWeather = (TextView) findViewById(R.id.pm_25_title);
    // Weather is requested once per view setup; the listener gets this activity and the
    // pm_25_title view, which updateWeather receives as its title.
    LocationHelper.getInstance().requestWeather(new ACRCStatusListener(this, gotoWeather));
    weatherView.setOnClickListener(
        new ACRCWeatherClickRelay(this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every start, so returning to the screen re-checks region, network and the slot's
    // recent-show rule.
    loadAd();
    Analytics2.resetStats();
    Analytics2.trackPageView("AC_panel");
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Persists on every stop, so the state survives leaving the screen, not just destroying it.
    saveAcState();
  }

  /**
   * Skips saving until both the record and the manager exist. The serialized state goes into title
   * only for devices that are not stateless, and it falls back to an empty string if serialization
   * throws. Power (enabled is true when the state is 1), model type, temperature and the panel's
   * wind direction go into enabled, priority, textSize and position, and then the device is
   * updated.
   */
  private void saveAcState() {
    if (super.remoteDevice != null && acManager != null) {
      DisplaySettings status = (DisplaySettings) super.remoteDevice.getRecord();
      if (!((MatchRecord) super.remoteDevice.device).isStateless()) {
        String state = "";
        try {
          state = acManager.getACStateV2InString();
        } catch (Throwable e) {
          e.printStackTrace();
        }
        status.title = state;
      }
      status.enabled = acManager.getPowerState() == 1;
      status.priority = acManager.getCurModelType();
      status.textSize = acManager.getCurTemp();
      status.position = displayPanel.getwindDirection();
      DeviceModelManager.getInstance().updateDevice(super.remoteDevice, false);
    }
  }

  /**
   * Each back press closes one popup, the timer popup first; the activity only closes when neither
   * popup is showing.
   */
  @Override
  public void onBackPressed() {
    if (timerPopup != null && timerPopup.isShowing()) {
      timerPopup.dismiss();
    } else if (extraKeyPopup != null && extraKeyPopup.isShowing()) {
      extraKeyPopup.dismiss();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Needs a bound acManager. For any key other than power, timer or extra, a power state of 1
   * makes changePowerState run first, before the key's own change. Timer and extra only toggle
   * popups and return early, so they skip the shared refresh and IR send at the end.
   */
  @Override
  public void onClick(View v) {
    int powerState = acManager.getPowerState();
    if (v.getId() != R.id.ac_command_power && v.getId() != R.id.ac_command_timer
        && v.getId() != R.id.ac_command_extra && powerState == 1) {
      acManager.changePowerState();
    }
    switch (v.getId()) {
      case R.id.ac_command_power:
        acManager.changePowerState();
        break;
      case R.id.ac_command_model:
        acManager.changeACModel();
        break;
      case R.id.ac_command_wind_speed:
        acManager.changeWindSpeed();
        break;
      case R.id.ac_command_wind_direct:
        acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_FIX);
        // The panel's index advances by one for each fixed-direction press; any wrap-around is
        // left to the panel.
        displayPanel.windDirectionIndex++;
        break;
      case R.id.ac_command_sweep_wind:
        acManager.changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING);
        break;
      case R.id.ac_command_heat_down:
        acManager.decreaseTmp();
        break;
      case R.id.ac_command_heat_up:
        acManager.increaseTmp();
        break;
      case R.id.ac_command_timer:
        toggleTimerPopup();
        return;
      case R.id.ac_command_sleep:
        // Passing -1 as the key id makes showModeToast always show the generic "cannot be used in
        // current mode" text instead of listing modes.
        if (!acManager.isExpandCanUse(22)) {
          showModeToast(getResources().getString(R.string.sleep), -1);
          return;
        }
        acManager.changeExpandKeyState(22);
        break;
      case R.id.ac_command_extra:
        toggleExtraPopup();
        return;
      default:
        break;
    }
    // Shared tail: controls and panel reflect the new state, the ad is re-gated because power may
    // have changed, and then the pattern for that state is sent.
    refreshControls();
    displayPanel.refresh();
    refreshAd();
    sendIrPattern();
  }

  /**
   * Null until the ad loader delivers; onAdLoaded replaces it.
   */
  AdInfo adInfo;

  /**
   * Set by onAdLoaded and cleared by the image callback, so one VIEW event is tracked per loaded
   * ad.
   */
  boolean adPending = false;

  /**
   * Ads load only in the mainland China region on Wi-Fi. When isNotRecentlyShown reports
   * false for the slot, the group is hidden and nothing is fetched.
   */
  private void loadAd() {
    if (!AppConfig.isMainlandChinaRegion() || NetworkUtils2
        .getNetworkType(getBaseContext()) != ConnectivityManager.TYPE_WIFI) {
      return;
    }
    if (!AdUtils.getInstance().isNotRecentlyShown("1.1.f.4")) {
      adGroup.setVisibility(View.GONE);
    } else {
      AdDataLoader
          .loadAdInfo("acrc", true,
              new ACRCAdListener(this));
    }
  }

  /**
   * Lists the modes in which an extra key works. For example, supported models [0, 4] build
   * "cold/dry/", and the text up to the last slash gives "cold/dry". Values other than 0 to 4 add
   * nothing. A null or empty list, or a negative key id, uses the generic message.
   */
  private void showModeToast(String key, int keyId) {
    List<Integer> useableSL = acManager.getExpandKeySupportModel(keyId);
    String toastStr = "";
    if (useableSL == null || useableSL.size() == 0 || keyId < 0) {
      toastStr = getString(R.string.cannot_be_used_in_current_mode, key);
    } else {
      StringBuffer modeStr = new StringBuffer();
      for (Integer u : useableSL) {
        if (u == 0) {
          modeStr.append(getString(R.string.ac_mode_cold)).append("/");
        } else if (u == 1) {
          modeStr.append(getString(R.string.ac_mode_hot)).append("/");
        } else if (u == 2) {
          modeStr.append(getString(R.string.ac_mode_auto)).append("/");
        } else if (u == 3) {
          modeStr.append(getString(R.string.ac_mode_fan)).append("/");
        } else if (u == 4) {
          modeStr.append(getString(R.string.ac_mode_dry)).append("/");
        }
      }
      toastStr = getString(R.string.to_be_used_in_these_modes, key,
          modeStr.substring(0, modeStr.lastIndexOf("/")));
    }
    // Cancels the toast on screen so rapid taps replace the message instead of stacking.
    if (toast != null) {
      toast.cancel();
    }
    toast = Toast.makeText(this, toastStr, Toast.LENGTH_SHORT);
    toast.show();
  }

  /**
   * Derives each button's enabled state from the manager's capabilities for the current mode. It
   * must run after any state change, because mode and power change what is allowed.
   */
  private void refreshControls() {
    if (acManager.getPowerState() == 1) {
      powerText.setText(R.string.ac_power_on);
    } else {
      powerText.setText(R.string.ac_power_off);
    }

    if (acManager.isTempCanControl()) {
      heatUpButton.setEnabled(true);
      heatDownButton.setEnabled(true);
    } else {
      heatUpButton.setEnabled(false);
      heatDownButton.setEnabled(false);
    }

    new StringBuilder("isTimeingCanUse = ").append(acManager.isTimeingCanUse());
    if (acManager.isTimeingCanUse()) {
      timerButton.setEnabled(true);
    } else {
      timerButton.setEnabled(false);
    }
    if (acManager.isExpandCanUse(22)) {
      sleepButton.setEnabled(true);
    } else {
      sleepButton.setEnabled(false);
    }
    // The extra button is enabled only when setupExtraKeys found at least one expand key.
    if (expandKeys != null && expandKeys.size() > 0) {
      extraButton.setEnabled(true);
    } else {
      extraButton.setEnabled(false);
    }
    if (acManager.isWindSpeedCanControl()) {
      windSpeedButton.setEnabled(true);
    } else {
      windSpeedButton.setEnabled(false);
    }
    // Only-swing disables both direction buttons, only-fix enables only the fixed-direction
    // button, and any other type enables both.
    ACStateV2.UDWindDirectType type = acManager.getCurUDDirectType();
    if (type == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_SWING) {
      windDirectButton.setEnabled(false);
      sweepWindButton.setEnabled(false);
    } else if (type == ACStateV2.UDWindDirectType.UDDIRECT_ONLY_FIX) {
      windDirectButton.setEnabled(true);
      sweepWindButton.setEnabled(false);
    } else {
      windDirectButton.setEnabled(true);
      sweepWindButton.setEnabled(true);
    }
  }

  /**
   * Checks region and Wi-Fi, then the slot's recent-show rule, then power; the first failing check
   * hides the group with INVISIBLE, greys the header and stops. Without an image URL only the
   * image is hidden, and the group's visibility is left as it was.
   */
  final void refreshAd() {
    if (!AppConfig.isMainlandChinaRegion() || NetworkUtils2
        .getNetworkType(getBaseContext()) != ConnectivityManager.TYPE_WIFI) {
      adGroup.setVisibility(View.INVISIBLE);
      applyGreyTheme();
      return;
    }
    boolean shouldshow = AdUtils.getInstance().isNotRecentlyShown("1.1.f.4");
    if (!shouldshow) {
      adGroup.setVisibility(View.INVISIBLE);
      applyGreyTheme();
      return;
    }
    if (acManager == null || acManager.getPowerState() == 0) {
      adGroup.setVisibility(View.INVISIBLE);
      applyGreyTheme();
      return;
    }
    if (adInfo == null || adInfo.getImageUrl() == null) {
      adImage.setVisibility(View.INVISIBLE);
      applyGreyTheme();
    } else {
      // The detail link is wired only when there is a subtitle to show it under.
      if (adInfo.getSubTitle() != null && adInfo.getSubTitle().length() > 0) {
        adSubtitle.setText(adInfo.getSubTitle());
        adSubtitleGroup.setVisibility(View.VISIBLE);

        adDetail.setOnClickListener(
            new ACRCAdDetailClickListener(this));
      } else {
        adSubtitleGroup.setVisibility(View.INVISIBLE);
      }
      if (adInfo.getCornerBottom() != null && adInfo.getCornerBottom().length() > 0) {
        ImageLoader.request(getBaseContext()).load(adInfo.getCornerBottom())
            .into(adCornerBottom);
        adCornerBottom.setVisibility(View.VISIBLE);
      } else {
        adCornerBottom.setVisibility(View.INVISIBLE);
      }
      // The close button is hidden by default. It appears only when there is no top corner image
      // and the target is an Intenter whose closeable flag is 1.
      adCloseButton.setVisibility(View.GONE);
      if (adInfo.getCornerTop() != null && adInfo.getCornerTop().length() > 0) {
        ImageLoader.request(getBaseContext()).load(adInfo.getCornerTop()).into(adCornerTop);
        adCornerTop.setVisibility(View.VISIBLE);
      } else if (adInfo.getTargetInfo() != null
          && adInfo.getTargetInfo() instanceof AdInfo.Intenter
          && ((AdInfo.Intenter) adInfo.getTargetInfo()).getCloseable() == 1) {
        adCloseButton.setVisibility(View.VISIBLE);
        adCloseButton.setOnClickListener(
            new ACRCAdCloseClickListener(this));
        adCornerTop.setVisibility(View.INVISIBLE);
      } else {
        adCornerTop.setVisibility(View.INVISIBLE);
      }

      // When the timer is usable and already set, the ad is hidden and the header is greyed, so
      // the ad does not sit next to an active timer.
      if (acManager != null && acManager.getPowerState() != 0) {
        if (!acManager.isTimeingCanUse() || !acManager.isHsBeenSet()) {
          adGroup.setVisibility(View.VISIBLE);
          ImageConfig.Builder request = ImageLoader.request(getBaseContext())
              .load(adInfo.getImageUrl());
          // A failed load hides the whole group. A successful load with a pending ad records one
          // VIEW event and clears the flag, so later refreshes do not count it again.
          request.callback =
              new LoadRequest.LoadCallback() {
                private void applyResult(boolean success) {
                  if (!success) {
                    adGroup.setVisibility(View.INVISIBLE);
                    return;
                  }
                  if (adPending) {
                    adPending = false;
                    AdUtils.trackEvent(adInfo, "VIEW");
                  }
                }

                @Override
                public final void onLoadComplete(boolean success, ImageView imgView,
                    Object loadTaks) {
                  if (!success) {
                    adGroup.setVisibility(View.INVISIBLE);
                    return;
                  }
                  if (adPending) {
                    adPending = false;
                    AdUtils.trackEvent(adInfo, "VIEW");
                  }
                }
              };
          request.into(adImage);

        } else {
          adGroup.setVisibility(View.INVISIBLE);
          applyGreyTheme();
        }
      } else {
        adGroup.setVisibility(View.INVISIBLE);
        applyGreyTheme();
      }
      // Set whenever an image URL exists, even if a check above has hidden the group.
      adImage.setOnClickListener(new ACRCAdTargetClickListener(this));
    }
  }

  /**
   * Resolves the grey to a color value for the weather texts; the title, action text and back icon
   * take resource ids through the base class's setters.
   */
  private void applyGreyTheme() {
    int colorId = getResources().getColor(R.color.black_40_percent);
    weatherTemp.setTextColor(colorId);
    pm25.setTextColor(colorId);
    humidity.setTextColor(colorId);
    tempTitle.setTextColor(colorId);
    pm25Title.setTextColor(colorId);
    humidityTitle.setTextColor(colorId);
    ((TextView) findViewById(R.id.goto_weather)).setTextColor(colorId);
    setTitleColor(R.color.black_40_percent);
    setActionTextColor(R.color.black_40_percent);
    setBackIcon(R.drawable.btn_back_grey_v5);
  }

  /**
   * Sends the manager's current pattern at the remote's carrier frequency. It needs acManager
   * bound as well as remoteDevice, which setupExtraKeys sets together.
   */
  private void sendIrPattern() {
    if (remoteDevice != null) {
      AppConfig.getIrController()
          .sendPattern(remoteDevice.frequency, acManager.getACIRPatternIntArray(), true);
    }
  }

  private void toggleExtraPopup() {
    if (extraKeyPopup.isShowing()) {
      extraKeyPopup.dismiss();
    } else {
      extraKeyPopup.show();
    }
  }

  /**
   * A full-screen popup over a transparent background; tapping the mask or the left button
   * dismisses it, and all timer calls pass -1 to the manager.
   */
  public final class TimerPopup extends PopupWindow implements View.OnClickListener {
    TextView hourText;
    TextView minText;
    TextView hintText;
    View timerAddButton;
    View timerSubButton;
    TextView confirmButton;
    View hourLabel;
    View minLabel;
    View titleView;

    public TimerPopup(Context context) {
      super(LayoutInflater.from(context).inflate(R.layout.ac_timer_popup, null));

      setWidth(WindowManager.LayoutParams.MATCH_PARENT);
      setHeight(WindowManager.LayoutParams.MATCH_PARENT);
      setBackgroundDrawable(new ColorDrawable(0));

      View content = getContentView();
      titleView = content.findViewById(android.support.compat.R.id.title);
      timerAddButton = content.findViewById(R.id.timer_add);
      timerAddButton.setOnClickListener(this);
      timerSubButton = content.findViewById(R.id.timer_sub);
      timerSubButton.setOnClickListener(this);
      content.findViewById(R.id.btn_left).setOnClickListener(this);
      confirmButton = (TextView) content.findViewById(R.id.btn_right);
      confirmButton.setOnClickListener(this);

      hintText = (TextView) content.findViewById(R.id.hint_text);
      hourText = (TextView) content.findViewById(R.id.hour);
      minText = (TextView) content.findViewById(R.id.min);
      hourLabel = content.findViewById(R.id.hour_label);
      minLabel = content.findViewById(R.id.min_label);
      content.findViewById(R.id.mask).setOnClickListener(
          new ACRCTimerPopupDismissListener(this));

      setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Formats as HH:mm, with Locale.US for stable digits, and adds the "tomorrow" prefix only when
     * the date falls on tomorrow's year and day of year. For example, 60 minutes from 23:30 gives
     * the prefix plus "00:30", while a date two days ahead gets no prefix.
     */
    private String formatTime(Date date) {
      SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
      String time = formatter.format(date);
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      Calendar tomorrow = Calendar.getInstance();
      tomorrow.add(Calendar.DAY_OF_YEAR, 1);
      if (calendar.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
          && calendar.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {
        time = getResources().getString(co.ralderia.sensy.R.string.tomorrow) + time;
      }
      return time;
    }

    /**
     * Refreshes even when the popup is already showing, so the values always match the manager.
     */
    private void show() {
      if (!isShowing()) {
        showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
      }
      refreshTimer();
    }

    private void dismissPopup() {
      dismiss();
    }

    /**
     * Splits the display minutes into hour and minute fields without zero padding; 95 gives "1"
     * and "35". A set timer shows the manager's end time in milliseconds, disables the adjust
     * controls and turns confirm into cancel. An unset timer projects now plus minutes times
     * 60,000 ms, and power picks the hint and confirm text.
     */
    final void refreshTimer() {
      int minute = acManager.getDisplayTime(-1);
      long endTime = acManager.getTimeingEndTime(-1); // 返回毫秒
      hourText.setText(String.valueOf(minute / 60));
      minText.setText(String.valueOf(minute % 60));

      boolean poweron = acManager.getPowerState() == 1;
      if (acManager.isHsBeenSet()) {
        hintText.setText(poweron ? getResources()
            .getString(R.string.turn_on_timeing_time_tip, formatTime(new Date(endTime)))
            : getResources()
                .getString(R.string.turn_off_timeing_time_tip, formatTime(new Date(endTime))));
        confirmButton.setText(R.string.cancel_timer);

        timerAddButton.setEnabled(false);
        timerSubButton.setEnabled(false);
        hourText.setEnabled(false);
        minText.setEnabled(false);
        minLabel.setEnabled(false);
        hourLabel.setEnabled(false);
        titleView.setEnabled(false);
      } else {
        hintText.setText(poweron ? getResources()
            .getString(R.string.turn_on_timeing_time_tip, formatTime(
                new Date(System.currentTimeMillis() + minute * 60 * 1000)))
            : getResources()
                .getString(R.string.turn_off_timeing_time_tip, formatTime(
                    new Date(System.currentTimeMillis() + minute * 60 * 1000))));
        confirmButton.setText(poweron ? R.string.timer_turn_on : R.string.timer_turn_off);

        timerAddButton.setEnabled(true);
        timerSubButton.setEnabled(true);
        hourText.setEnabled(true);
        minText.setEnabled(true);
        minLabel.setEnabled(true);
        hourLabel.setEnabled(true);
        titleView.setEnabled(true);
      }
    }

    @Override
    public final void onClick(View v) {
      switch (v.getId()) {
        case R.id.timer_add:
          acManager.increaseTime(-1);
          refreshTimer();
          break;
        case R.id.timer_sub:
          acManager.decreaseTime(-1);
          refreshTimer();
          break;
        case R.id.btn_left:
          dismiss();
          break;
        case R.id.btn_right:
          // Toggles the timer, then updates the popup and panel and sends the new pattern. The ad
          // is refreshed last because its visibility depends on whether the timer is set.
          acManager.operateTimeing(-1);
          refreshTimer();
          displayPanel.refresh();
          sendIrPattern();
          refreshAd();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Full-screen grid of the remote's expand keys; the mask view dismisses it.
   */
  public final class ExtraKeyPopup extends PopupWindow {

    public ExtraKeyPopup(Context context) {
      super(LayoutInflater.from(context).inflate(R.layout.kk_ac_extra_pad, null));

      setWidth(WindowManager.LayoutParams.MATCH_PARENT);
      setHeight(WindowManager.LayoutParams.MATCH_PARENT);
      setBackgroundDrawable(new ColorDrawable(0));

      getContentView().findViewById(R.id.mask).setOnClickListener(
          ACRCExtraKeyPopupDismissListener.create(this));
    }

    private void show() {
      if (!isShowing()) {
        showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
      }
    }

    /**
     * Replaces the grid's adapter, so each setupExtraKeys call rebuilds the list from the new
     * expandKeys.
     */
    private void setAdapter2(BaseAdapter baseAdapter) {
      GridView list = (GridView) getContentView().findViewById(R.id.extra_key_list);
      list.setAdapter(baseAdapter);
    }

    private void dismissPopup() {
      dismiss();
    }
  }

  /**
   * Reads the expandKeys field live, so the count follows whatever setupExtraKeys last stored.
   * getItem and getItemId return placeholders, so callers must not rely on them.
   */
  final class ExtraKeyAdapter extends BaseAdapter {

    @Override
    public final int getCount() {
      return expandKeys.size();
    }

    @Override
    public final Object getItem(int position) {
      return null;
    }

    @Override
    public final long getItemId(int position) {
      return 0L;
    }

    /**
     * Reuses convertView when given, but still rebinds the text and state and attaches a new click
     * listener for the key at this position.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = getLayoutInflater().inflate(R.layout.ac_extra_key_item, null);
      }
      Event key = expandKeys.get(position);
      bindItemView(convertView, key);
      convertView.setOnClickListener(ACRCKkvBoundClickListener.create(this, key));
      return convertView;
    }

    /**
     * A key is drawn selected when its state is above 0. The number tag shows only for keys with
     * more than two states: state 2 on such a key gives selected with tag "2", while state 1 on a
     * two-state key gives selected with no tag. Keys unusable in the current mode are drawn
     * unselected with no tag.
     */
    private void bindItemView(View view, Event key) {
      TextView textView = (TextView) view.findViewById(co.ralderia.sensy.R.id.text);
      textView.setText(KeyLabelUtils.translate(key.type));
      TextView tagText = (TextView) view.findViewById(R.id.tag);

      boolean selected = false;
      boolean showState = false;
      if (acManager.isExpandCanUse(key.eventId)) {
        boolean multiState = acManager.isMoreTwoStateKey(key.eventId);
        boolean canClose = acManager.isExpandKeyCanClose(key.eventId);
        int state = acManager.getExpandKeyState(key.eventId);
        new StringBuilder("key= + ").append(key.type).append(", canClose=").append(canClose)
            .append(", multiState=").append(multiState).append(", state=").append(state);
        tagText.setText(String.valueOf(state));
        selected = state > 0;
        showState = multiState && state > 0;
      }
      textView.setSelected(selected);
      tagText.setVisibility(showState ? View.VISIBLE : View.GONE);
    }

    /**
     * Unusable keys get a toast listing the modes that support them. Otherwise the state changes,
     * only this row is rebound, the controls and panel refresh, and the pattern is sent; unlike
     * onClick, there is no power step first.
     */
    void onItemClick(Event key, View view) {
      if (!acManager.isExpandCanUse(key.eventId)) {
        showModeToast(KeyLabelUtils.translate(key.type), key.eventId);
        return;
      }
      acManager.changeExpandKeyState(key.eventId);
      bindItemView(view, key);
      refreshControls();
      displayPanel.refresh();
      sendIrPattern();
    }
  }

  private void toggleTimerPopup() {
    if (timerPopup.isShowing()) {
      timerPopup.dismiss();
    } else {
      timerPopup.show();
    }
  }

  /**
   * Ignores taps that arrive before any ad info exists.
   */
  void showAdDetail() {
    if (adInfo == null) {
      return;
    }
    AdUtils.getInstance().onAdClick(this, adInfo);
  }

  /**
   * Records the slot as shown, then re-runs refreshAd, whose recent-show check then decides
   * whether the group stays visible.
   */
  void closeAd() {
    AdUtils.getInstance().recordEntry("1.1.f.4");
    refreshAd();
  }

  /**
   * Reached only through the image listener, which refreshAd attaches only when adInfo has an
   * image URL.
   */
  void openAdTarget() {
    AdUtils.getInstance().onAdClick(this, adInfo);
  }

  /**
   * getLaunchIntentForPackage returns null when the package is not installed, so launched stays
   * false. The event is dispatched in both cases, so every attempt is recorded.
   */
  void openWeatherApp() {
    AppLaunchEvent event = new AppLaunchEvent("MiWeather");
    Intent intent = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
    if (intent != null) {
      startActivity(intent);
      event.launched = true;
    }
    Analytics2.dispatch(event);
  }

  @Override
  protected final DatabaseCallback createDatabaseCallback() {
    return dataListener;
  }

  /**
   * Drops the manager after base teardown; saveAcState and refreshAd check it for null before use.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    acManager = null;
  }

}
