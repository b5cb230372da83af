/*
 * Shows one page of the notices screen: index TAB_NONE lists replies to the user's comments, any
 * other index lists system notices. The constructor picks the adapter and seeds it with what
 * EpgCommentManager already holds, so stored data shows before any answer. getData then starts the
 * page's query, whose callback (UserDataCallback or SysNotificationCallback) hands the answer to
 * setData and merges it into the manager. setData keeps the last answer, passes it to the adapter
 * and shows or hides the empty view by the adapter's count; refreshData replays it.
 */
package com.xiaomi.mitv.phone.remotecontroller.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.BaseTabView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.SysNotificationTypeToken;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGNoDataView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.PullDownRefreshListView;
import com.xiaomi.mitv.phone.remotecontroller.notification.adapter.CommentListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.notification.adapter.SysNotificationAdapter;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationListView extends BaseTabView implements PullDownRefreshListView.RefreshListener {
    /**
     * TAB_NONE takes the replies adapter; every other index, TAB_SYS among them, takes the
     * system-notice adapter in the constructor and in setData, but getData queries only for
     * TAB_NONE and TAB_SYS.
     */
    public static final int TAB_NONE = 0;
    public static final int TAB_SYS = 1;
    public static final int TAB_UNUSED = 9999;

    /**
     * Maps each string of R.array.epg_program_tab to its position; with two equal strings the
     * later position wins, since put overwrites. Built once when the class is first used, from
     * XMRCApplication's resources.
     */
    public static final HashMap<String, Integer> PROGRAM_TAB_INDEX = new HashMap<String, Integer>() {
        {
            XMRCApplication app = XMRCApplication.getInstance();
            String[] tabs = app.getResources().getStringArray(R.array.epg_program_tab);
            for(int i = 0; i < tabs.length; i++) {
                put(tabs[i], i);
            }
        }
    };

    private final String TAG = NotificationListView.class.getCanonicalName();
    private UserNotification notification;
    /** The query's callback, kept while the view lives: the query's task holds it weakly. */
    private EpgManager.OnDataUpdated dataCallback;
    private List<Object> items = new ArrayList<Object>();
    private BaseAdapter adapter;
    private ChannelManager channelManager = (ChannelManager) AppConfig.getEpgManager();

    public NotificationListView(
            final Activity activity,
            final IconTextLoadingView.ClickCallback clickCallback,
            final int index) {
        super(activity, clickCallback, index);
        // The list never asks for more pages; the system query always asks for page 1 of 10.
        listView.setCanLoadMore(false);

        // The empty view's message follows the page: no replies for TAB_NONE, no system notices
        // otherwise.
        int id = tabIndex == TAB_NONE ? R.string.epg_comment_no_reply : R.string.epg_no_sys_notification;
        EPGNoDataView emptyView = new EPGNoDataView(getContext(), id);
        listView.setCustResultView(emptyView);

        int itemTemplate =  tabIndex == TAB_NONE ? R.layout.user_notification_comment_item_view
                : R.layout.sys_notification_item_view;
        if (tabIndex == TAB_NONE) {
            // The cast means the replies page must be hosted by a UserNotificationActivity, which
            // receives its Reply taps.
            adapter = new CommentListAdapter(getContext(), itemTemplate, tabIndex);
            ((CommentListAdapter) adapter).listener = ((UserNotificationActivity) activity);
            ((CommentListAdapter) adapter).updateNotification(EpgCommentManager.getInstance().userNotification);
        }
        else {
            adapter = new SysNotificationAdapter(getContext(), itemTemplate, tabIndex);
            ((SysNotificationAdapter) adapter).setNotification(EpgCommentManager.getInstance().sysNotification);
        }
        listView.setAdapter(adapter);
    }

    private void mergeSysNotifications(Object data) {
        if (data != null) {
            setData((UserNotification) data);
            refreshList();
            EpgCommentManager manager = EpgCommentManager.getInstance();
            UserNotification received = (UserNotification) data;
            if (manager.sysNotification == null) {
                manager.sysNotification = new UserNotification();
            }
            // Newly received notifications go first, followed by the ones already stored
            manager.sysNotification.last_query_sys_notification_time = received.last_query_sys_notification_time;
            received.new_sys_notifications.addAll(manager.sysNotification.new_sys_notifications);
            manager.sysNotification.new_sys_notifications = received.new_sys_notifications;
            SharedPreferences.Editor editor = manager.context.getSharedPreferences("sys_notification", Context.MODE_PRIVATE).edit();
            editor.putString("data_" + AccountHelper.getStoredUserKey(),
                    manager.sysNotification.toJSONObject().toString());
            editor.apply();
        }
    }

    private void mergeUserNotifications(Object data) {
        if (data != null) {
            setData((UserNotification) data);
            refreshList();
            EpgCommentManager.getInstance().mergeUserNotification((UserNotification) data);
        }
    }

    @Override
    public void getData() {
        if (tabIndex == TAB_NONE) {
            // The callback is stored in dataCallback as well as handed to the query.
            EpgCommentManager.getInstance().queryUserReplies(
                    AccountHelper.getStoredUserKey(),
                    dataCallback = UserDataCallback.create(this));
        } else if (tabIndex == TAB_SYS) {
            EpgCommentManager manager = EpgCommentManager.getInstance();
            String userKey = AccountHelper.getStoredUserKey();
            EpgManager.OnDataUpdated callback = dataCallback = SysNotificationCallback.create(this);
            StringBuilder builder = new StringBuilder();
            // manager.sysNotification is read here without a check, so it must already be set when
            // a system page queries; the request asks for notices after its last query time, page
            // 1 of size 10.
            builder.append("/epg/comment/user-query-latest-sys-notification?userid=").append(userKey)
                    .append("&last_query_time=").append(manager.sysNotification.last_query_sys_notification_time)
                    .append("&pagenum=1&pagesize=10");
            // The token's Type goes to the retrieve task together with the manager's downloader,
            // which carries the query string set next.
            Type type = new SysNotificationTypeToken(manager).getType();
            manager.sysNotificationDownloader.setQueryString(builder.toString());
            // The policy is set for the path before the task is made, since the task gets it back
            // through getApiCachePolicy. Worked key: user "u" with last time 500 gives
            // "..._u_500_1_10", so each new last query time is a new cache entry; the "_1_10" must
            // stay in step with pagenum and pagesize above.
            manager.epgService.setApiCachePolicy("/epg/comment/user-query-latest-sys-notification",
                    new EpgManager.CachePolicy(1, 1));
            // The cache key is built from the user, the last query time and the page
            manager.epgService.createRetrieveTask(callback,
                    "/epg/comment/user-query-latest-sys-notification_" + userKey + "_"
                            + manager.sysNotification.last_query_sys_notification_time + "_1_10",
                    manager.epgService.getApiCachePolicy("/epg/comment/user-query-latest-sys-notification"),
                    type, manager.sysNotificationDownloader)
                    .executeOnExecutor(EpgManager.mEpgTaskExecutor, new Void[0]);
        }
    }

    @Override
    public final void onRefresh() {
    }

    private LinearLayout createEmptyView() {
        int id = tabIndex == TAB_NONE ? R.string.epg_comment_no_reply : R.string.epg_no_sys_notification;
        return new EPGNoDataView(getContext(), id);
    }

    @Override
    public final void clearSelection() {
    }

    @Override
    public final void onSelectionChanged() {
    }

    @Override
    public final void onDataLoaded() {
    }

    /**
     * hideLoading runs even for null, so an empty answer ends the loading state while the list
     * keeps what it showed.
     */
    public void setData(UserNotification notification) {
        hideLoading();
        if (notification != null) {
            this.notification = notification;
            // The adapter is chosen by tabIndex, the same test the constructor used, so the cast
            // matches the adapter made there.
            if (tabIndex == TAB_NONE) {
                ((CommentListAdapter) adapter).updateNotification(this.notification);
            }
            else {
                ((SysNotificationAdapter) adapter).setNotification(this.notification);
            }

            // The count is read after the adapter has taken the new data, so the empty view
            // follows that data.
            if(adapter.getCount() == 0) {
                listView.showEmptyView();
            }
            else {
                listView.hideEmptyView();
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replays the last answer without a new query; before any answer arrives notification is null
     * and only the loading view is hidden.
     */
    @Override
    public final void refreshData() {
        setData(notification);
    }
}
