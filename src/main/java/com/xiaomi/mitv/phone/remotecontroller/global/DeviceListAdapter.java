/*
 * Backs the home device list: reloadDevices pulls devices from DeviceModelManager, orders IR
 * devices in sparse arrays by distance from the last location fix, puts Wi-Fi and Bluetooth
 * devices after them in arrival order, may add an empty share placeholder, and flattens everything
 * into items. Each entry of items is shown as a main row (MainViewHolder, filled by bindMainItem
 * with icon, status, distance and section header) and a pad row (PadViewHolder, filled by
 * bindPadItem with a button layout chosen by device kind). Clicks resolve the view back to an
 * index into items, then send key names to the RemoteDevice or launch activities. items and groups
 * are shared state read by binding, click and header code, so reloadDevices rebuilds them
 * together, and AdapterHandler runs deferred expandManager calls after a rebuild or an AC key
 * press.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DisplaySettings;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGChannelActivity_v53;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.EditDeviceActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.RoomActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.ShareRCListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.IRKeyOrderComparator;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.SharedDeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyLabelUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves each entry of items as a main row plus a pad row. The position-based overrides below map
 * positions straight onto items, so items must only be rebuilt through reloadDevices to stay
 * aligned with groups.
 */
public final class DeviceListAdapter extends com.h6ah4i.android.widget.advrecyclerview.g.c_2 implements
        RecyclerViewExpandableItemManager.a_2, RecyclerViewExpandableItemManager.b_2 {
    private static final String TAG = "MyExpandableItemAdapter";
    
    /**
     * Posted by reloadDevices for each device whose record is active; the handler finds that
     * device in items by reference and calls expandManager.a with its index.
     */
    private static final int MSG_UPDATE_ITEM = 1000;
    
    private static final int MSG_NOTIFY_CHANGED = 1001;

    /**
     * Posted after an AC key is sent, with the group index in arg1; the handler passes that index
     * to expandManager.e.
     */
    private static final int MSG_TOGGLE_GROUP = 1002;
    
    private static final int VIEW_TYPE_GROUP = 0;
    
    private static final int VIEW_TYPE_CHILD = 1;
    
    private static final int VIEW_TYPE_THIRD = 2;

    private static final int VIEW_TYPE_FOURTH = 3;

    /**
     * Page that owns edit mode; a long press on an editable device row writes editingDevice here
     * and calls setEditMode(true).
     */
    ControllerHomePageV53Bak homePage;
    /**
     * Taken from the page at construction and used for string lookups, resources and every
     * activity launch in this class.
     */
    Context context;
    RecyclerViewExpandableItemManager expandManager;
    /**
     * Must exist before reloadDevices runs, because reloadDevices posts MSG_UPDATE_ITEM to it. A
     * Handler built with no looper argument handles messages on the constructing thread's looper.
     */
    Handler handler;
    /**
     * -10000 lies outside any real latitude or longitude and marks that no fix has arrived yet;
     * getDistanceText returns an empty string while latitude still holds it, and onLocationResult
     * replaces both fields together.
     */
    double latitude = -10000.0;
    double longitude = -10000.0;
    /**
     * Flattened rows in section order IR, Wi-Fi, Bluetooth. An index here is the group position
     * used by every bind and click path, and an entry whose device is null is the share
     * placeholder row.
     */
    private List<DeviceItem> items = new ArrayList<DeviceItem>();
    /**
     * After reloadDevices this always holds three sparse arrays: index 0 IR keyed by distance, 1
     * Wi-Fi and 2 Bluetooth keyed by insertion count. findGroupForPosition relies on their sizes
     * matching the order in which items was filled.
     */
    private List<SparseArray<DeviceItem>> groups = new ArrayList<SparseArray<DeviceItem>>();

    /**
     * Pad buttons go through sendKey and onKeyLongClick, main-row views through onGroupClick and
     * onDeviceLongClickView. Each handler resolves its row from the clicked view, so one listener
     * instance serves every holder.
     */
    public View.OnClickListener padClickListener = view -> sendKey(view);
    private View.OnClickListener mainClickListener = view -> onGroupClick(view);
    private View.OnLongClickListener mainLongClickListener = view -> onDeviceLongClickView(view);
    private View.OnLongClickListener padLongClickListener = view -> onKeyLongClick(view);

    /**
     * The handler is created before reloadDevices because the reload may post MSG_UPDATE_ITEM for
     * active devices. The adapter registers itself with expandManager under both listener
     * interfaces it implements before the first load.
     */
    public DeviceListAdapter(ControllerHomePageV53Bak controllerHomePageV53Bak, RecyclerViewExpandableItemManager recyclerViewExpandableItemManager) {
        homePage = controllerHomePageV53Bak;
        context = controllerHomePageV53Bak.getContext();
        expandManager = recyclerViewExpandableItemManager;
        handler = new AdapterHandler(this);
        expandManager.a((RecyclerViewExpandableItemManager.b_2) this);
        expandManager.a((RecyclerViewExpandableItemManager.a_2) this);
        // Ids are derived from positions by a(int) and a(int, int) below.
        setHasStableIds(true);
        reloadDevices();
    }

    /**
     * Returns null both for an index past the end of items and for the placeholder row, whose
     * device is null; callers treat null as no real device. A negative index is not checked and
     * makes items.get throw.
     */
    @android.support.annotation.Nullable
    private RemoteDevice getDevice(int groupPosition) {
        RemoteDevice remoteDevice = null;
        if (items != null && groupPosition < items.size()) {
            DeviceItem deviceItem = items.get(groupPosition);
            remoteDevice = deviceItem.device;
        }
        return remoteDevice;
    }

    /**
     * Maps the six AC pad button ids to key names. Only a matched id sends and then posts
     * MSG_TOGGLE_GROUP for the same group; unmatched ids return without posting. Exceptions from
     * sendKey propagate to the caller, sendKey(View).
     */
    private void sendAcKeyCommand(View view, RemoteDevice remoteDevice, int groupPosition) throws Exception {
        if (view == null || remoteDevice == null) {
            return ;
        }
        switch (view.getId()) {
            case R.id.ac_power:
                remoteDevice.sendKey("power");
                break;
            case R.id.ac_mode:
                remoteDevice.sendKey("MODE");
                break;
            case R.id.ac_speed:
                remoteDevice.sendKey("wind_speed");
                break;
            case R.id.ac_sweep:
                remoteDevice.sendKey("shake_wind");
                break;
            case R.id.ac_temp_up:
                remoteDevice.sendKey("tempIncSpecial");
                break;
            case R.id.ac_temp_down:
                remoteDevice.sendKey("tempDecSpecial");
                break;
            default:
                return ;
        }
        // Posting instead of calling expandManager here defers that call until this click handler
        // has returned.
        Message message = handler.obtainMessage(MSG_TOGGLE_GROUP);
        message.arg1 = groupPosition;
        handler.sendMessage(message);
    }

    /**
     * Returns true only for the power, ok and home ids, after sending their long-press key names.
     * The result becomes the long-click return value, so false leaves the press unconsumed by this
     * listener.
     */
    private static boolean sendLongKeyCommand(View v, RemoteDevice remoteDevice) throws Exception {
        boolean processed = true;
        switch (v.getId()) {
            case R.id.key_power:
                remoteDevice.sendKey("power_long");
                break;
            case R.id.key_ok:
                remoteDevice.sendKey("ok_long");
                break;
            case R.id.key_home:
                remoteDevice.sendKey("home_long");
                break;
            default:
                processed = false;
        }
        return processed;
    }

    /**
     * Entry point for every pad click. It takes the adapter position of the holder found for the
     * clicked view, returns on NO_POSITION, and turns the flat position through expandManager.c
     * and RecyclerViewExpandableItemManager.b into the index into items. Kind 3 then uses the AC
     * table, every other kind the general table.
     */
    private void sendKey(View v) {
        int flatPosition = com.h6ah4i.android.widget.advrecyclerview.g.h.a(v).getAdapterPosition();
        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }
        long expandableItemPosition = expandManager.c(flatPosition);
        int groupPosition = RecyclerViewExpandableItemManager.b(expandableItemPosition);
        // Any exception in this block, whether from a null device (an index past items or the
        // placeholder row) or from a failed send, is printed and swallowed, so a press never
        // propagates an error out of the listener.
        try {
            RemoteDevice remoteDevice = getDevice(groupPosition);
            // Tracking runs before the send, so a press is counted even if the send then throws.
            Analytics2.resetStats().trackDeviceHome(remoteDevice.getKind());
            switch (remoteDevice.getKind()) {
                case 3:
                    sendAcKeyCommand(v, remoteDevice, groupPosition);
                    break;
                default:
                    sendKeyCommand(v, remoteDevice);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed button ids map to fixed key names. Ids not listed, such as the key_1 to key_6 slots of
     * the projector and common pads, fall to the default branch and send the String stored in the
     * view's tag; a null or non-String tag sends nothing.
     */
    private void sendKeyCommand(View v, RemoteDevice remoteDevice) throws Exception {
        switch (v.getId()) {
            case R.id.key_power:
                remoteDevice.sendKey("power");
                break;
            case R.id.key_stop:
                remoteDevice.sendKey("stop");
                break;
            case R.id.key_play:
                remoteDevice.sendKey("play");
                break;
            case R.id.key_pause:
                remoteDevice.sendKey("pause");
                break;
            case R.id.key_prev:
                remoteDevice.sendKey("prev");
                break;
            case R.id.key_rew:
                remoteDevice.sendKey("REW");
                break;
            case R.id.key_ff:
                remoteDevice.sendKey("FF");
                break;
            case R.id.key_next:
                remoteDevice.sendKey("next");
                break;
            case R.id.key_volume_up:
                remoteDevice.sendKey("vol+");
                break;
            case R.id.key_volume_down:
                remoteDevice.sendKey("vol-");
                break;
            case R.id.key_ok:
                remoteDevice.sendKey("ok");
                break;
            case R.id.key_up:
                remoteDevice.sendKey("up");
                break;
            case R.id.key_down:
                remoteDevice.sendKey("down");
                break;
            case R.id.key_left:
                remoteDevice.sendKey("left");
                break;
            case R.id.key_right:
                remoteDevice.sendKey("right");
                break;
            case R.id.key_home:
                remoteDevice.sendKey("home");
                break;
            case R.id.key_menu:
                remoteDevice.sendKey("menu");
                break;
            case R.id.key_back:
                remoteDevice.sendKey("back");
                break;
            // When AppConfig.isDomesticBuildFlag() is true this button opens the channel guide
            // activity with "from" set to "stb_panel" and sends no key; otherwise it sends "list".
            case R.id.key_channel_list:
                if (AppConfig.isDomesticBuildFlag()) {
                    Analytics2.resetStats();
                    Analytics2.getKeyCount();
                    Intent intent = new Intent(context, EPGChannelActivity_v53.class);
                    intent.putExtra("from", "stb_panel");
                    // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                    // non-Activity context, so the flag is added only in that case.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } else {
                    remoteDevice.sendKey("list");
                }
                break;
            case R.id.key_channel_up:
                remoteDevice.sendKey("ch+");
                break;
            case R.id.key_channel_down:
                remoteDevice.sendKey("ch-");
                break;
            case R.id.key_input:
                remoteDevice.sendKey("input");
                break;
            default:
                Object tag = v.getTag();
                if (tag != null && tag instanceof String) {
                    remoteDevice.sendKey((String)tag);
                }
                break;
        }
    }

    /**
     * Returns an empty string while latitude still holds the -10000 sentinel and for distances of
     * 4,000,000 or more. Otherwise 10 or less gives the fixed short-distance string, 1000 and
     * above is shown divided by 1000 with at most two decimals, and 11 to 999 is passed to the
     * format unchanged, e.g. 250 stays 250.
     */
    private String getDistanceText(int distance) {
        String text = "";
        if (latitude == -10000) {
            // initializing
        } else if (distance <= 10) {
            text = context.getString(R.string.less_than_10m);
        } else if (distance >= 4000000) {
            // Far away on earth
        } else if (distance >= 1000) {
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            // Rounds distance/1000 to two decimals: 12345 gives Math.round(1234.5) = 1235, then
            // 12.35; 1500 gives 150, then 1.5, which the #.## pattern prints as "1.5" with no
            // trailing zero.
            double val = Math.round(distance / 10.0) / 100.0;
            text = String.format(context.getString(R.string.rc_add_distance_km), decimalFormat.format(val));
        } else {
            text = String.format(context.getString(R.string.rc_add_distance), distance);
        }
        return text;
    }

    /**
     * Handles the outcome of a location request. On success both coordinates are stored and
     * reloadDevices recomputes every IR distance and therefore the IR order; on failure the
     * earlier fix, or the sentinel, stays. success is unboxed, so a null Boolean throws
     * NullPointerException.
     */
    void onLocationResult(Boolean success, double latitude, double longitude) {
        new StringBuilder("getLocation result: ").append(success);
        if (success) {
            this.latitude = latitude;
            this.longitude = longitude;
            reloadDevices();
        }
    }

    private void refreshLocation() {
        reloadDevices();
        LocationHelper helper = LocationHelper.getInstance();
        helper.requestLocation(false, new ControllerResultCallback(this));
    }

    /**
     * Called from c(int) before the device is activated. The top value comes from the margin_430
     * dimension; the other two are 16dp converted to pixels and truncated by the int cast, e.g. 32
     * at density 2.0 or 24 at density 1.5.
     */
    private void scrollToGroupTop(int groupPosition) {
        int paddingTop = this.context.getResources().getDimensionPixelSize(R.dimen.margin_430);
        int paddingBottom = (int) (this.context.getResources().getDisplayMetrics().density * 16);
        this.expandManager.a(groupPosition, paddingTop, paddingBottom, paddingBottom);
    }

    private static boolean hasLocation() {
        return false;
    }

    /**
     * Opened from the placeholder row's bottom button and from the IR section's group button; does
     * nothing when context is null.
     */
    final void openShareList() {
        if (context != null) {
            Intent intent = new Intent(context, ShareRCListActivity.class);
            context.startActivity(intent);
        }
    }

    private void openAddDevice() {
        if (context != null) {
            Intent intent = new Intent(context, AddDeviceActivityV52.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private void openDevice(int groupPosition) {
        RemoteDevice remoteDevice = getDevice(groupPosition);

        if (remoteDevice == null) {
            openShareList();
            return;
        }

        switch (remoteDevice.type) {
            case -1:
                if (context != null) {
                    Intent intent = new Intent(context, AddDeviceActivityV52.class);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
                break;
            case 104:
                DeviceType deviceType = remoteDevice.device;
                if (deviceType != null && deviceType instanceof MatchRecord) {
                    RemoteInfo2 typeInfo = new RemoteInfo2();
                    typeInfo.brandId = deviceType.getType();
                    typeInfo.brand = DeviceInfoFactory.getBrand(context, remoteDevice.device.getType());
                    typeInfo.brandId = ((MatchRecord) deviceType).getType();
                    typeInfo.mode = ((MatchRecord) deviceType).getVendorId();
                    typeInfo.extra = ((MatchRecord) deviceType).getMatchId();
                    typeInfo.model = ((MatchRecord) deviceType).getBrandName();
                    typeInfo.versionCode = ((MatchRecord) deviceType).getYellowPageId();
                    typeInfo.remoteId = ((MatchRecord) deviceType).getLineupId();
                    typeInfo.timestamp = ((MatchRecord) deviceType).getAddTime();
                    typeInfo.status = ((MatchRecord) deviceType).getShareLevel();
                    typeInfo.uuid = ((MatchRecord) deviceType).getSource();
                    typeInfo.isSynced = true;
                    java.lang.StringBuilder sb = new java.lang.StringBuilder();
                    sb.append("typeInfo: ").append(typeInfo.model)
                            .append(" ").append(typeInfo.mode);
                    Intent intent = new Intent(context, EditDeviceActivity.class);
                    intent.putExtra("type_info", typeInfo);
                    intent.putExtra("device_model_id", remoteDevice.remoteId);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    SharedDeviceManager.markClicked(remoteDevice);
                    break;
                }
                break;
            default:
                DeviceModelManager.launchCurrentDevice(context, remoteDevice, false);
                break;
        }
    }

    /**
     * Counts every entry of items, the placeholder row included.
     */
    @Override
    public final int a() {
        return items.size();
    }

    @Override
    public final int b() {
        return 1;
    }

    /**
     * The id equals the position, so when reloadDevices reorders IR devices by distance an id
     * stays with its slot rather than with a device.
     */
    @Override
    public final long a(int groupPosition) {
        long ret;
        ret = groupPosition;
        return ret;
    }

    @Override
    public final int d() {
        return 0;
    }

    @Override
    public final boolean e() {
        return false;
    }

    @Override
    public final int c() {
        return 0;
    }

    /**
     * Distinct only while the child index stays below 10; for example group 3, child 0 gives 30.
     */
    @Override
    public final long a(int groupPosition, int childPosition) {
        return groupPosition * 10 + childPosition;
    }

    /**
     * Inflates the main row without a parent. Its click and long-click listeners are attached once
     * in the MainViewHolder constructor, so bindMainItem only refreshes contents and visibility.
     */
    @Override
    public final RecyclerView.ViewHolder a(ViewGroup viewGroup) {
        MainViewHolder mainViewHolder = new MainViewHolder(View.inflate(viewGroup.getContext(), R.layout.home_device_main_item, null), this.mainClickListener, this.mainLongClickListener);
        return mainViewHolder;
    }

    /**
     * The pad holder starts empty with tag -1; bindPadItem inflates a pad into it on the first
     * bind.
     */
    @Override
    public final RecyclerView.ViewHolder b(ViewGroup viewGroup) {
        final PadViewHolder padViewHolder = new PadViewHolder(View.inflate(viewGroup.getContext(), R.layout.home_device_pad_item, null),
                this.padClickListener, this.padLongClickListener);
        return padViewHolder;
    }

    /**
     * Clears the active flag on the device's record and calls deactivate, so the next
     * reloadDevices posts no MSG_UPDATE_ITEM for this device. items.get throws for an index out of
     * range.
     */
    @Override
    public final void b(int groupPosition) {
        if (items != null) {
            RemoteDevice remoteDevice = items.get(groupPosition).device;
            remoteDevice.getRecord().active = false;
            remoteDevice.deactivate();
        }
    }

    /**
     * Scrolls first, then sets the record's active flag and calls activate. reloadDevices reads
     * that flag again on each rebuild and posts MSG_UPDATE_ITEM, so the handler calls
     * expandManager.a with the device's new index.
     */
    @Override
    public final void c(int groupPosition) {
        if (items != null) {
            scrollToGroupTop(groupPosition);
            RemoteDevice remoteDevice = items.get(groupPosition).device;
            remoteDevice.getRecord().active = true;
            remoteDevice.activate();
        }
    }

    /**
     * The cast holds because main-row holders come from a(ViewGroup).
     */
    @Override
    public final void a(RecyclerView.ViewHolder holder, int position) {
        bindMainItem((MainViewHolder) holder, position);
    }

    /**
     * The cast holds because pad-row holders come from b(ViewGroup).
     */
    @Override
    public final void d(RecyclerView.ViewHolder holder, int position) {
        bindPadItem((PadViewHolder) holder, position);
    }

    /**
     * Builds the pad for the device's kind inside the holder's container. The container tag stores
     * the kind last built, so a rebind with the same kind returns at once and keeps the existing
     * buttons, listeners and tags. Placeholder rows with a null device leave the container
     * untouched, and any exception is printed.
     */
    private void bindPadItem(PadViewHolder holder, int groupPosition) {
        RemoteDevice remoteDevice = getDevice(groupPosition);

        if (remoteDevice == null) {
            return;
        }

        final int kind = remoteDevice.getKind();
        try {
            // The tag is always an Integer here, either -1 from the PadViewHolder constructor or a
            // kind written below, so the cast and unboxing succeed.
            if (((Integer)holder.container.getTag()) == kind) {
                return;
            }
            // Written before inflation, so later binds of the same kind return at the check above.
            holder.container.setTag(kind);
            holder.container.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;

            // Kinds 2, 5 and 11 share the set-top pad; 12, 10000 and 10001 share the pad with
            // long-press keys; kind 3 uses ac_* ids that sendKey routes to sendAcKeyCommand; every
            // unlisted kind gets the six-slot common pad.
            switch (kind) {
                case 1:
                    holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_tv_pad, null), params);
                    holder.container.findViewById(R.id.key_power).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_input).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_volume_up).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_volume_down).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_channel_up).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_channel_down).setOnClickListener(holder.clickListener);
                    break;
                case 2:
                case 5:
                case 11:
                    holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_stb_pad, null), params);
                    holder.container.findViewById(R.id.key_power).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_channel_list).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_volume_up).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_volume_down).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_channel_up).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_channel_down).setOnClickListener(holder.clickListener);
                    break;
                case 4:
                    holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_dvd_pad, null), params);
                    holder.container.findViewById(R.id.key_power).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_stop).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_play).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_pause).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_prev).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_next).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_rew).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_ff).setOnClickListener(holder.clickListener);
                    break;
                case 3:
                    holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_ac_pad, null), params);
                    holder.container.findViewById(R.id.ac_power).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.ac_mode).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.ac_speed).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.ac_sweep).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.ac_temp_up).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.ac_temp_down).setOnClickListener(holder.clickListener);
                    break;
                case 10:
                    holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_prj_pad, null), params);
                    holder.container.findViewById(R.id.key_volume_up).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_volume_down).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_menu).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_back).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_ok).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_up).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_down).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_left).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_right).setOnClickListener(holder.clickListener);
                    // key_1 is not in sendKeyCommand's id table, so its tag is what gets sent:
                    // "on" when the device supports it, otherwise "power".
                    View key1 = holder.container.findViewById(R.id.key_1);
                    key1.setOnClickListener(holder.clickListener);
                    if (remoteDevice.supportsKey("on")) {
                        key1.setTag("on");
                    } else {
                        key1.setTag("power");
                    }
                    View key2 = holder.container.findViewById(R.id.key_2);
                    key2.setOnClickListener(holder.clickListener);
                    // Without an "off" key the second slot gets a null tag, is made unclickable
                    // and loses its visible label, so it can send nothing.
                    if (remoteDevice.supportsKey("off")) {
                        key2.setTag("off");
                        key2.setClickable(true);
                        holder.container.findViewById(R.id.key_2_name).setVisibility(View.VISIBLE);
                    } else {
                        // not support
                        key2.setTag(null);
                        key2.setClickable(false);
                        holder.container.findViewById(R.id.key_2_name).setVisibility(View.INVISIBLE);
                    }
                    break;
                case 12:
                case 10000:
                case 10001:
                    holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_mitv_pad, null), params);
                    // Power, home and ok also take the long-click listener. onKeyLongClick only
                    // acts for kinds 10000 and 10001, so on kind 12 those long presses return
                    // false.
                    holder.container.findViewById(R.id.key_power).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_power).setOnLongClickListener(holder.longClickListener);
                    holder.container.findViewById(R.id.key_volume_up).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_volume_down).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_home).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_home).setOnLongClickListener(holder.longClickListener);
                    holder.container.findViewById(R.id.key_menu).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_back).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_ok).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_ok).setOnLongClickListener(holder.longClickListener);
                    holder.container.findViewById(R.id.key_up).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_down).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_left).setOnClickListener(holder.clickListener);
                    holder.container.findViewById(R.id.key_right).setOnClickListener(holder.clickListener);
                    break;
                default: // sets with common buttons
                    int[] keyLayoutIds = {R.id.key_1, R.id.key_2
                            ,R.id.key_3 ,R.id.key_4
                            ,R.id.key_5, R.id.key_6};
                    int[] keyNames = {R.id.key_1_name, R.id.key_2_name, R.id.key_3_name
                            , R.id.key_4_name, R.id.key_5_name
                            , R.id.key_6_name};
                    holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_common_pad, null), params);
                    // Key names are sorted with IRKeyOrderComparator and the first ones fill the
                    // slots in order. Each slot's tag holds the key name that sendKeyCommand's
                    // default branch sends, and its label shows KeyLabelUtils.getLabel of that
                    // name.
                    List<String> keyItems = remoteDevice.getIrRemote().getKeyNames();
                    Collections.sort(keyItems, new IRKeyOrderComparator());
                    // num is the smaller of 6 and the number of key names: with 4 names, slots 1
                    // to 4 are filled and the loop below hides labels 5 and 6 and makes those
                    // slots unclickable; with 9 names only the first 6 after sorting appear.
                    int num = keyLayoutIds.length <= keyItems.size() ? keyLayoutIds.length : keyItems.size();
                    for (int i = 0; i < num; i++) {
                        View child = holder.container.findViewById(keyNames[i]);
                        child.setVisibility(View.VISIBLE);
                        ((TextView)child).setText(KeyLabelUtils.getLabel(keyItems.get(i)));
                        child = holder.container.findViewById(keyLayoutIds[i]);
                        child.setClickable(true);
                        child.setOnClickListener(holder.clickListener);
                        child.setTag(keyItems.get(i));
                    }
                    // INVISIBLE rather than GONE keeps empty slots' space in the layout, so the
                    // filled slots keep their positions.
                    for (int i = num; i < keyLayoutIds.length; i++) {
                        holder.container.findViewById(keyNames[i]).setVisibility(View.INVISIBLE);
                        holder.container.findViewById(keyLayoutIds[i]).setClickable(false);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the main row for items[groupPosition]. A real device shows icon, name and a status
     * area chosen by type; the placeholder row shows only the bottom button. Afterwards the row
     * shows a section header if it is the first row of a section. Positions past the end return
     * before touching the holder.
     */
    private void bindMainItem(MainViewHolder holder, int groupPosition) {
        if (items == null || groupPosition >= items.size()) return ;
        holder.contentView.setTag(groupPosition);
        DeviceItem deviceItem = items.get(groupPosition);
        RemoteDevice remoteDevice = deviceItem.device;
        if (remoteDevice != null) {
            holder.bottomButton.setVisibility(View.GONE);
            int deviceIcon = 0;
            ImageView imageView = holder.iconImage;
            // Kinds 2 and 5 share an icon, as do 100, 101 and 10001; kinds not listed leave
            // deviceIcon at 0.
            switch (remoteDevice.getKind()) {
                case 1:
                    deviceIcon = R.drawable.ic_tv_small;
                    break;
                case 2:
                case 5:
                    deviceIcon = R.drawable.ic_settopbox_small;
                    break;
                case 3:
                    deviceIcon = R.drawable.ic_aircondition_small;
                    break;
                case 4:
                    deviceIcon = R.drawable.ic_dvd_small;
                    break;
                case 6:
                    deviceIcon = R.drawable.ic_fan_small;
                    break;
                case 8:
                    deviceIcon = R.drawable.ic_sound_small;
                    break;
                case 10:
                    deviceIcon = R.drawable.ic_projector_small;
                    break;
                case 11:
                    deviceIcon = R.drawable.ic_satellite_small;
                    break;
                case 12:
                    deviceIcon = R.drawable.ic_box_small;
                    break;
                case 13:
                    deviceIcon = R.drawable.ic_camera_small;
                    break;
                case 14:
                    deviceIcon = R.drawable.ic_light_small;
                    break;
                case 100:
                case 101:
                case 10001:
                    deviceIcon = R.drawable.ic_xiaomitvbox_small;
                    break;
            }
            imageView.setImageResource(deviceIcon);
            holder.iconImage.setVisibility(View.VISIBLE);

            holder.titleText.setText(remoteDevice.name);
            holder.titleText.setVisibility(View.VISIBLE);

            holder.subtitleText.setVisibility(View.GONE);

            holder.distanceText.setVisibility(View.GONE);

            // Only the branch for types other than 100 and 105 makes the expand control visible
            // again, so Wi-Fi rows, Bluetooth rows and the placeholder never show it.
            holder.expandGroup.setVisibility(View.INVISIBLE);

            // Type 100 rows read device as DeviceInfo: not discovered shows the new-found text,
            // discovered and connected shows online, discovered but not connected shows offline.
            if (remoteDevice.type == 100) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.ic_wifi_v5);
                DeviceInfo mDeviceInfo = (DeviceInfo)remoteDevice.device;
                if (!mDeviceInfo.discovered) {
                    holder.statusText.setText(R.string.milink_device_newfound);
                } else if (mDeviceInfo.connected) {
                    holder.statusText.setText(R.string.milink_device_online);
                } else {
                    holder.statusText.setText(R.string.milink_device_offline);
                }
                holder.statusText.setVisibility(View.VISIBLE);
            } else if (remoteDevice.type == 105) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setImageResource(R.drawable.ic_bluetooth_v5);
                holder.statusText.setVisibility(View.GONE);
            } else {
                holder.distanceText.setVisibility(View.VISIBLE);
                holder.distanceText.setText(getDistanceText(deviceItem.distance));
                holder.statusText.setVisibility(View.GONE);
                holder.typeIcon.setVisibility(View.GONE);
                // When a kind-3 device also qualifies for the AC status below, that status
                // overwrites this subtitle.
                if (remoteDevice.needsSync()) {
                    holder.subtitleText.setText(R.string.from_share);
                    holder.subtitleText.setVisibility(View.VISIBLE);
                }

                // Show AC status on text
                if (remoteDevice.getKind() == 3) {
                    // For kind 3 the record is read as DisplaySettings and status appears only
                    // when enabled is false. priority 0 to 4 picks the mode label and other values
                    // leave it empty; a negative level falls back to 26. Example: priority 1 with
                    // level -1 formats home_pad_ac_status with 26 and the hot-mode label.
                    DisplaySettings ac = (DisplaySettings)remoteDevice.getRecord();
                    if (!ac.enabled) {
                        String modeStr = "";
                        switch (ac.priority) {
                            case 0:
                                modeStr = context.getString(R.string.ac_mode_cold);
                                break;
                            case 1:
                                modeStr = context.getString(R.string.ac_mode_hot);
                                break;
                            case 2:
                                modeStr = context.getString(R.string.ac_mode_auto);
                                break;
                            case 3:
                                modeStr = context.getString(R.string.ac_mode_fan);
                                break;
                            case 4:
                                modeStr = context.getString(R.string.ac_mode_dry);
                                break;
                        }

                        int temp = ac.getLevel();
                        if (temp < 0) {
                            temp = 26;
                        }
                        holder.subtitleText.setText(
                                context.getString(R.string.home_pad_ac_status, temp, modeStr));
                        holder.subtitleText.setVisibility(View.VISIBLE);
                    }
                }

                holder.expandGroup.setVisibility(View.VISIBLE);
                // The arrow and divider change only when the top bit (0x80000000) of the flags
                // from holder.a() is set. Then bit 4 picks the up arrow with the divider hidden,
                // and its absence the down arrow with the divider shown; with the top bit clear
                // both keep whatever the recycled holder last showed.
                int expandState = holder.a();

                if ((expandState & 0x80000000) != 0) {
                    if ((expandState & 4) != 0) {
                        holder.expandIcon.setImageResource(R.drawable.ic_arrow_up);
                        holder.divider.setVisibility(View.INVISIBLE);
                    } else {
                        holder.expandIcon.setImageResource(R.drawable.ic_arrow_down);
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            holder.iconImage.setVisibility(View.GONE);

            holder.titleText.setVisibility(View.GONE);

            holder.subtitleText.setVisibility(View.GONE);

            holder.distanceText.setVisibility(View.GONE);

            holder.typeIcon.setVisibility(View.GONE);

            holder.bottomButton.setVisibility(View.VISIBLE);

            holder.statusText.setVisibility(View.GONE);

            holder.expandGroup.setVisibility(View.GONE);
        }

        // Show ir|wifi|bluetooth subtitled group
        if (AppConfig.isShowIrFunction()) {
            holder.groupContainer.setVisibility(View.VISIBLE);
            holder.groupButton.setVisibility(View.GONE);
            int index = findGroupForPosition(groupPosition);
            switch (index) {
                case 0:
                    holder.groupButton.setVisibility(View.VISIBLE);
                    holder.nameText.setText(R.string.ir_device_ir);
                    break;
                case 1:
                    holder.nameText.setText(R.string.ir_device_wifi);
                    break;
                case 2:
                    holder.nameText.setText(R.string.device_bluetoothi);
                    break;
                default:
                    holder.groupContainer.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.groupContainer.setVisibility(View.GONE);
        }

    }

    private boolean isGroupExpanded(int groupPosition) {
        return this.expandManager.d(groupPosition);
    }

    private boolean toggleGroup(int groupPosition) {
        boolean flag = true;
        if (this.expandManager.d(groupPosition)) {
            this.expandManager.b(groupPosition);
            flag = false;
        } else {
            this.expandManager.a(groupPosition);
        }
        return flag;
    }

    private void sendDeviceKey(View v) {
        int flatPosition = com.h6ah4i.android.widget.advrecyclerview.g.h.a(v).getAdapterPosition();
        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }
        long expandableItemPosition = expandManager.c(flatPosition);
        int groupPosition = RecyclerViewExpandableItemManager.b(expandableItemPosition);
        try {
            RemoteDevice remoteDevice = getDevice(groupPosition);
            Analytics2.resetStats().trackDeviceHome(remoteDevice.getKind());
            switch (remoteDevice.getKind()) {
                case 3:
                    if (v == null || remoteDevice == null) {
                        return ;
                    }
                    switch (v.getId()) {
                        case R.id.ac_power:
                            remoteDevice.sendKey("power");
                            break;
                        case R.id.ac_mode:
                            remoteDevice.sendKey("MODE");
                            break;
                        case R.id.ac_speed:
                            remoteDevice.sendKey("wind_speed");
                            break;
                        case R.id.ac_sweep:
                            remoteDevice.sendKey("shake_wind");
                            break;
                        case R.id.ac_temp_up:
                            remoteDevice.sendKey("tempIncSpecial");
                            break;
                        case R.id.ac_temp_down:
                            remoteDevice.sendKey("tempDecSpecial");
                            break;
                        default:
                            return ;
                    }
                    Message message = handler.obtainMessage(MSG_TOGGLE_GROUP);
                    message.arg1 = groupPosition;
                    handler.sendMessage(message);
                    break;
                default:
                    switch (v.getId()) {
                        case R.id.key_power:
                            remoteDevice.sendKey("power");
                            break;
                        case R.id.key_stop:
                            remoteDevice.sendKey("stop");
                            break;
                        case R.id.key_play:
                            remoteDevice.sendKey("play");
                            break;
                        case R.id.key_pause:
                            remoteDevice.sendKey("pause");
                            break;
                        case R.id.key_prev:
                            remoteDevice.sendKey("prev");
                            break;
                        case R.id.key_rew:
                            remoteDevice.sendKey("REW");
                            break;
                        case R.id.key_ff:
                            remoteDevice.sendKey("FF");
                            break;
                        case R.id.key_next:
                            remoteDevice.sendKey("next");
                            break;
                        case R.id.key_volume_up:
                            remoteDevice.sendKey("vol+");
                            break;
                        case R.id.key_volume_down:
                            remoteDevice.sendKey("vol-");
                            break;
                        case R.id.key_ok:
                            remoteDevice.sendKey("ok");
                            break;
                        case R.id.key_up:
                            remoteDevice.sendKey("up");
                            break;
                        case R.id.key_down:
                            remoteDevice.sendKey("down");
                            break;
                        case R.id.key_left:
                            remoteDevice.sendKey("left");
                            break;
                        case R.id.key_right:
                            remoteDevice.sendKey("right");
                            break;
                        case R.id.key_home:
                            remoteDevice.sendKey("home");
                            break;
                        case R.id.key_menu:
                            remoteDevice.sendKey("menu");
                            break;
                        case R.id.key_back:
                            remoteDevice.sendKey("back");
                            break;
                        case R.id.key_channel_list:
                            if (AppConfig.isDomesticBuildFlag()) {
                                Analytics2.resetStats();
                                Analytics2.getKeyCount();
                                Intent intent = new Intent(context, EPGChannelActivity_v53.class);
                                intent.putExtra("from", "stb_panel");
                                if (!(context instanceof Activity)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                context.startActivity(intent);
                            } else {
                                remoteDevice.sendKey("list");
                            }
                            break;
                        case R.id.key_channel_up:
                            remoteDevice.sendKey("ch+");
                            break;
                        case R.id.key_channel_down:
                            remoteDevice.sendKey("ch-");
                            break;
                        case R.id.key_input:
                            remoteDevice.sendKey("input");
                            break;
                        default:
                            Object tag = v.getTag();
                            if (tag != null && tag instanceof String) {
                                remoteDevice.sendKey((String)tag);
                            }
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a long press on a row's content starts edit mode: the page must not
     * already be in edit mode and the device must be type 100, 101 or 102. Placeholder rows and
     * all other types return false, leaving the press unconsumed.
     */
    private boolean onDeviceLongClickView(View v) {
        boolean processed = false;
        int flatPosition = com.h6ah4i.android.widget.advrecyclerview.g.h.a(v).getAdapterPosition();
        if (flatPosition == RecyclerView.NO_POSITION) {
            return processed;
        }
        long expandablePosition = expandManager.c(flatPosition);
        int groupPosition = RecyclerViewExpandableItemManager.b(expandablePosition);
        switch (v.getId()) {
            case R.id.content_group:
                RemoteDevice device = getDevice(groupPosition);
                ControllerHomePageV53Bak page = this.homePage;
                // only local, shared and wifi devices can be edited
                if (!page.inEditMode && device != null
                        && (device.type == 101 || device.type == 102 || device.type == 100)) {
                    page.editingDevice = device;
                    page.setEditMode(true);
                    processed = true;
                }
                break;
            default:
        }
        return processed;
    }

    /**
     * Long presses from the pad: only kinds 10000 and 10001 send long key names through
     * sendLongKeyCommand; other kinds, and any exception (including a null device), return false.
     * Tracking runs before the kind check, so a long press is counted even when nothing is sent.
     */
    private boolean onKeyLongClick(View v) {
        boolean processed = false;
        int flatPosition = com.h6ah4i.android.widget.advrecyclerview.g.h.a(v).getAdapterPosition();
        if (flatPosition == RecyclerView.NO_POSITION) {
            return processed;
        }
        long expandablePosition = expandManager.c(flatPosition);
        int groupPosition = RecyclerViewExpandableItemManager.b(expandablePosition);
        try {
            RemoteDevice remoteDevice = getDevice(groupPosition);
            Analytics2.resetStats().trackDeviceHome(remoteDevice.getKind());
            switch (remoteDevice.getKind()) {
                case 10000:
                case 10001:
                    processed = sendLongKeyCommand(v, remoteDevice);
                    break;
                default:
                    processed = false;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return processed;
    }

    /**
     * Handles the four main-row targets. The content area opens RoomActivity, the bottom button
     * and the section group button open the share list, and the expand control acts only when the
     * resolved child position is -1, calling expandManager.a when expandManager.d reports false
     * and expandManager.b otherwise.
     */
    private void onGroupClick(View view) {
        int flatPosition = com.h6ah4i.android.widget.advrecyclerview.g.h.a(view).getAdapterPosition();
        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }
        long expandablePosition = expandManager.c(flatPosition);
        int groupPosition = RecyclerViewExpandableItemManager.b(expandablePosition);
        int childPosition = RecyclerViewExpandableItemManager.a(expandablePosition);
        switch (view.getId()) {
            case R.id.content_group:
                Intent intent = new Intent(context, RoomActivity.class);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                break;
            case R.id.btn_bottom:
                openShareList();
                break; 
            case R.id.expend_icon_group:
                if (childPosition == -1) {
                    if (!expandManager.d(groupPosition)) {
                        expandManager.a(groupPosition);
                    } else {
                        expandManager.b(groupPosition);
                    }
                }
                break;
            case R.id.group_btn:
                openShareList();
                break;
            default:
                // MainViewHolder attaches this listener to exactly the four ids above, so this
                // branch is reached only if another view is given the same listener.
                throw new IllegalStateException("Unexpected click event");
        }
    }

    private void onGroupViewClick(View view) {
        int flatPosition = com.h6ah4i.android.widget.advrecyclerview.g.h.a(view).getAdapterPosition();
        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }
        long expandablePosition = expandManager.c(flatPosition);
        int groupPosition = RecyclerViewExpandableItemManager.b(expandablePosition);
        int childPosition = RecyclerViewExpandableItemManager.a(expandablePosition);
        switch (view.getId()) {
            case R.id.content_group:
                Intent intent = new Intent(context, RoomActivity.class);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                break;
            case R.id.btn_bottom:
                openShareList();
                break;
            case R.id.expend_icon_group:
                if (childPosition == -1) {
                    if (!expandManager.d(groupPosition)) {
                        expandManager.a(groupPosition);
                    } else {
                        expandManager.b(groupPosition);
                    }
                }
                break;
            case R.id.group_btn:
                openShareList();
                break;
            default:
                throw new IllegalStateException("Unexpected click event");
        }
    }

    // Returns the section index (ir, wifi, bluetooth) whose first item is at groupPosition, or -1
    private int findGroupForPosition(int groupPosition) {
        int index = -1;
        int count = 0;
        // Walks the sections in order, adding each size to count. The inner loop skips empty
        // sections 0 and 1 but stops at 2, so section 2 is always tested. Sizes [0, 3, 1]:
        // position 0 gives 1, position 3 gives 2, positions 1 and 2 give -1. Sizes [2, 1, 0]:
        // position 2 gives 1.
        for (int i = 0; i < 3; i++) {
            while (groups.get(i).size() == 0 && i < 2) {
                ++i;
            }
            if (count == groupPosition) {
                index = i;
                break;
            }
            count += groups.get(i).size();
        }
        return index;
    }

    private boolean onPadLongClick(View v) {
        return onKeyLongClick(v);
    }

    /**
     * The only place items and groups change; called from the constructor and after a successful
     * location fix. It ends with notifyDataSetChanged, so every row rebinds from the new lists.
     */
    final void reloadDevices() {
        groups.clear();
        for (int i = 0; i < 3; i++) {
            groups.add(new SparseArray<DeviceItem>());
        }
        // Saved devices from getAllDevices are included only when IR functions are shown; the
        // lists from getMilinkDevicesCopy and getRecentDevicesCopy are always appended after them.
        List<RemoteDevice> devices = (AppConfig.isShowIrFunction() ?
                DeviceModelManager.SingletonHolder.getInstance().getAllDevices() : null);
        // A null from getAllDevices, or IR functions being off, yields a fresh list so the addAll
        // calls below have a target.
        if (devices == null)
            devices = new ArrayList<RemoteDevice>();
        List<RemoteDevice> milinkSrv = DeviceModelManager.SingletonHolder.getInstance()
                .getMilinkDevicesCopy();
        devices.addAll(milinkSrv);
        List<RemoteDevice> recentDevices = DeviceModelManager.SingletonHolder.getInstance()
                .getRecentDevicesCopy();
        devices.addAll(recentDevices);
        SparseArray<DeviceItem> irGroup = groups.get(0);
        SparseArray<DeviceItem> wifiGroup = groups.get(1);
        SparseArray<DeviceItem> bluetoothGroup = groups.get(2);
        int key = 0;
        for (RemoteDevice device : devices) {
            DeviceItem item = new DeviceItem();
            item.device = device;
            // Types 101 and 102 go to the IR section keyed by distance from the current fix, and a
            // null record drops the device. Type 100 goes to Wi-Fi and 105 to Bluetooth in arrival
            // order; any other type is left out of items.
            if (device.type == 101
                    || device.type == 102) {
                MatchRecord record = (MatchRecord)device.device;
                if (record == null) {
                    continue;
                }
                item.distance = LocationHelper.getDistance(record.getLatitude(),
                        record.getLongitude(), latitude, longitude);
                key = item.distance;
                // SparseArray keys are unique, so a taken distance is probed upward: distances 50,
                // 50, 20 get keys 50, 51, 20, and because SparseArray keeps keys sorted the IR
                // rows come out as 20, 50, 51, nearest first.
                while (irGroup.get(key) != null) {
                    ++key;
                }
                irGroup.put(key, item);
            } else if (device.type == 100) {
                wifiGroup.append(wifiGroup.size(), item);
            } else if (device.type == 105) {
                bluetoothGroup.append(bluetoothGroup.size(), item);
            }
        }
        // The placeholder (a DeviceItem with a null device) is added only when some section is
        // non-empty and the share popup is enabled. Its key is one past the largest IR key, so it
        // sorts last among IR rows; with no IR devices key is still 0, so it becomes the only IR
        // row and findGroupForPosition gives it the IR header.
        if ((irGroup.size() > 0 || wifiGroup.size() > 0 || bluetoothGroup.size() > 0)
                && AppConfig.isSharePopupEnabled()) {
            int groupKey = key;
            if (irGroup.size() > 0) {
                groupKey = irGroup.keyAt(irGroup.size() - 1) + 1;
            }
            irGroup.append(groupKey, new DeviceItem());
        }
        items.clear();
        // Flattens sections in index order IR, Wi-Fi, Bluetooth; valueAt walks each array in
        // ascending key order, which is what puts IR devices nearest first.
        for (SparseArray<DeviceItem> ele1 : groups) {
            int count = ele1.size();
            for (int i = 0; i < count; i++) {
                DeviceItem item = ele1.valueAt(i);
                // Active devices get MSG_UPDATE_ITEM 100 ms later. By then items is complete and
                // notifyDataSetChanged has run, so the handler's search by device reference finds
                // the new index. The placeholder is skipped because its device is null.
                if (item.device != null && item.device.getRecord().active) {
                    Message message = handler.obtainMessage(MSG_UPDATE_ITEM);
                    message.obj = item.device;
                    handler.sendMessageDelayed(message, 100);
                }
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shared base for the main and pad holders; adds no behaviour of its own.
     */
    public abstract static class BaseViewHolder extends com.h6ah4i.android.widget.advrecyclerview.g.d_2 {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up every view of the main row once. The one click listener goes on the content area,
     * expand control, group button and bottom button, which are exactly the ids onGroupClick
     * handles; only the content area gets the long-click listener.
     */
    public static final class MainViewHolder extends BaseViewHolder {
        View groupContainer;
        View groupButton;
        TextView nameText;
        TextView titleText;
        TextView subtitleText;
        TextView distanceText;
        ImageView iconImage;
        ImageView typeIcon;
        TextView statusText;
        TextView bottomButton;
        ImageView expandIcon;
        View expandGroup;
        View divider;
        View contentView;

        public MainViewHolder(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView);
            groupContainer = itemView.findViewById(R.id.group_group);
            groupButton = itemView.findViewById(R.id.group_btn);
            nameText = (TextView) itemView.findViewById(R.id.group_name);
            iconImage = (ImageView) itemView.findViewById(R.id.device_icon);
            // The title id comes from the support compat R class rather than the app's R.
            titleText = (TextView) itemView.findViewById(android.support.compat.R.id.title);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle);
            distanceText = (TextView) itemView.findViewById(R.id.subtitle_r);
            bottomButton = (TextView) itemView.findViewById(R.id.btn_bottom);
            typeIcon = (ImageView) itemView.findViewById(R.id.device_type_icon);
            expandIcon = (ImageView) itemView.findViewById(R.id.expend_icon);
            expandGroup = itemView.findViewById(R.id.expend_icon_group);
            statusText = (TextView) itemView.findViewById(R.id.device_status);
            divider = itemView.findViewById(R.id.item_divider);
            contentView = itemView.findViewById(R.id.content_group);
            contentView.setOnClickListener(clickListener);
            expandGroup.setOnClickListener(clickListener);
            groupButton.setOnClickListener(clickListener);
            bottomButton.setOnClickListener(clickListener);
            contentView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * The item view itself is the container that bindPadItem fills, and the listeners are kept so
     * each rebuilt pad can wire its buttons. The initial -1 tag makes the first bind inflate a pad
     * unless a device's kind is itself -1.
     */
    public static final class PadViewHolder extends BaseViewHolder {
        ViewGroup container;
        View.OnClickListener clickListener;
        View.OnLongClickListener longClickListener;
        public PadViewHolder(View itemView
                , View.OnClickListener clickListener
                , View.OnLongClickListener longClickListener) {
            super(itemView);
            container = (ViewGroup) itemView;
            container.setTag(-1);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
        }

        private void bindDevice(int kind, RemoteDevice remoteDevice) {
            try {
                if (((Integer)container.getTag()) == kind) {
                    return;
                }
                container.setTag(kind);
                container.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;

                switch (kind) {
                    case 1:
                        container.addView(View.inflate(container.getContext(), R.layout.home_device_tv_pad, null), params);
                        container.findViewById(R.id.key_power).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_input).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_volume_up).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_volume_down).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_channel_up).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_channel_down).setOnClickListener(clickListener);
                        break;
                    case 2:
                    case 5:
                    case 11:
                        container.addView(View.inflate(container.getContext(), R.layout.home_device_stb_pad, null), params);
                        container.findViewById(R.id.key_power).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_channel_list).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_volume_up).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_volume_down).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_channel_up).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_channel_down).setOnClickListener(clickListener);
                        break;
                    case 4:
                        container.addView(View.inflate(container.getContext(), R.layout.home_device_dvd_pad, null), params);
                        container.findViewById(R.id.key_power).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_stop).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_play).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_pause).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_prev).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_next).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_rew).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_ff).setOnClickListener(clickListener);
                        break;
                    case 3:
                        container.addView(View.inflate(container.getContext(), R.layout.home_device_ac_pad, null), params);
                        container.findViewById(R.id.ac_power).setOnClickListener(clickListener);
                        container.findViewById(R.id.ac_mode).setOnClickListener(clickListener);
                        container.findViewById(R.id.ac_speed).setOnClickListener(clickListener);
                        container.findViewById(R.id.ac_sweep).setOnClickListener(clickListener);
                        container.findViewById(R.id.ac_temp_up).setOnClickListener(clickListener);
                        container.findViewById(R.id.ac_temp_down).setOnClickListener(clickListener);
                        break;
                    case 10:
                        container.addView(View.inflate(container.getContext(), R.layout.home_device_prj_pad, null), params);
                        container.findViewById(R.id.key_volume_up).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_volume_down).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_menu).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_back).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_ok).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_up).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_down).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_left).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_right).setOnClickListener(clickListener);
                        View key1 = container.findViewById(R.id.key_1);
                        key1.setOnClickListener(clickListener);
                        if (remoteDevice.supportsKey("on")) {
                            key1.setTag("on");
                        } else {
                            key1.setTag("power");
                        }
                        View key2 = container.findViewById(R.id.key_2);
                        key2.setOnClickListener(clickListener);
                        if (remoteDevice.supportsKey("off")) {
                            key2.setTag("off");
                            key2.setClickable(true);
                            container.findViewById(R.id.key_2_name).setVisibility(View.VISIBLE);
                        } else {
                            // not support
                            key2.setTag(null);
                            key2.setClickable(false);
                            container.findViewById(R.id.key_2_name).setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 12:
                    case 10000:
                    case 10001:
                        container.addView(View.inflate(container.getContext(), R.layout.home_device_mitv_pad, null), params);
                        container.findViewById(R.id.key_power).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_power).setOnLongClickListener(longClickListener);
                        container.findViewById(R.id.key_volume_up).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_volume_down).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_home).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_home).setOnLongClickListener(longClickListener);
                        container.findViewById(R.id.key_menu).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_back).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_ok).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_ok).setOnLongClickListener(longClickListener);
                        container.findViewById(R.id.key_up).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_down).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_left).setOnClickListener(clickListener);
                        container.findViewById(R.id.key_right).setOnClickListener(clickListener);
                        break;
                    default: // sets with common buttons
                        int[] keyLayoutIds = {R.id.key_1, R.id.key_2
                                ,R.id.key_3 ,R.id.key_4
                                ,R.id.key_5, R.id.key_6};
                        int[] keyNames = {R.id.key_1_name, R.id.key_2_name, R.id.key_3_name
                                , R.id.key_4_name, R.id.key_5_name
                                , R.id.key_6_name};
                        container.addView(View.inflate(container.getContext(), R.layout.home_device_common_pad, null), params);
                        List<String> keyItems = remoteDevice.getIrRemote().getKeyNames();
                        Collections.sort(keyItems, new IRKeyOrderComparator());
                        int num = keyLayoutIds.length <= keyItems.size() ? keyLayoutIds.length : keyItems.size();
                        for (int i = 0; i < num; i++) {
                            View child = container.findViewById(keyNames[i]);
                            child.setVisibility(View.VISIBLE);
                            ((TextView)child).setText(KeyLabelUtils.getLabel(keyItems.get(i)));
                            child = container.findViewById(keyLayoutIds[i]);
                            child.setClickable(true);
                            child.setOnClickListener(clickListener);
                            child.setTag(keyItems.get(i));
                        }
                        for (int i = num; i < keyLayoutIds.length; i++) {
                            container.findViewById(keyNames[i]).setVisibility(View.INVISIBLE);
                            container.findViewById(keyLayoutIds[i]).setClickable(false);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One row of the list: distance is computed only for IR devices and stays 0 otherwise, and
     * device is null only for the share placeholder. As a non-static inner class each item holds a
     * reference to its adapter.
     */
    public final class DeviceItem {
        public int distance;
        public RemoteDevice device;
        public DeviceItem() {
        	distance = 0;
            device = null;
        }
    }

    private interface ExpandableHelper extends com.h6ah4i.android.widget.advrecyclerview.expandable.f {
    }

    /**
     * Holds the adapter weakly, so queued messages, including the delayed ones from reloadDevices,
     * do not keep it reachable; a message that arrives after the adapter is collected is dropped.
     */
    static final class AdapterHandler extends Handler {
        private final WeakReference<DeviceListAdapter> activityRef;

        AdapterHandler(DeviceListAdapter adapter) {
            this.activityRef = new WeakReference<DeviceListAdapter>(adapter);
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            DeviceListAdapter adapter = activityRef.get();
            if (adapter == null) {
                return;
            }
            switch (message.what) {
                case MSG_UPDATE_ITEM:
                    try {
                        RemoteDevice device = (RemoteDevice)message.obj;
                        for  (int i = 0; i < adapter.items.size(); i++) {
                            DeviceItem record = adapter.items.get(i);
                            if (record.device == device) {
                                // i is both the index into items and the group position; the loop
                                // stops at the first matching reference, and any exception is
                                // printed.
                                adapter.expandManager.a(i);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_TOGGLE_GROUP:
                    // arg1 carries the group index captured in sendAcKeyCommand when the AC key
                    // was pressed.
                    adapter.expandManager.e(message.arg1);
                    break;
                default:
                    break;
            }
        }
    }
}
