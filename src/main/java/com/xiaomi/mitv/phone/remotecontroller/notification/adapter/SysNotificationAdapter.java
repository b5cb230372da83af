/*
 * Backs a list of system notices. setNotification appends each UserNotification's
 * new_sys_notifications to the end of the list in their given order, then refreshes the view.
 * getView inflates the layout passed to the constructor and shows each notice's content, with the
 * enter arrow visible only when the notice names a target_activity.
 */
package com.xiaomi.mitv.phone.remotecontroller.notification.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.epg.def.SysNotificationData;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;
import com.xiaomi.passport.R;

import java.util.ArrayList;
import java.util.List;

public final class SysNotificationAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Grows only by appending: earlier items stay across calls, nothing is removed, and nothing is
     * checked for duplicates, so passing the same notice twice lists it twice.
     */
    private List<SysNotificationData> items;
    private  int layoutResId;
    private int variant;

    private UserNotification notification;

    public SysNotificationAdapter(Context context,int layoutResId,int variant)
    {
        this.items = new ArrayList();
        this.context = context;
        this.layoutResId = layoutResId;
        this.variant = variant;
    }

    /**
     * new_sys_notifications must be non-null. Each notice lands at the current end, so three new
     * notices after two existing ones take positions 2, 3 and 4 in their given order.
     */
    private void addNewSysNotifications(final UserNotification userNotification){
        int mItemsSize;

        mItemsSize = this.items.size();
        if(userNotification.new_sys_notifications.size() > 0){
            for(int i = 0;i < userNotification.new_sys_notifications.size();i++){
                int insertPos;
                SysNotificationData comment;

                comment = userNotification.new_sys_notifications.get(i);
                // walks past the existing entries, so each new one is appended at the end
                for(insertPos = mItemsSize; insertPos < this.items.size(); insertPos++){
                    this.items.get(insertPos);
                }

                this.items.add(insertPos, comment);
            }
        }
    }
    /**
     * A null notification is ignored; otherwise the stored notification is replaced, but the list
     * keeps its earlier entries.
     */
    public final void setNotification(final UserNotification userNotification) {
        if(userNotification != null) {
            notification = userNotification;
            addNewSysNotifications(notification);
            this.notifyDataSetChanged();
        }
    }
    
    @Override
    public final int getCount() {
        return items.size();
    }
    
    @Override
    public final Object getItem(int index) {
        return this.items.get(index);
    }
    
    @Override
    public final long getItemId(int position) {
        // Ids are positions; since new items are only appended, an existing row keeps its id.
        return (long)position;
    }
    
    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Rows are inflated from the layout id given to the constructor, and a ViewHolder is
            // made once per inflated row and kept as its tag.
            convertView = LayoutInflater.from(this.context).inflate(this.layoutResId, null);
            holder = new ViewHolder();
            holder.divider = convertView.findViewById(R.id.divider);
            holder.content = (TextView)convertView.findViewById(com.evlerio.flvuk.remotecontroller.R.id.content);
            holder.enter = convertView.findViewById(com.evlerio.flvuk.remotecontroller.R.id.enter);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        final SysNotificationData item = this.items.get(position);
        // Both branches set the divider on every bind, so a recycled row never keeps the state of
        // its old position. The last row hides it.
        if (position == this.items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.content.setText(item.content);
        if (!TextUtils.isEmpty(item.target_activity)) {
            holder.enter.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the arrow's space reserved, so the text width matches rows that show
            // it.
            holder.enter.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    
    /**
     * Views found once per inflated row and reused on every later bind.
     */
    public final class ViewHolder
    {
        View divider;
        TextView content;
        View enter;
    }
}
