/*
 * Backs a list of devices from DeviceModelManager: the count and each row's RemoteDevice are read
 * from the manager on every call, so the list shows its current device set whenever it is
 * refreshed. getView inflates or recycles a row, keeps its child views in a DeviceViewHolder
 * stored as the row's tag, and records the row position on the row's content group. A click on
 * that group reads the position back, resolves the RemoteDevice through getItem and hands it to
 * the OnDeviceClickListener given to the constructor.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;

public final class DeviceListAdapter extends BaseAdapter {
    private Context context;
    private OnDeviceClickListener selectListener;

    /**
     * One listener is shared by every row; it relies on the Integer position that getView sets as
     * the content group's tag, so a recycled row always reports the device it currently shows.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            RemoteDevice item = (RemoteDevice) getItem(position);
            selectListener.onDeviceClick(item);
        }
    };

    public DeviceListAdapter(Context context, OnDeviceClickListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    @Override
    public int getCount() {
        return DeviceModelManager.getInstance().getMilinkDeviceCount();
    }

    @Override
    public Object getItem(int position) {
        return DeviceModelManager.getInstance().getMilinkDevicesCopy().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the device list changes order or
        // size.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        if (convertView == null) {
            // Only a new row has its views looked up and the click listener attached; recycled
            // rows reuse both through the holder tag.
            convertView = View.inflate(context, R.layout.milink_device_list_item, null);
            holder = new DeviceViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.subtitleRight = (TextView) convertView.findViewById(R.id.subtitle_r);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.device_type_icon);
            holder.statusText = (TextView) convertView.findViewById(R.id.device_status);
            holder.divider = convertView.findViewById(R.id.item_divider);
            convertView.setTag(holder);

            holder.contentGroup = convertView.findViewById(R.id.content_group);
            holder.contentGroup.setOnClickListener(itemClickListener);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        // tag pos
        holder.contentGroup.setTag(position);

        // Visibility is reset on every bind because a recycled row keeps whatever state its
        // previous device left; both subtitles stay hidden in this list.
        holder.subtitle.setVisibility(View.GONE);
        holder.subtitleRight.setVisibility(View.GONE);
        holder.statusText.setVisibility(View.VISIBLE);
        holder.typeIcon.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);

        RemoteDevice item = (RemoteDevice) getItem(position);
        // For a null item the row keeps the icon, title and status it last showed.
        if (item != null) {

            // The home icon is chosen from the device kind, while the type icon is always the
            // Wi-Fi drawable.
            holder.icon.setImageResource(DeviceInfoFactory.getExtendedHomeIcon(item.getKind()));
            holder.title.setText(item.name);
            holder.typeIcon.setImageResource(R.drawable.ic_wifi_v5);
            // item.device must be a DeviceInfo. A device that is not yet discovered shows "new
            // found"; otherwise it shows online or offline by its connected flag, offline in grey.
            final DeviceInfo device = (DeviceInfo) item.device;
            holder.statusText.setTextColor(device.discovered && !device.connected ? 0xFF666666 : context.getResources().getColor(R.color.v5_blue_color));
            if (!device.discovered) {
                holder.statusText.setText(R.string.milink_device_newfound);
            } else {
                if (device.connected) {
                    holder.statusText.setText(R.string.milink_device_online);
                } else {
                    holder.statusText.setText(R.string.milink_device_offline);
                }
            }
        }

        return convertView;
    }

    /**
     * Receives the RemoteDevice of the row whose content group was tapped.
     */
    public interface OnDeviceClickListener {
        public void onDeviceClick(RemoteDevice device);
    }

    /**
     * Caches the child views of one row so a recycled row needs no further findViewById lookups.
     */
    private final class DeviceViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView subtitleRight;
        TextView statusText;
        View contentGroup;
        ImageView typeIcon;
        View divider;
    }
}
