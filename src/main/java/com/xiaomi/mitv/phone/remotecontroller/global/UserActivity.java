/*
 * Shows the account screen: a header with portrait, name and id, a logout button, and a column of
 * option rows built at runtime, and sends taps on them to other screens. initView runs once from
 * onCreate and adds rows according to build and region flags, tagging each with an integer code
 * that onClick reads back to choose the action. onResume calls refreshLoginState, so the header,
 * the VIP row and the notification badge follow the current login. The unread counts userNewCount
 * and sysNewCount arrive in the launching intent. They are replaced by the notification screen's
 * result or by updateNotificationCount, and are handed back to the caller in onBackPressed.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.SettingsActivityV50;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.ItemView;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGMyBookingsActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.notification.UserNotificationActivity;
import com.xiaomi.mitv.phone.remotecontroller.user.BackupActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.io.File;

public class UserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys for the two unread counts, shared by the launching intent, the intent to the
     * notification screen, that screen's result and the result set on back.
     */
    public static final String USER_NEW_NOTIFICATION_COUNT_KEY = "USER_NEW_NOTIFICATION_COUNT";
    public static final String SYS_NEW_NOTIFICATION_COUNT_KEY = "SYS_NEW_NOTIFICATION_COUNT";
    /**
     * Serves both as the notification row's tag and as its request code, so onClick and
     * onActivityResult key on the same value.
     */
    public static final int REQUEST_NOTIFICATION = 7;

    private ViewGroup container;
    /**
     * Stays null unless the domestic build flag adds the notification row. Child 0 is the dot
     * image and child 1 the count text.
     */
    RelativeLayout badgeLayout;
    private TextView badgeText;
    /** The reply count query's callback, kept while the screen lives: the query's task holds it weakly. */
    private EpgManager.OnDataUpdated replyCountCallback;
    /**
     * Row tags; onClick switches on the tag alone, so these must stay distinct from each other and
     * from REQUEST_NOTIFICATION (7).
     */
    private static final int TAB_APPOINTMENT = 1;

    private static final int TAB_VIP = 3;
    private static final int TAB_BACKUP = 4;
    private static final int TAB_SETTING = 5;
    private static final int TAB_HELP = 6;
    /**
     * Request code given to the login flow from the notification row; when it returns with a
     * login, onActivityResult starts the reply count query.
     */
    public static final int REQUEST_LOGIN = 8;

    /**
     * Unread counts whose sum is the badge text, e.g. 2 user and 3 system show "5".
     */
    int userNewCount = 0;
    int sysNewCount = 0;

    private ImageView portraitView;
    private TextView nameView;
    private TextView idView;

    private static boolean hasTestFile() {
        return new File(Environment.getExternalStorageDirectory(), "kytest.txt").exists();
    }

    /**
     * Appends a row with icon and title plus a divider under it, and stores tab as an Integer tag.
     * Every ItemView in the container gets its tag this way, and the Integer casts in onClick and
     * the VIP lookups depend on that.
     */
    private ItemView addItem(int textResId, int tab, int iconResId, int margin) {
        ItemView item = UiUtils.addItemView(container, this, iconResId);
        item.setTitle(getString(textResId), "");
        UiUtils.addDivider(container, margin);
        item.setTag(Integer.valueOf(tab));
        return item;
    }

    private void initView() {
        setContentView(R.layout.activity_user);
        setTitle(R.string.user_title);

        // Counts missing from the launching intent default to 0.
        Intent intent = getIntent();
        if (intent != null) {
            userNewCount = intent.getIntExtra(USER_NEW_NOTIFICATION_COUNT_KEY, 0);
            sysNewCount = intent.getIntExtra(SYS_NEW_NOTIFICATION_COUNT_KEY, 0);
        }

        portraitView = (ImageView) findViewById(R.id.user_portrait);
        nameView = (TextView) findViewById(R.id.user_name);
        idView = (TextView) findViewById(R.id.user_id);
        portraitView.setOnClickListener(this);

        findViewById(R.id.btn_logout).setOnClickListener(this);

        // The container id comes from the passport library's R class, not the app's.
        container = (ViewGroup) findViewById(com.xiaomi.passport.R.id.container);

        int margin = getResources().getDimensionPixelSize(R.dimen.option_item_margin);
        // Leading divider above the first row; each addItem then adds the divider below its own
        // row.
        UiUtils.addDivider(container, margin);

        // 我的预约
        if (AppConfig.isDomesticBuildFlag()) {
            addItem(R.string.my_appointment, TAB_APPOINTMENT, R.drawable.ic_login_order, margin);
        }

        // The badge is a RelativeLayout with the red dot added first and the count text centred
        // over it. Later updates find the text as child 1, so this adding order must stay.
        if (AppConfig.isDomesticBuildFlag()) {
            ItemView item = addItem(R.string.my_notification, REQUEST_NOTIFICATION, R.drawable.ic_login_message, margin);
            badgeLayout = new RelativeLayout(this);
            badgeText = new TextView(this);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            ImageView badgeIcon = new ImageView(this);
            badgeIcon.setImageResource(R.drawable.dot_red_num);
            badgeLayout.addView(badgeIcon, badgeParams);

            RelativeLayout.LayoutParams badgeText_Params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            badgeText.setText(Integer.toString(userNewCount + sysNewCount));
            badgeText.setTextColor(0xFFFFFFFF);
            badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            badgeText.setBackgroundColor(0);
            badgeText.setGravity(Gravity.CENTER);
            badgeText.setIncludeFontPadding(false);

            badgeText_Params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            badgeLayout.addView(badgeText, badgeText_Params);
            item.setExtraView(badgeLayout);
            // INVISIBLE rather than GONE keeps the badge's space in the row when the count is
            // zero.
            if (userNewCount+sysNewCount > 0) {
                badgeLayout.setVisibility(View.VISIBLE);
            } else {
                badgeLayout.setVisibility(View.INVISIBLE);
            }
        }

        // The VIP row is added only with the domestic flag on and when some activity resolves the
        // VIP index action with MATCH_DEFAULT_ONLY, so the startActivity in onClick has a target.
        boolean hasVipPage = AppConfig.isDomesticBuildFlag() && getPackageManager().resolveActivity(new Intent("com.xiaomi.vip.action.VIP_INDEX_PAGE"), PackageManager.MATCH_DEFAULT_ONLY) != null;
        if (hasVipPage) {
            addItem(R.string.xiaomi_vip, TAB_VIP, R.drawable.ic_login_acitivity, margin);
        }

        // Backup needs both the IR function and the mainland region, and help needs only the
        // region. Settings is always added, last.
        if (AppConfig.isShowIrFunction() && AppConfig.isMainlandChinaRegion()) {
            addItem(R.string.my_backup, TAB_BACKUP, R.drawable.ic_login_backup, margin);
        }

        if (AppConfig.isMainlandChinaRegion()) {
            addItem(R.string.help, TAB_HELP, R.drawable.ic_login_help, margin);
        }

        addItem(R.string.my_setting, TAB_SETTING, R.drawable.ic_login_setting, margin);
    }

    private void setUserNewCount(int userNotificationCount){
        userNewCount = userNotificationCount;
    }

    /**
     * Expects a UserNotification; null leaves the counts unchanged. The user count adds agrees and
     * reply comments, e.g. 1 agree, 2 replies and 4 system notices give a badge of "7". Without a
     * badgeLayout, only the fields change.
     */
    void updateNotificationCount(Object info){
        if (info != null) {

            userNewCount = ((UserNotification) info).new_agree_count + ((UserNotification) info).new_reply_comment_count;

            sysNewCount = ((UserNotification) info).new_sys_notification_count;
            if (badgeLayout != null) {
                if (userNewCount + sysNewCount > 0) {
                    // child 1 of the badge is the count text
                    ((TextView) badgeLayout.getChildAt(1)).setText(Integer.toString(userNewCount + sysNewCount));
                    badgeLayout.setVisibility(View.VISIBLE);
                } else {
                    badgeLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private ItemView findVipItem() {
        int n = container.getChildCount();
        for (int i = 0; i < n; i++) {
            View child = container.getChildAt(i);
            if (child instanceof ItemView) {
                Integer tag = (Integer) child.getTag();
                if (tag.intValue() == TAB_VIP) {
                    return (ItemView) child;
                }
            }
        }
        return null;
    }

    private void refreshLoginState() {

        // When logged in, this fills the name, shows logout and loads the portrait from the head
        // image URL with the default picture as placeholder. Otherwise it hides name and logout
        // and puts the not-logged-in text in the id line.
        if (AccountHelper.isLoggedIn()) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(AccountHelper.getNickname());
            // The id line is filled only when isMi() holds for the current user, and hidden
            // otherwise.
            if (AccountHelper.getCurrentUser().isMi()) {
                idView.setText(AccountHelper.getOpenId());
            } else {
                idView.setVisibility(View.GONE);
            }
            findViewById(R.id.btn_logout).setVisibility(View.VISIBLE);
            ImageConfig.Builder portraitRequest = ImageLoader.request(this).load(AccountHelper.getHeadImgUrl());
            portraitRequest.placeholderRes = R.drawable.pic_login_person;
            portraitRequest.into(portraitView);
            portraitView.setContentDescription(AccountHelper.getNickname());
        } else {
            findViewById(R.id.btn_logout).setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            idView.setVisibility(View.VISIBLE);
            idView.setText(R.string.not_login);
            portraitView.setImageResource(R.drawable.pic_login_person);
            portraitView.setContentDescription(getString(R.string.login));
        }

        // Repeats findVipItem's search by tag. The VIP row, if added, is shown only to a logged-in
        // user whose current user isMi().
        int n = container.getChildCount();
        ItemView vipItem = null;
        for (int i = 0; i < n; i++) {
            View child = container.getChildAt(i);
            if (child instanceof ItemView) {
                Integer tag = (Integer) child.getTag();
                if (tag.intValue() == TAB_VIP) {
                    vipItem = (ItemView) child;
                    break;
                }
            }
        }
        if (vipItem != null) {
            if (AccountHelper.isLoggedIn() && AccountHelper.getCurrentUser().isMi()) {
                vipItem.setVisibility(View.VISIBLE);
            } else {
                vipItem.setVisibility(View.GONE);
            }
        }
        // When logged in, notifications are reloaded through EpgCommentManager and the badge shows
        // the counts held now. On logout they are cleared and the badge is hidden whatever the
        // counts are.
        if (badgeLayout != null) {
            if (AccountHelper.isLoggedIn()) {
                EpgCommentManager.getInstance().loadNotifications();
                if (userNewCount + sysNewCount > 0) {
                    ((TextView) badgeLayout.getChildAt(1)).setText(Integer.toString(userNewCount + sysNewCount));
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
        ResolveInfo info = getPackageManager().resolveActivity(new Intent("com.xiaomi.vip.action.VIP_INDEX_PAGE"), PackageManager.MATCH_DEFAULT_ONLY);
        return info != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the notification screen carrying data replaces the counts;
        // missing extras become 0. This branch uses badgeText and badgeLayout directly, without a
        // null check.
        if (resultCode == RESULT_OK && requestCode == REQUEST_NOTIFICATION) {
            if (data != null) {
                userNewCount = data.getIntExtra(USER_NEW_NOTIFICATION_COUNT_KEY, 0);
                sysNewCount = data.getIntExtra(SYS_NEW_NOTIFICATION_COUNT_KEY, 0);
                if(userNewCount+sysNewCount > 0) {
                    badgeText.setText(Integer.toString(userNewCount + sysNewCount));
                    badgeLayout.setVisibility(View.VISIBLE);
                } else {
                    badgeLayout.setVisibility(View.INVISIBLE);
                }
            }
        } else if(requestCode == REQUEST_LOGIN && AccountHelper.isLoggedIn()){
            // The new listener is stored in the field as well as passed to the query.
            EpgCommentManager.getInstance().queryReplyCount(AccountHelper.getStoredUserKey(),
                    replyCountCallback = UserDataUpdateListener.create(UserActivity.this));
        }
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with both counts, so the launching screen gets the counts as
        // last known here.
        Intent result = new Intent();
        result.putExtra(USER_NEW_NOTIFICATION_COUNT_KEY, userNewCount);
        result.putExtra(SYS_NEW_NOTIFICATION_COUNT_KEY, sysNewCount);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Rows carry Integer tags while the portrait and logout are matched by id, hence the null
     * check before casting the tag.
     */
    @Override
    public void onClick(View v) {
        // Until the user agrees to the network use (privacy), the portrait and every row except
        // settings open the consent dialog instead; logout and settings still work.
        if (NetworkUtils2.getNetworkStatus(this) != 1
                && (v.getId() == R.id.user_portrait
                    || (v.getTag() != null && (((Integer) v.getTag()).intValue() == TAB_BACKUP
                        || ((Integer) v.getTag()).intValue() == REQUEST_NOTIFICATION
                        || ((Integer) v.getTag()).intValue() == TAB_HELP
                        || ((Integer) v.getTag()).intValue() == TAB_APPOINTMENT
                        || ((Integer) v.getTag()).intValue() == TAB_VIP)))){
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.show();
        } else {
            // Any view reaching default is a row, and its tag picks the action.
            switch (v.getId()) {
                case R.id.user_portrait:
                    // When already logged in, a portrait tap does nothing.
                    if (!AccountHelper.isLoggedIn()) {
                        UiUtils.startWxEntry(60001, this);
                    }
                    break;
                case R.id.btn_logout:
                    // refreshLoginState runs at once, so the header, VIP row and badge switch to
                    // the logged-out state without waiting for onResume.
                    AccountHelper.logout();
                    refreshLoginState();
                    Analytics2.resetStats().getEndTime();

                    Toast.makeText(this, R.string.logout_done, Toast.LENGTH_SHORT).show();

                    break;
                default:
                    Integer tab = (Integer) v.getTag();
                    switch (tab.intValue()) {
                        case TAB_APPOINTMENT:
                            startActivity(new Intent(this, EPGMyBookingsActivity.class));
                            break;
                        case TAB_VIP:
                            startActivity(new Intent("com.xiaomi.vip.action.VIP_INDEX_PAGE"));
                            break;
                        case TAB_SETTING:
                            Bundle bundle = new Bundle();
                            bundle.putInt("entry", 0);
                            // Settings opens with "entry" set to 0 and request code -1, so no
                            // result is handled here.
                            UiUtils.startActivityForResult(-1, this, SettingsActivityV50.class, bundle);
                            break;
                        case TAB_BACKUP:
                            // Backup needs a login; otherwise the same login flow as the portrait
                            // starts.
                            if(AccountHelper.isLoggedIn())
                                UiUtils.startActivityForResult(-1, this, BackupActivity.class, null);
                            else {
                                UiUtils.startWxEntry(60001, this);
                            }
                            break;
                        case TAB_HELP:
                            Analytics2.dispatch(new PageEvent("user"));
                            UiUtils.showHelp(this);
                            break;
                        case REQUEST_NOTIFICATION:
                            // Logging in with REQUEST_LOGIN makes onActivityResult start the reply
                            // count query on return.
                            if(!AccountHelper.isLoggedIn()){
                                UiUtils.startWxEntry(REQUEST_LOGIN, this);
                                break;
                            }
                            Intent intent = new Intent(this, UserNotificationActivity.class);
                            // Tab 1 is chosen only with no user notifications but some system
                            // ones. For example, 0 user and 3 system open tab 1; 2 and 3 open tab
                            // 0; 0 and 0 open tab 0.
                            if (userNewCount > 0 || sysNewCount <= 0) {
                                intent.putExtra("default_tab", 0);
                            } else {
                                intent.putExtra("default_tab", 1);
                            }
                            intent.putExtra(USER_NEW_NOTIFICATION_COUNT_KEY, userNewCount);
                            intent.putExtra(SYS_NEW_NOTIFICATION_COUNT_KEY, sysNewCount);
                            // The counts go out and come back under REQUEST_NOTIFICATION, where
                            // onActivityResult applies them to the badge.
                            startActivityForResult(intent, REQUEST_NOTIFICATION);
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before onResume, because refreshLoginState uses the container and
        // header views set up here.
        initView();
        Analytics2.resetStats().recordInputMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLoginState();
    }
}
