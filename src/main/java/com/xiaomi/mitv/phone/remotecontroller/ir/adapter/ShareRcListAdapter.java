/*
 * Lists shared remote devices sorted by their distance from the phone, each with an icon, name,
 * address, good and bad counts and a formatted distance. Loading starts in requestLocationAndLoad,
 * which asks LocationHelper for a location. LocationResultListener passes the result to
 * onLocationResult, which stores the coordinates and rebuilds the rows through updateItems. Until
 * a lookup succeeds the coordinates keep the -10000 marker, and formatDistance shows no distance.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ShareRcListAdapter extends BaseAdapter {
    public static final String TAG = "ShareRcListAdapter";
    public List<DeviceItem> items = new ArrayList();
    private Context context;
    /**
     * -10000 lies outside any real latitude, so formatDistance treats it as no known location;
     * only latitude is checked.
     */
    double latitude = -10000.0d;
    double longitude = -10000.0d;
    private View.OnClickListener onClickListener;

    public ShareRcListAdapter(Context context, View.OnClickListener onClickListener) {
        this.context = context.getApplicationContext();
        this.onClickListener = onClickListener;
    }

    private RemoteDevice getDevice (int i ){
        if (this.items == null || i >= this.items.size()) {
            return null;
        }
        return this.items.get(i).device;
    }

    void onLocationResult(List list, Boolean result, double lat, double lng) {
        new StringBuilder("getLocation result: ").append(result);
        // A failed lookup leaves the existing rows and coordinates unchanged.
        if (result) {
            this.latitude = lat;
            this.longitude = lng;
            updateItems(list);
        }
    }

    private void requestLocationAndLoad(List<RemoteDevice> list) {
        // The device list travels with the listener, so the rows are built from that same list
        // once the location arrives.
        LocationHelper.getInstance().requestLocation(false, new LocationResultListener(this, list));
    }

    /**
     * Returns an empty string when no location is known or the value is 4000000 or more; values of
     * 10 or less use the less-than-10m string.
     */
    private String formatDistance(int i) {
        if (this.latitude == -10000.0d) {
            return "";
        }
        if (i <= 10) {
            return this.context.getString(R.string.less_than_10m);
        }
        if (i >= 4000000) {
            return "";
        }
        if (i >= 1000) {
            // Rounds to tens before dividing by 100: 1234 gives 123.4, rounded to 123, then 1.23;
            // 1005 gives 100.5, rounded to 101, then 1.01; DecimalFormat drops trailing zeros, so
            // 2000 shows as 2.
            return String.format(this.context.getString(R.string.rc_add_distance_km), new DecimalFormat("#.##").format(((double) Math.round(((double) i) / 10.0d)) / 100.0d));
        }
        return String.format(this.context.getString(R.string.rc_add_distance), Integer.valueOf(i));
    }

    /**
     * Rebuilds the rows in ascending order of distance, because SparseArray walks its keys in
     * ascending order; devices whose record is null get no row, and a null list leaves the adapter
     * empty.
     */
    private void updateItems(List<RemoteDevice> list) {
        this.items.clear();
        if (list != null) {
            SparseArray<DeviceItem> sparseArray = new SparseArray<>();
            for (RemoteDevice remoteDevice : list) {
                DeviceItem item = new DeviceItem();
                item.device = remoteDevice;
                MatchRecord matchRecord = (MatchRecord) remoteDevice.device;
                if (matchRecord != null) {
                    item.distance = LocationHelper.getDistance(matchRecord.getLatitude(), matchRecord.getLongitude(), this.latitude, this.longitude);
                    // Items are keyed by distance; equal distances move to the next free key
                    int i = item.distance;
                    // For distances 50, 50 and 51 the keys become 50, 51 and 52, so tied items
                    // keep their input order; the stored distance itself is not changed.
                    while (sparseArray.get(i) != null) {
                        i++;
                    }
                    sparseArray.put(i, item);
                }
            }
            for (int index = 0; index < sparseArray.size(); index++) {
                this.items.add(sparseArray.valueAt(index));
            }
        }
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        if (this.items == null || i >= this.items.size()) {
            return null;
        }
        return this.items.get(i);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        return 0;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        DeviceViewHolder deviceViewHolder;
        String str;
        if (view == null) {
            view = View.inflate(this.context, R.layout.share_device_list_item, null);
            deviceViewHolder = new DeviceViewHolder((byte) 0);
            deviceViewHolder.icon = (ImageView) view.findViewById(R.id.device_icon);
            deviceViewHolder.title = (TextView) view.findViewById(android.support.compat.R.id.title);
            deviceViewHolder.subtitle = (TextView) view.findViewById(R.id.subtitle);
            deviceViewHolder.subtitleRight = (TextView) view.findViewById(R.id.subtitle_r);
            deviceViewHolder.goodCount = (TextView) view.findViewById(R.id.good_count);
            deviceViewHolder.badCount = (TextView) view.findViewById(R.id.bad_count);
            deviceViewHolder.divider = view.findViewById(R.id.item_divider);
            deviceViewHolder.contentGroup = view.findViewById(R.id.content_group);
            deviceViewHolder.contentGroup.setOnClickListener(this.onClickListener);
            view.setTag(deviceViewHolder);
        } else {
            deviceViewHolder = (DeviceViewHolder) view.getTag();
        }
        // The position is set again on every bind so the click listener reads the current row,
        // even from a recycled view.
        deviceViewHolder.contentGroup.setTag(Integer.valueOf(i));
        DeviceItem item = (DeviceItem) getItem(i);
        RemoteDevice remoteDevice = item.device;
        if (remoteDevice != null) {
            deviceViewHolder.icon.setImageResource(DeviceInfoFactory.getExtendedHomeIcon(remoteDevice.getKind()));
            deviceViewHolder.title.setText(remoteDevice.name);
            MatchRecord matchRecord = (MatchRecord) remoteDevice.device;
            if (matchRecord != null) {
                str = matchRecord.getAddress();
                // The good count comes from the record's sort order and the bad count from its
                // sort group.
                deviceViewHolder.goodCount.setText(this.context.getString(R.string.share_rating_good_count, matchRecord.getSortOrder()));
                deviceViewHolder.badCount.setText(this.context.getString(R.string.share_rating_bad_count, matchRecord.getSortGroup()));
            } else {
                str = null;
            }
            if (str == null || str.length() == 0) {
                // It hides the subtitle when the record has no address.
                deviceViewHolder.subtitle.setVisibility(View.GONE);
            } else {
                deviceViewHolder.subtitle.setText(str);
                deviceViewHolder.subtitle.setVisibility(View.VISIBLE);
            }
            // The distance text is recomputed on each bind, so it stays empty while no location is
            // known.
            deviceViewHolder.subtitleRight.setText(formatDistance(item.distance));
        }
        return view;
    }

    private final class DeviceViewHolder {
        TextView badCount;
        View contentGroup;
        View divider;
        TextView goodCount;
        ImageView icon;
        TextView subtitle;
        TextView subtitleRight;
        TextView title;

        private DeviceViewHolder() {
        }

        DeviceViewHolder(byte b) {
            this();
        }
    }

    /**
     * Pairs a device with its distance from the last successful location, as computed in
     * updateItems.
     */
    public final class DeviceItem {
        public int distance = 0;
        public RemoteDevice device = null;

        public DeviceItem() {
        }
    }
}
