/*
 * Lays out device types three per row. Each row from getCount covers three consecutive entries,
 * and getView fills the left, middle and right cells, blanking any cell past the end. Every cell
 * carries its flat index in deviceTypes as a tag, so the one shared click listener can tell which
 * type was tapped.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKDeviceType;

import java.util.ArrayList;
import java.util.List;

public final class DeviceTypeAdapter extends BaseAdapter {
    /**
     * This is the adapter's own copy; setDeviceTypes replaces its contents and leaves the caller's
     * list untouched.
     */
    private List<DKDeviceType> deviceTypes = new ArrayList<DKDeviceType>();
    private Context context;
    private View.OnClickListener clickListener;

    public DeviceTypeAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context.getApplicationContext();
        this.clickListener = clickListener;
    }

    public final void setDeviceTypes(List<DKDeviceType> deviceTypes) {
        this.deviceTypes.clear();
        if (deviceTypes != null) {
            this.deviceTypes.addAll(deviceTypes);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // The row count is the ceiling of n/3: 7 types give (7+2)/3 = 3 rows, and 0 types give 0
        // rows.
        return (deviceTypes.size() + 2) / 3;
    }

    @Override
    public final Object getItem(int position) {
        // Indexes the flat deviceTypes list, not rows, and returns null at or past its end.
        if (position >= deviceTypes.size()) {
            return null;
        }
        return deviceTypes.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        DeviceViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context, R.layout.device_type_list_item, null);
            holder = new DeviceViewHolder();
            holder.leftView = view.findViewById(R.id.device_left);
            holder.leftView.setOnClickListener(clickListener);
            holder.leftIcon = (ImageView) holder.leftView.findViewById(R.id.item_icon);
            holder.leftName = (TextView) holder.leftView.findViewById(R.id.item_name);
            holder.midView = view.findViewById(R.id.device_mid);
            holder.midView.setOnClickListener(clickListener);
            holder.midIcon = (ImageView) holder.midView.findViewById(R.id.item_icon);
            holder.midName = (TextView) holder.midView.findViewById(R.id.item_name);
            holder.rightView = view.findViewById(R.id.device_right);
            holder.rightView.setOnClickListener(clickListener);
            holder.rightIcon = (ImageView) holder.rightView.findViewById(R.id.item_icon);
            holder.rightName = (TextView) holder.rightView.findViewById(R.id.item_name);
            view.setTag(holder);
        } else {
            holder = (DeviceViewHolder) view.getTag();
        }
        // Tags hold flat indexes: row 2 tags its cells 6, 7 and 8, even where a cell is blank, so
        // a click on a blank cell reports an index at or past deviceTypes.size().
        holder.leftView.setTag(position * 3);
        holder.midView.setTag(position * 3 + 1);
        holder.rightView.setTag(position * 3 + 2);

        // init item
        DKDeviceType deviceType;
        // The left cell always exists, because any row r below ceil(n/3) satisfies 3r < n.
        deviceType = deviceTypes.get(position * 3);
        holder.leftIcon.setImageResource(DeviceInfoFactory.getHomeIcon(deviceType.deviceid));
        holder.leftName.setText(deviceType.getDisplayName(context));
        // Cells past the end are cleared rather than skipped, so a recycled row does not keep old
        // data; with 7 types, row 2 fills only its left cell, index 6.
        if (position * 3 + 1 < deviceTypes.size()) {
            deviceType = deviceTypes.get(position * 3 + 1);
            holder.midIcon.setImageResource(DeviceInfoFactory.getHomeIcon(deviceType.deviceid));
            holder.midName.setText(deviceType.getDisplayName(context));
        } else {
            holder.midIcon.setImageDrawable(null);
            holder.midName.setText("");
        }
        if (position * 3 + 2 < deviceTypes.size()) {
            deviceType = deviceTypes.get(position * 3 + 2);
            holder.rightIcon.setImageResource(DeviceInfoFactory.getHomeIcon(deviceType.deviceid));
            holder.rightName.setText(deviceType.getDisplayName(context));
        } else {
            holder.rightIcon.setImageDrawable(null);
            holder.rightName.setText("");
        }

        return view;
    }

    private final class DeviceViewHolder {

        ImageView leftIcon;
        ImageView midIcon;
        ImageView rightIcon;
        TextView leftName;
        TextView midName;
        TextView rightName;
        View leftView;
        View midView;
        View rightView;
    }
}
