package com.xiaomi.mitv.phone.remotecontroller.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseTrackingFragment;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.notification.NotificationListView;
import com.xiaomi.mitv.phone.remotecontroller.notification.UserNotificationActivity;
import com.xiaomi.mitv.phone.remotecontroller.notification.adapter.CommentListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;

/**
 * The message centre's first page, as its tab reads: the replies to the user's comments, those
 * EpgCommentManager keeps, then those the server has since, as the notifications' replies tab
 * (NotificationListView) loads them; Reply replies from the input bar at the page's foot, as there.
 */
public final class UserNotificationFragment extends BaseTrackingFragment {
  /** The replies query's callback, kept while the page lives: the query's task holds it weakly. */
  private EpgManager.OnDataUpdated repliesCallback;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View rootView = View.inflate(getContext(), R.layout.fragment_message, null);
    FlexibleListView listView = (FlexibleListView) rootView.findViewById(R.id.main_list);
    listView.setCanPullDown(false);
    listView.setCanLoadMore(false);
    CommentListAdapter adapter = new CommentListAdapter(getContext(),
        R.layout.user_notification_comment_item_view, NotificationListView.TAB_NONE); // the replies tab
    EpgCommentManager manager = EpgCommentManager.getInstance();
    adapter.listener = new UserNotificationActivity.ReplyBar(getActivity(), (ViewGroup) rootView);
    adapter.updateNotification(manager.userNotification);
    listView.setAdapter(adapter);
    manager.queryUserReplies(AccountHelper.getStoredUserKey(), repliesCallback = replies -> {
      if (replies != null) {
        adapter.updateNotification((UserNotification) replies);
        manager.mergeUserNotification((UserNotification) replies);
      }
    });
    return rootView;
  }
}
