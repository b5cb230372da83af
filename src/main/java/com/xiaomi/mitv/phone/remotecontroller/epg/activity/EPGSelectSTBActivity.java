/*
 * Lists the remote devices that can act as a set-top box and lets the user switch the active one.
 * initViews filters the shared DeviceModelManager device list into StbListAdapter. The adapter
 * highlights the row whose remoteId matches currentDeviceId with a visible arrow and orange text.
 * Tapping a different device selects it through DeviceModelManager and calls reloadAll on the
 * ChannelManager, so the guide data follows the new box. Tapping any row then closes the screen.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;

import java.util.ArrayList;
import java.util.List;

public class EPGSelectSTBActivity extends LoadingActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = "EPGSelectSTBActivity";

    private ListView stbListView;
    private StbListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onLoadingClick() {

    }

    @Override
    public void onLoadFailClick() {

    }

    private void initViews() {
        setContentView(R.layout.activity_epg_select_stb);
        setTitle(getResources().getString(R.string.select_stb));

        stbListView = (ListView) findViewById(R.id.epg_stb_listview);
        // The adapter starts empty, and getCount returns 0 until setItems fills it below.
        adapter = new StbListAdapter(this);
        List<RemoteDevice> stbDevices = new ArrayList<RemoteDevice>();
        // Since && binds tighter than ||, type 5 devices are kept whatever their record says. For
        // type 2, device is cast to MatchRecord, so any other class there throws
        // ClassCastException.
        for (RemoteDevice device : DeviceModelManager.SingletonHolder.getInstance().devices) {
            // keep devices of type 2 whose record is shown, and devices of type 5
            if (device.getKind() == 2 && ((MatchRecord) device.device).show
                    || device.getKind() == 5) {
                stbDevices.add(device);
            }
        }
        // setItems copies the filtered entries into the adapter's own list, so later changes to
        // stbDevices do not reach the list view.
        adapter.setItems(stbDevices);
        stbListView.setAdapter(adapter);
        stbListView.setDivider(null);
        stbListView.setOnItemClickListener(this);
    }

    static final class ViewHolder {
        TextView name;
        View arrow;
    }

    public final class StbListAdapter extends BaseAdapter {
        private Context context;
        List<RemoteDevice> items;

        public StbListAdapter(Context context) {
            this.context = context;
        }

        /**
         * One backing list is reused across calls. It is created on first use, cleared, refilled,
         * and then the ListView is notified so it redraws. Passing null here would throw inside
         * addAll.
         */
        private void setItems(List<RemoteDevice> items) {
            if (this.items == null) {
                this.items = new ArrayList<RemoteDevice>();
            }
            this.items.clear();

            this.items.addAll(items);

            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int position) {
            // Returns null while no list has been set, and onItemClick checks for that null before
            // using the device.
            return items == null ? null : items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered. Its two child views are
            // cached in a ViewHolder tag, so recycled rows skip findViewById.
            if (convertView == null) {
                v = EPGSelectSTBActivity.this.getLayoutInflater().inflate(R.layout.epg_select_stb_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) v.findViewById(R.id.item_cnname);
                viewHolder.arrow = v.findViewById(R.id.current_focus_arrow);
                v.setTag(viewHolder);
            } else {
                v = convertView;
                viewHolder = (ViewHolder) v.getTag();
            }

            // Colour and arrow are reset on every bind because a recycled row may still carry the
            // highlight of another device.
            viewHolder.name.setTextColor(getResources().getColor(R.color.main_theme_text_color));
            viewHolder.arrow.setVisibility(View.INVISIBLE);

            if (position < items.size()) {
                viewHolder.name.setText(items.get(position).name);
                // Only the current device is highlighted. For example, if currentDeviceId is 7,
                // only the row whose device has remoteId 7 shows the arrow and orange text.
                if (items.get(position).remoteId == DeviceModelManager.SingletonHolder.getInstance().currentDeviceId) {
                    viewHolder.arrow.setVisibility(View.VISIBLE);
                    viewHolder.name.setTextColor(getResources().getColor(R.color.v5_orange_color));
                }
            }
            return v;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RemoteDevice device = (RemoteDevice) adapter.getItem(position);
        if (device != null) {
            // Tapping the device that is already current skips selectDevice and the channel
            // reload, but finish still runs.
            if (DeviceModelManager.SingletonHolder.getInstance().currentDeviceId != device.remoteId) {
                DeviceModelManager.SingletonHolder.getInstance().selectDevice(device.remoteId, true);
                // The shared EPG manager is cast to ChannelManager so its guide data can be
                // reloaded for the newly selected box.
                ChannelManager cm = (ChannelManager) AppConfig.getEpgManager();
                cm.reloadAll();
            }
            finish();
        }
    }
}
