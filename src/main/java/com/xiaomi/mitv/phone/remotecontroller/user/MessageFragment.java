/*
 * Lists the push history in a fragment. The fragment inflates its layout and attaches an adapter
 * that reads PushHistoryManager.getHistory once, when the adapter is built. Each row shows two
 * text fields of one history entry. Tapping a row sends that entry to
 * PushHistoryManager.handlePushAction.
 */
package com.xiaomi.mitv.phone.remotecontroller.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mipush.sdk.l;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseTrackingFragment;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.push.PushHistoryManager;

import java.util.List;

public final class MessageFragment extends BaseTrackingFragment {

  private FlexibleListView listView;

  private View rootView;

  /**
   * Must run after rootView is inflated. Pull-down and load-more are both off, so the list shows
   * only what the adapter read when it was created.
   */
  private void setupList() {
    listView = (FlexibleListView) rootView.findViewById(R.id.main_list);
    listView.setCanPullDown(false);
    listView.setCanLoadMore(false);
    listView.setAdapter(new MessageAdapter());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    rootView = View.inflate(getContext(), R.layout.fragment_message, null);
    setupList();
    return rootView;
  }

  private final class MessageAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Read once in the constructor and never reloaded here. A null list counts as empty: getCount
     * returns 0, so getView is never asked for a row.
     */
    private List<l> messages;

    public MessageAdapter() {
      messages = PushHistoryManager.getHistory();
    }

    @Override
    public int getCount() {
      return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
      return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // A row is inflated only when no recycled view is offered. Its child views are cached in a
      // ViewHolder stored as the row's tag, so later binds skip findViewById.
      if (convertView == null) {
        convertView = View.inflate(XMRCApplication.getInstance().getApplicationContext(), R.layout.message_list_item, null);
        holder = new ViewHolder();
        holder.contentView = convertView.findViewById(R.id.content);
        holder.titleView = (TextView) convertView.findViewById(R.id.title);
        holder.subTitleView = (TextView) convertView.findViewById(R.id.sub_title);
        holder.contentView.setOnClickListener(this);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // The position is written on every bind, not only at inflation, because a recycled row may
      // now show a different entry. onClick reads this tag back to find the tapped entry.
      holder.contentView.setTag(position);
      l data = (l) getItem(position);
      holder.titleView.setText(data.p);
      holder.subTitleView.setText(data.o);
      return convertView;
    }

    @Override
    public void onClick(View v) {
      // A missing or non-integer tag, or a position outside the list, throws here. The exception
      // is printed and the tap does nothing.
      try {
        int position = (int) v.getTag();
        PushHistoryManager.handlePushAction(XMRCApplication.getInstance().getApplicationContext(), (l) getItem(position));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    private final class ViewHolder {
      View contentView;
      TextView titleView;
      TextView subTitleView;
    }
  }
}
