/*
 * Builds the account page. A header holds the portrait, name, id and logout button, and below it a
 * column of option rows is added at runtime according to AppConfig flags. Each row carries an
 * integer tag that onClick switches on to start the matching screen. refreshUserState brings the
 * header, the VIP row and the notification badge in line with the login state. onResume calls it
 * directly, or through a weakly held login callback. The two notification counts live in public
 * fields that updateBadge sets and that are passed on to MessageCenterActivity.
 */
package com.xiaomi.mitv.phone.remotecontroller.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.IMiResponse;
import com.xiaomi.mishopsdk.account.lib.LoginManager;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseTrackingFragment;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.ItemView;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.lang.ref.WeakReference;

public final class UserFragment extends BaseTrackingFragment implements View.OnClickListener {
  /**
   * Kept across onCreateView calls, so setupViews and its row building run only for the first
   * view.
   */
  private ViewGroup rootView;

  private TextView idView;

  private ImageView portraitView;
  private TextView nameView;
  private Handler handler;

  private ItemView notificationItem;

  private ViewGroup itemContainer;

  /**
   * Null unless the domestic build flag was set when setupViews ran. Child 0 is the red dot image
   * and child 1 the count text; the badge code depends on this order.
   */
  public RelativeLayout badgeLayout;
  private TextView badgeText;

  public static final int USER_TAG_NOTIFICATION = 7;
  public static final int LAB_TAG_NOTIFICATION = 8;
  public static final String SYS_NOTIFICATION_COUNT_KEY = "SYS_NEW_NOTIFICATION_COUNT";
  public static final String USER_NOTIFICATION_COUNT_KEY = "USER_NEW_NOTIFICATION_COUNT";
  /**
   * Stored even before the views exist. setupViews reads them later to set the badge's first text
   * and visibility.
   */
  public int sysNotificationCount = 0;
  public int userNotificationCount = 0;
  private static final int REQUEST_CODE_UNUSED = 10048;
  /**
   * Holds the fragment only weakly, so a login refresh that is still pending does not keep a
   * closed fragment alive. Success and failure both call refreshUserState, and that method returns
   * early once the fragment is detached.
   */
  private static final class WeakFragmentListener {

    private WeakReference<UserFragment> fragmentRef;
    private AccountHelper.LoginListener callback;

    WeakFragmentListener(UserFragment fragment) {
      if (fragment != null) {
        fragmentRef = new WeakReference<UserFragment>(fragment);
      }
      callback = new AccountHelper.LoginListener() {
        @Override
        public void onLoginSucceeded(AccountHelper.AccountInfo account) {
          if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().refreshUserState();//刷新到已登录
          }
        }

        @Override
        public void onLoginFailed(int errorCode) {
          if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().refreshUserState();
          }
        }
      };
    }
  }

  /**
   * Stores the counts, then redraws the badge only if it was built. For example, counts 2 and 3
   * show "5". Counts 0 and 0 make the badge INVISIBLE, so it still keeps its space in the row.
   */
  public void updateBadge(int sysCount, int userCount) {
    sysNotificationCount = sysCount;
    userNotificationCount = userCount;
    if (AppConfig.isDomesticBuildFlag() && badgeLayout != null) {
      if (sysNotificationCount + userNotificationCount > 0) {
        ((TextView) badgeLayout.getChildAt(1))
            .setText(Integer.toString(sysNotificationCount + userNotificationCount));
        badgeLayout.setVisibility(View.VISIBLE);
      } else {
        badgeLayout.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Row tags read back in onClick and findVipItem. LAB_TAG shares the value 8 with
   * LAB_TAG_NOTIFICATION.
   */
  private static final int VIP_TAG = 3;
  private static final int BACKUP_TAG = 4;
  private static final int SETTINGS_TAG = 5;
  private static final int HELP_TAG = 6;
  private static final int LAB_TAG = 8;
  private static final int ORDER_TAG = 9;

  /**
   * Appends the row, then a divider under it, so every row is followed by one divider. The
   * caption's second text is left empty, and the tag is stored as an Integer for later casts.
   */
  private ItemView addItem(int captionId, int tag, int drawableId, int margin) {
    ItemView item = UiUtils.addItemView(itemContainer, this, drawableId);
    item.setTitle(getString(captionId), "");
    UiUtils.addDivider(itemContainer, margin);
    item.setTag(tag);
    return item;
  }

  /**
   * Rows appear in the order of the addItem calls below. A leading divider is added first so the
   * top row also has a line above it.
   */
  private void setupViews() {
    this.portraitView = (ImageView) rootView.findViewById(R.id.user_portrait);
    this.nameView = (TextView) rootView.findViewById(R.id.user_name);
    this.idView = (TextView) rootView.findViewById(R.id.user_id);
    portraitView.setOnClickListener(this);
    rootView.findViewById(R.id.btn_logout).setOnClickListener(this);

    itemContainer = (ViewGroup) rootView.findViewById(R.id.container);
    final int margin = getResources().getDimensionPixelSize(R.dimen.option_item_margin);
    UiUtils.addDivider(itemContainer, margin);

    if (AppConfig.isMainlandChinaRegion()) {
      addItem(R.string.my_order, ORDER_TAG, R.drawable.ic_login_shop, margin);
    }
    if (AppConfig.isDomesticBuildFlag()) {
      notificationItem = addItem(R.string.my_notification, USER_TAG_NOTIFICATION, R.drawable.ic_login_message, margin);
      // The dot must be added before the text. updateBadge and refreshUserState fetch the text as
      // child 1.
      badgeLayout = new RelativeLayout(getActivity());
      badgeText = new TextView(getActivity());
      ImageView dotImgView = new ImageView(getActivity());

      RelativeLayout.LayoutParams wrapWrapParams =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);
      dotImgView.setImageResource(R.drawable.dot_red_num);
      badgeLayout.addView(dotImgView, wrapWrapParams);
      RelativeLayout.LayoutParams badgetTextViewParams =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);
      badgeText.setText(Integer.toString(sysNotificationCount + userNotificationCount));
      badgeText.setTextColor(Color.WHITE);
      badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
      badgeText.setBackgroundColor(Color.TRANSPARENT);
      badgeText.setGravity(Gravity.CENTER);
      badgeText.setIncludeFontPadding(false);
      // Centers the count over the dot image. At 8sp with font padding off, the number fits inside
      // the dot.
      badgetTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      badgeLayout.addView(badgeText, badgetTextViewParams);

      notificationItem.setExtraView(badgeLayout);

      if (sysNotificationCount + userNotificationCount > 0) {
        badgeLayout.setVisibility(View.VISIBLE);
      } else {
        badgeLayout.setVisibility(View.INVISIBLE);
      }
    }
    // Added only when some activity resolves the VIP action. Otherwise startActivity in onClick
    // would fail with no handler.
    if (AppConfig.isDomesticBuildFlag() && isVipPageAvailable()) {
      addItem(R.string.xiaomi_vip, VIP_TAG, R.drawable.ic_login_acitivity, margin);
    }
    if (AppConfig.isShowIrFunction()) {
      if (AppConfig.isMainlandChinaRegion()) {
        addItem(R.string.my_backup, BACKUP_TAG, R.drawable.ic_login_backup, margin);
      }
    }
    if (AppConfig.isMainlandChinaRegion()) {
      addItem(R.string.help, HELP_TAG, R.drawable.ic_login_help, margin);
    }


    // The settings row is the only row added without any AppConfig condition.
    addItem(R.string.my_setting, SETTINGS_TAG, R.drawable.ic_login_setting, margin);
    if (AppConfig.isMainlandChinaRegion()) {
      if (AppConfig.isShowIrFunction()) {
        if (AppConfig.isChineseLanguage()) {
          addItem(R.string.laboratory, LAB_TAG, R.drawable.ic_setting_lab, margin);
        }
      }
    }
  }

  /**
   * Scans the container in order, skipping dividers because they are not ItemView instances.
   * Returns null when the VIP row was never added.
   */
  private ItemView findVipItem() {
    ItemView item = null;
    int N = itemContainer.getChildCount();
    View child;
    for (int i = 0; i < N; i++) {
      child = itemContainer.getChildAt(i);
      if (child instanceof ItemView) {
        if ((Integer) child.getTag() == VIP_TAG) {
          item = (ItemView) child;
          break;
        }
      }
    }
    return item;
  }

  /**
   * Called from onResume, the login callback and logout. It can arrive after detachment, which is
   * why the isAdded guard returns before getResources or getContext are touched.
   */
  private void refreshUserState() {
    if (!isAdded()) { // The fragment have no attached to {@Activity}.
      return;
    }
    if (AccountHelper.isLoggedIn()) {
      nameView.setVisibility(View.VISIBLE);
      nameView.setText(AccountHelper.getNickname());
      // Only accounts whose isMi check passes show an open id; other logged-in accounts hide the
      // id line.
      if (AccountHelper.getCurrentUser().isMi()) {
        idView.setText(AccountHelper.getOpenId());
      } else {
        idView.setVisibility(View.GONE);
      }
      rootView.findViewById(R.id.btn_logout).setVisibility(View.VISIBLE);
      ImageConfig.Builder imageRequest =
          ImageLoader.request(getContext()).load(AccountHelper.getHeadImgUrl());
      imageRequest.placeholderRes = R.drawable.pic_login_person;
      imageRequest.into(portraitView);
      portraitView.setContentDescription(AccountHelper.getNickname());
    } else {
      rootView.findViewById(R.id.btn_logout).setVisibility(View.GONE);
      nameView.setVisibility(View.GONE);
      // Made visible again because a logged-in account that fails isMi sets this view to GONE.
      idView.setVisibility(View.VISIBLE);
      idView.setText(R.string.not_login);
      portraitView.setImageResource(R.drawable.pic_login_person);
      portraitView.setContentDescription(getResources().getString(R.string.login));
    }
    // The VIP row exists only when setupViews added it. It is shown only for a logged-in account
    // that passes isMi.
    final ItemView vipItem = findVipItem();
    if (vipItem != null) {
      if (!AccountHelper.isLoggedIn() || !AccountHelper.getCurrentUser().isMi()) {
        vipItem.setVisibility(View.GONE);
      } else {
        vipItem.setVisibility(View.VISIBLE);
      }
    }
    //刷新新通知
    if (badgeLayout != null) {
      // When logged in, a notification reload is requested and the badge is redrawn from the
      // counts stored now. When logged out, notifications are cleared and the badge is hidden
      // whatever the counts are.
      if (AccountHelper.isLoggedIn()) {
        EpgCommentManager.getInstance().loadNotifications();
        if (sysNotificationCount + userNotificationCount > 0) {
          ((TextView) badgeLayout.getChildAt(1))
              .setText(Integer.toString(sysNotificationCount + userNotificationCount));
          badgeLayout.setVisibility(View.VISIBLE);
        } else {
          badgeLayout.setVisibility(View.INVISIBLE);
        }
      } else {
        EpgCommentManager.getInstance().clearNotifications();
        badgeLayout.setVisibility(View.INVISIBLE);
      }
    }
  }

  private boolean isVipPageAvailable() {
    Intent intent = new Intent("com.xiaomi.vip.action.VIP_INDEX_PAGE");
    PackageManager pm = getActivity().getPackageManager();
    // MATCH_DEFAULT_ONLY limits the match to activities that an implicit startActivity with this
    // action can launch.
    ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    return resolveInfo != null;
  }

  @Override
  public final boolean isTrackingEnabled() {
    if (getActivity() == null) {
      return false;
    }
    getActivity().finish();
    return true;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Analytics2.resetStats().recordInputMode();
  }

  /**
   * Rows are told apart by their Integer tag. The portrait and logout button are told apart by
   * their view id. When the network status is not 1, the tagged rows and the portrait open
   * ConfirmDialog.
   */
  @Override
  public void onClick(View v) {
    // Until the user agrees to the network use (privacy), items that need it show the consent dialog instead
    if (NetworkUtils2.getNetworkStatus(getContext()) != 1 &&
        (v.getId() == R.id.user_portrait
        || (v.getTag() != null
        && ((Integer) v.getTag() == ORDER_TAG
        || (Integer) v.getTag() == BACKUP_TAG
        || (Integer) v.getTag() == USER_TAG_NOTIFICATION
        || (Integer) v.getTag() == HELP_TAG
        || (Integer) v.getTag() == LAB_TAG
        || (Integer) v.getTag() == VIP_TAG)))) {
      new ConfirmDialog(getContext()).show();
    } else {
      // Logout and settings work without the agreement because they are not in the list above.
      switch (v.getId()) {
        case R.id.user_portrait:
          // Tapping the portrait while logged in does nothing.
          if (!AccountHelper.isLoggedIn()) {
            UiUtils.startWxEntry(60001, getActivity());
          }
          break;
        case R.id.btn_logout:
          // The header is refreshed at once so it shows the logged-out state without waiting for
          // onResume.
          AccountHelper.logout();
          refreshUserState();
          Analytics2.resetStats().getEndTime();
          Toast.makeText(getActivity(), R.string.logout_done, Toast.LENGTH_SHORT).show();
          break;
        default:
          // Reached only for the tagged rows. A view with no tag would throw here when the Integer
          // is unboxed.
          switch ((Integer) v.getTag()) {
            case VIP_TAG:
              Intent intent = new Intent("com.xiaomi.vip.action.VIP_INDEX_PAGE");
              startActivity(intent);
              break;
            case BACKUP_TAG:
              // Backup needs an account. Without one the login entry opens instead.
              if (AccountHelper.isLoggedIn()) {
                UiUtils.startActivityForResult(-1, getActivity(), BackupActivity.class,
                    null);
              } else {
                UiUtils.startWxEntry(60001, getActivity());
              }
              break;
            case SETTINGS_TAG:
              Bundle extras1 = new Bundle();
              extras1.putInt(SettingsActivityV50.ENTRY_EXTRA, SettingsActivityV50.ENTRY_FROM_LIST);
              UiUtils.startActivityForResult(-1, getActivity(), SettingsActivityV50.class,
                  extras1);
              break;
            case HELP_TAG:
              Analytics2.dispatch(new PageEvent("user"));
              UiUtils.showHelp(getActivity());
              break;
            case USER_TAG_NOTIFICATION:
              // Logged-in users get the message center, with both counts passed under the key
              // constants so that screen can start with them.
              if (!AccountHelper.isLoggedIn()) {
                UiUtils.startWxEntry(8, getActivity());
              } else {
                Bundle extras = new Bundle();
                extras.putInt(SYS_NOTIFICATION_COUNT_KEY, sysNotificationCount);
                extras.putInt(USER_NOTIFICATION_COUNT_KEY, userNotificationCount);
                UiUtils.startActivityForResult(7, getActivity(),
                    MessageCenterActivity.class, extras);
              }
              break;
            case LAB_TAG:
              Bundle extras2 = new Bundle();
              extras2.putInt(SettingsActivityV50.ENTRY_EXTRA, SettingsActivityV50.ENTRY_VOICE);
              Analytics2.dispatch(new PageEvent("lab"));
              UiUtils.startActivityForResult(-1, getActivity(), SettingsActivityV50.class,
                  extras2);
              break;
            case ORDER_TAG:
              // With no current user, the account entry opens with a callback. The order page
              // opens only when its Bundle has booleanResult set to true; a null Bundle or false
              // shows a failure toast.
              if (AccountHelper.getCurrentUser() != null) {
                if (AccountHelper.getCurrentUser().isMi()) {
                  openOrderPage();
                } else {
                  Toast.makeText(getContext(), getString(R.string.login_mi_account), Toast.LENGTH_SHORT).show();
                }
              } else {
                UiUtils.openAccountEntry(getContext(), new MiResponse(new IMiResponse.Stub() {
                  @Override
                  public void onResponse(Bundle extras)
                      throws RemoteException {
                    if (extras != null && extras.getBoolean("booleanResult")) {
                      openOrderPage();
                    } else {
                      Toast.makeText(getContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                    }
                  }
                }));
              }
              break;
            default:
              break;
          }
          break;
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // A cached rootView is returned unchanged, so rows are never added twice.
    if (rootView == null) {
      rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user, null);
      setupViews();
      // On notched screens the action bar is pushed down by the status bar height. This happens
      // only when its layout params support margins.
      if (AppConfig.isNotch()) {
        View actionbar = rootView.findViewById(R.id.action_bar);
        if (actionbar != null) {
          ViewGroup.LayoutParams lps = actionbar.getLayoutParams();
          if (lps != null && lps instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lps).setMargins(0, UiUtils.getStatusBarHeight(), 0, 0);
          }
        }
      }
    }
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    Analytics2.resetStats();
    Analytics2.trackPageView("user_main");

    // Status 1 is the same value onClick treats as network use being allowed. With any other
    // status the header keeps its earlier state.
    if (NetworkUtils2.getNetworkStatus(getContext()) == 1) {
      if (!AccountHelper.isLoggedIn()) {
        // When not logged in, the stored account is refreshed first, and the callback redraws the
        // header when the refresh ends.
        AccountHelper.refreshXiaomiUser(new WeakFragmentListener(this).callback);
      } else {
        refreshUserState();
      }
    }
  }

  private void openOrderPage() {
    // The shop login is started before the order page is opened.
    LoginManager.getInstance().login();
    String shopOrderUrl = "http://m.mi.com/sdk?pid=103&root=com.xiaomi.shop2.plugin.order.RootFragment&cid=20056.00000";
    Uri uri = Uri.parse(shopOrderUrl);
    Intent intent = new Intent();
    intent.setData(uri);
    // The package is limited to this app's own, so only its own activities can handle the order
    // URI.
    intent.setPackage(getActivity().getPackageName());
    getActivity().startActivity(intent);
  }

  private void refreshBadge() {
    if (AppConfig.isDomesticBuildFlag() && badgeLayout != null) {
      if (sysNotificationCount + userNotificationCount > 0) {
        ((TextView) badgeLayout.getChildAt(1))
            .setText(Integer.toString(sysNotificationCount + userNotificationCount));
        badgeLayout.setVisibility(View.VISIBLE);
      } else {
        badgeLayout.setVisibility(View.INVISIBLE);
      }
    }
  }
}
