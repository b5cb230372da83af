package com.xiaomi.mitv.phone.remotecontroller.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseTrackingFragment;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.notification.adapter.SysNotificationAdapter;

/**
 * The message centre's first page: the system notifications the user has received, as
 * EpgCommentManager keeps them.
 */
public final class UserNotificationFragment extends BaseTrackingFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View rootView = View.inflate(getContext(), R.layout.fragment_message, null);
    FlexibleListView listView = (FlexibleListView) rootView.findViewById(R.id.main_list);
    listView.setCanPullDown(false);
    listView.setCanLoadMore(false);
    SysNotificationAdapter adapter = new SysNotificationAdapter(getContext(),
        R.layout.sys_notification_item_view, 1); // 1: the system tab
    adapter.setNotification(EpgCommentManager.getInstance().sysNotification);
    listView.setAdapter(adapter);
    return rootView;
  }
}
