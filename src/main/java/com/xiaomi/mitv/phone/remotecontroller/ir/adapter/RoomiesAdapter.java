/*
 * Feeds an expandable RecyclerView with one group row per RemoteDevice in items, which loadRooms
 * takes from DeviceModelManager's rooms, and under each group a single child row holding a
 * remote-control pad chosen by the device's kind. The constructor registers the adapter as expand
 * and collapse listener on the RecyclerViewExpandableItemManager, so expanding a group scrolls to
 * it and resumes its device while collapsing pauses it. Pad keys share one click and one
 * long-click listener that turn the view's adapter position back into a group index, fetch the
 * RemoteDevice from items and pass a key name to sendKey. AC keys also post a message through
 * WeakHandler, which later asks the item manager to rebind that group so its status subtitle is
 * redrawn. Ids are derived from positions, and items is the same list object as
 * DeviceModelManager's rooms, so the view reflects changes to that list only after a notify call
 * such as the one in loadRooms.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DisplaySettings;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.epg.activity.EPGChannelActivity_v53;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.IRKeyOrderComparator;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyLabelUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Group rows use RoomieViewHolder and child rows use DeviceViewHolder, both built on
 * BaseGroupViewHolder. Implementing the two manager listener interfaces is what lets the
 * constructor pass this adapter to setOnGroupExpandListener and setOnGroupCollapseListener.
 */
public final class RoomiesAdapter extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter<RoomiesAdapter.RoomieViewHolder, RoomiesAdapter.DeviceViewHolder>
        implements RecyclerViewExpandableItemManager.OnGroupCollapseListener,
        RecyclerViewExpandableItemManager.OnGroupExpandListener {
    private static final String TAG = "RoomiesAdapter";
    /**
     * The what code of the group refresh message; WeakHandler acts on this code and ignores every
     * other.
     */
    private static final int MSG_REFRESH_GROUP = 1002;
    /**
     * Source of resources, strings and display density, and the context used to start the channel
     * activity; sendDeviceKey checks whether it is an Activity before starting one.
     */
    Context context;
    /**
     * Converts flat adapter positions into packed group and child positions, scrolls to groups and
     * is told to rebind a group after an AC key.
     */
    RecyclerViewExpandableItemManager expandManager;
    /**
     * Null until loadRooms runs while the IR function is shown; while null, getGroupCount reports
     * 0 and the binders and group listeners skip their work. Once loaded it refers to the same
     * list object as DeviceModelManager's rooms, so entries and their records are shared with that
     * manager.
     */
    public List<RemoteDevice> items;
    /**
     * A WeakHandler bound to the looper of the constructing thread; sendAcKey posts group refresh
     * messages through it.
     */
    Handler handler;
    /**
     * Created once in the constructor and handed to every RoomieViewHolder for its content group.
     */
    private View.OnClickListener contentClickListener;
    /**
     * Passed to every DeviceViewHolder; bindDevice attaches it to each pad key and it routes taps
     * to onKeyClick.
     */
    private View.OnClickListener keyClickListener;
    /**
     * Attached by bindDevice only to the power, home and ok keys of the mitv pad; its return value
     * tells the view system whether the long press was consumed.
     */
    private View.OnLongClickListener keyLongClickListener;
    /**
     * Given to every RoomieViewHolder for long presses on the content group.
     */
    private View.OnLongClickListener contentLongClickListener;

    /**
     * Must run on a thread that has a Looper, because WeakHandler uses Handler's no-argument
     * constructor, which throws without one. loadRooms runs last, after listeners, handler and
     * manager callbacks are in place, so its notifyDataSetChanged meets a fully set up adapter.
     */
    public RoomiesAdapter(Context context, RecyclerViewExpandableItemManager expandableItemManager) {
        this.contentClickListener = v -> onContentClick(v);
        this.keyClickListener = v -> onKeyClick(v);
        this.keyLongClickListener = v -> onKeyLongClick(v);
        this.contentLongClickListener = v -> onContentLongClick(v);
        this.context = context;
        expandManager = expandableItemManager;
        handler = new WeakHandler(this);
        expandManager.setOnGroupExpandListener(this);
        expandManager.setOnGroupCollapseListener(this);
        // setHasStableIds may only be called before the adapter has observers, which is why it
        // sits in the constructor; the ids themselves come from getGroupId and getChildId.
        setHasStableIds(true);
        loadRooms();
    }

    private static boolean isEnabled() {
        return false;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero rooms, so the list stays empty until loadRooms assigns the
        // rooms list.
        return (this.items == null) ? 0 : this.items.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group childPosition is 0, so group 3's pad gets id 30 and group 0's
        // pad gets id 0.
        return (groupPosition * 10) + childPosition;
    }

    @Override
    public RoomieViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Groups use a single view type, so viewType is not consulted here.
        return this.createRoomieViewHolder(parent);
    }

    @Override
    public void onBindChildViewHolder(DeviceViewHolder holder, int position, int childPosition, int viewType) {
        // The child is bound by its group position, so the pad shows the device of that group;
        // childPosition needs no use because each group holds one child.
        this.bindDevice(holder, position);
    }

    @Override
    public long getGroupId(int position) {
        // Group ids equal positions, so a room that moves within items gets a new id.
        return position;
    }

    @Override
    public void onBindGroupViewHolder(RoomieViewHolder holder, int position, int viewType) {
        this.bindRoomie(holder, position);
    }

    @Override
    public DeviceViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return this.createDeviceViewHolder(parent);
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Every group has exactly one child, the pad row for that group's device.
        return 1;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Groups and children each have one view type, so the create methods can ignore viewType.
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RoomieViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Returning false tells the item manager not to toggle a group when its row is tapped;
        // expansion has to be requested through expandManager.
        return false;
    }

    private boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    /**
     * Long-click entry for pad keys; the boolean goes back to the view system, where true marks
     * the long press as consumed.
     */
    boolean onKeyLongClick(View v) {
        return dispatchKeyLongClick(v);
    }

    /**
     * Reads rooms only when the IR function is shown; otherwise items keeps its current value and
     * nothing is notified. The list reference is assigned, not copied, and notifyDataSetChanged
     * rebinds every group and child.
     */
    public void loadRooms() {
        if (AppConfig.isShowIrFunction()) {
            items = DeviceModelManager.SingletonHolder.getInstance().rooms;
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the device's record inactive and calls pause. Does nothing while items is null. A
     * group position outside items throws.
     */
    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
        if (items != null) {
            RemoteDevice item = items.get(groupPosition);
            // The flag is written into the record of the shared entry, so anything else reading
            // the rooms list sees the device as inactive.
            item.getRecord().active = false;
            item.pause();
        }
    }

    /**
     * Marks the record active and calls resume. First it passes expandManager.scrollToGroup the group
     * position, margin_430 in pixels, and 16dp twice.
     */
    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        if (items != null) {
            Resources resources = context.getResources();
            int left = resources.getDimensionPixelSize(R.dimen.margin_430);
            float density = context.getResources().getDisplayMetrics().density;
            // The cast truncates toward zero: at density 1.33 the product 21.28 becomes 21 pixels,
            // at density 1.5 it is exactly 24.
            int other = (int) (16.0f * density);
            expandManager.scrollToGroup(groupPosition, left, other, other);
            RemoteDevice item = items.get(groupPosition);
            // As on collapse, the flag lives on the shared record, so it stays set after the row
            // is recycled.
            item.getRecord().active = true;
            item.resume();
        }
    }

    /**
     * Same offsets as onGroupExpand: margin_430, then 16dp truncated to whole pixels.
     */
    private void scrollToGroup(int groupPosition) {
        int top = context.getResources().getDimensionPixelSize(R.dimen.margin_430);
        int margin = (int) (context.getResources().getDisplayMetrics().density * 16.0f);
        expandManager.scrollToGroup(groupPosition, top, margin, margin);
    }

    private RoomieViewHolder createRoomieViewHolder(ViewGroup parent) {
        // Inflated with attachToRoot false because RecyclerView adds the item view itself; the
        // holder wires the content group's listeners once here rather than on every bind.
        return new RoomieViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.roomie_main_item, parent, false), this.contentClickListener, this.contentLongClickListener);
    }

    private void bindRoomie(RoomieViewHolder holder, int position) {
        // Positions at or past the end of items leave the row as it was last bound; the content
        // group's tag is refreshed to the group position on every bind.
        if (items != null && position < items.size()) {
            holder.contentGroup.setTag(position);
            RemoteDevice device = items.get(position);
            if (device != null) {
                holder.titleView.setText(device.name);
                // Title shown and subtitle hidden on every bind, so a recycled holder that showed
                // an AC status loses it unless the AC branch below sets it again.
                holder.titleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setVisibility(View.GONE);
                // Kind 3 is the AC kind; its record is cast to DisplaySettings, and this cast
                // throws if an AC entry carries another record type, since bindRoomie has no
                // catch.
                if (device.getKind() == 3) {
                    DisplaySettings record = (DisplaySettings) device.getRecord();
                    if (!record.enabled) {
                        String modeTitle;
                        int priority = record.priority;
                        // priority selects the mode label: 0 cold, 1 hot, 2 auto, 3 fan, 4 dry;
                        // any other value leaves the mode part of the subtitle empty.
                        switch (priority) {
                            case 0:
                                modeTitle = context.getString(R.string.ac_mode_cold);
                                break;
                            case 1:
                                modeTitle = context.getString(R.string.ac_mode_hot);
                                break;
                            case 2:
                                modeTitle = context.getString(R.string.ac_mode_auto);
                                break;
                            case 3:
                                modeTitle = context.getString(R.string.ac_mode_fan);
                                break;
                            case 4:
                                modeTitle = context.getString(R.string.ac_mode_dry);
                                break;
                            default:
                                modeTitle = "";
                        }
                        int level = record.getLevel();
                        // fall back to 26 degrees when no temperature is known
                        if (level < 0) {
                            level = 26;
                        }
                        // Example: priority 1 with level 22 formats home_pad_ac_status with 22 and
                        // the ac_mode_hot string; a level of -1 would format 26 instead.
                        holder.subtitleView.setText(context.getString(R.string.home_pad_ac_status, level, modeTitle));
                        holder.subtitleView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A null entry hides both text views, so no stale title from an earlier binding
                // stays visible.
                holder.titleView.setVisibility(View.GONE);
                holder.subtitleView.setVisibility(View.GONE);
            }
        }
    }

    private void dispatchKeyClick(View v) {
        int flatPosition = RecyclerViewAdapterUtils.getViewHolder(v).getAdapterPosition();
        if (flatPosition != -1) {
            int position = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandManager.getExpandablePosition(flatPosition));
            try {
                RemoteDevice d = items.get(position);
                int kind = d.getKind();
                Analytics2.resetStats().trackDeviceRoom(kind);
                switch (kind) {
                    case 3:
                        sendAcKey(v, d, position);
                        break;
                    default:
                        sendDeviceKey(v, d);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the AC key named for the tapped view, then queues a group refresh. Views with any
     * other id return early, so no key is sent and no refresh is posted; a null view or device
     * does nothing.
     */
    private void sendAcKey(View v, RemoteDevice d, int position)
            throws Exception {
        int viewId;
        if (v != null && d != null) {
            viewId = v.getId();
            switch (viewId) {
                case R.id.ac_power:
                    d.sendKey("power");
                    break;
                case R.id.ac_mode:
                    d.sendKey("MODE");
                    break;
                case R.id.ac_speed:
                    d.sendKey("wind_speed");
                    break;
                case R.id.ac_sweep:
                    d.sendKey("shake_wind");
                    break;
                case R.id.ac_temp_up:
                    d.sendKey("tempIncSpecial");
                    break;
                case R.id.ac_temp_down:
                    d.sendKey("tempDecSpecial");
                    break;
                default:
                    return;
            }
            // refresh the group header so the AC status is redrawn
            Message msg = handler.obtainMessage(MSG_REFRESH_GROUP);
            // arg1 carries the group position. The handler passes it to expandManager.notifyGroupItemChanged when the
            // message runs later, on the looper of the thread that built the adapter.
            msg.arg1 = position;
            handler.sendMessage(msg);
        }
    }

    /**
     * Maps each fixed pad key id to a key name for sendKey. The channel list key depends on the
     * build flag and the default branch on view tags set by bindDevice; exceptions from sendKey
     * propagate to onKeyClick, which prints them.
     */
    private void sendDeviceKey(View v, RemoteDevice d)
            throws Exception {

        switch (v.getId()) {
            case R.id.key_home:
                d.sendKey("home");
                break;
            case R.id.key_input:
                d.sendKey("input");
                break;
            case R.id.key_back:
                d.sendKey("back");
                break;
            case R.id.key_up:
                d.sendKey("up");
                break;
            case R.id.key_down:
                d.sendKey("down");
                break;
            case R.id.key_left:
                d.sendKey("left");
                break;
            case R.id.key_right:
                d.sendKey("right");
                break;
            case R.id.key_ok:
                d.sendKey("ok");
                break;
            case R.id.key_volume_up:
                d.sendKey("vol+");
                break;
            case R.id.key_volume_down:
                d.sendKey("vol-");
                break;
            case R.id.key_channel_up:
                d.sendKey("ch+");
                break;
            case R.id.key_channel_down:
                d.sendKey("ch-");
                break;
            case R.id.key_power:
                d.sendKey("power");
                break;
            case R.id.key_menu:
                d.sendKey("menu");
                break;
            case R.id.key_play:
                d.sendKey("play");
                break;
            case R.id.key_pause:
                d.sendKey("pause");
                break;
            case R.id.key_stop:
                d.sendKey("stop");
                break;
            case R.id.key_prev:
                d.sendKey("prev");
                break;
            case R.id.key_next:
                d.sendKey("next");
                break;
            case R.id.key_rew:
                d.sendKey("REW");
                break;
            case R.id.key_ff:
                d.sendKey("FF");
                break;
            case R.id.key_channel_list:
                // On the domestic build this key opens the EPG channel screen and sends nothing;
                // on other builds it sends mute, matching bindDevice, which relabels the key as
                // mute there.
                if (AppConfig.isDomesticBuildFlag()) {
                    Analytics2.resetStats();
                    Analytics2.getTouchCount();
                    Intent intent =  new Intent(context, EPGChannelActivity_v53.class);
                    intent.putExtra("from", "stb_panel");
                    // Starting an activity from a context that is not an Activity, such as the
                    // application context, requires FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    break;
                }
                d.sendKey("mute");
                break;
            default:
                // generic pads keep the key name in the view tag
                Object tag = v.getTag();
                // Tags come from bindDevice: each used slot of the common pad holds its raw key
                // name, the projector pad's key_1 holds on or power and key_2 holds off. A key_2
                // with a null tag sends nothing.
                if (tag != null && tag instanceof String) {
                    d.sendKey((String) tag);
                    break;
                }
                break;
        }
    }

    private static boolean sendLongKey(View v, RemoteDevice d)
            throws Exception {
        boolean handled = true;
        switch (v.getId()) {
            case R.id.key_power:
                d.sendKey("power_long");
                break;
            case R.id.key_ok:
                d.sendKey("ok_long");
                break;
            case R.id.key_home:
                d.sendKey("home_long");
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private DeviceViewHolder createDeviceViewHolder(ViewGroup parent) {
        // Inflated with no parent, so the root's layout_ attributes are not applied here.
        return new DeviceViewHolder(View.inflate(parent.getContext(), R.layout.home_device_pad_item, null), this.keyClickListener, this.keyLongClickListener);
    }

    /**
     * Returns false when the group was expanded and is collapsed now, true when it is expanded now.
     */
    private boolean toggleGroup(int groupPosition) {
        if (expandManager.isGroupExpanded(groupPosition)) {
            expandManager.collapseGroup(groupPosition);
            return false;
        } else {
            expandManager.expandGroup(groupPosition);
            return true;
        }
    }

    private boolean isGroupExpanded(int groupPosition) {
        return expandManager.isGroupExpanded(groupPosition);
    }

    private boolean checkContentLongClick(View v) {
        int flatPosition = RecyclerViewAdapterUtils.getViewHolder(v).getAdapterPosition();
        if (flatPosition != -1) {
            expandManager.getExpandablePosition(flatPosition);
            v.getId();
        }
        return false;
    }

    private void resolveContentPosition(View v) {
        int flatPosition = RecyclerViewAdapterUtils.getViewHolder(v).getAdapterPosition();
        if (flatPosition != -1) {
            expandManager.getExpandablePosition(flatPosition);
        }
    }

    private void onContentClick(View v) {
        int flatPosition = RecyclerViewAdapterUtils.getViewHolder(v).getAdapterPosition();
        if (flatPosition != -1) {
            expandManager.getExpandablePosition(flatPosition);
        }
    }

    /**
     * Click entry for every pad key. The adapter position is -1 while the holder is not laid out
     * for current data, and the tap is then ignored. Otherwise the flat position becomes a packed
     * position and then a group index, which is also the index into items because groups map one
     * to one onto items.
     */
    void onKeyClick(View v) {
        int flatPosition = RecyclerViewAdapterUtils.getViewHolder(v).getAdapterPosition();
        if (flatPosition != -1) {
            // Example: with only group 0 expanded, flat 0 is group 0, flat 1 is its pad and flat 2
            // is group 1, so a key in the pad at flat 1 resolves to group 0.
            int position = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandManager.getExpandablePosition(flatPosition));
            try {
                RemoteDevice d = items.get(position);
                int kind = d.getKind();
                // trackDeviceRoom receives the kind before dispatch, for every tap that resolves
                // to a device, whether or not the tapped view then maps to a key.
                Analytics2.resetStats().trackDeviceRoom(kind);
                // Kind 3 goes to the AC key map, which also refreshes the group header; every
                // other kind goes to the general key map.
                switch (kind) {
                    case 3:
                        sendAcKey(v, d, position);
                        break;
                    default:
                        sendDeviceKey(v, d);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    boolean onContentLongClick(View v) {
        int flatPosition = RecyclerViewAdapterUtils.getViewHolder(v).getAdapterPosition();
        if (flatPosition != -1) {
            expandManager.getExpandablePosition(flatPosition);
            v.getId();
        }
        return false;
    }

    /**
     * Long presses send keys only for kinds 10000 and 10001; a -1 position and every other kind
     * return false. bindDevice also attaches long-click listeners to the mitv pad of kind 12, and
     * those presses return false here, so they are not consumed and the release is handled as a
     * plain click.
     */
    private boolean dispatchKeyLongClick(View v) {
        int flatPosition = RecyclerViewAdapterUtils.getViewHolder(v).getAdapterPosition();

        if (flatPosition == -1) {
            return false;
        }

        int position = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandManager.getExpandablePosition(flatPosition));
        try {
            RemoteDevice d = items.get(position);
            int kind = d.getKind();
            Analytics2.resetStats().trackDeviceRoom(kind);
            switch (kind) {
                case 10000:
                case 10001:
                    // Each matched key sends its _long variant and returns true, consuming the
                    // press so the plain click for the same key is not sent on release.
                    switch (v.getId()) {
                        case R.id.key_home:
                            d.sendKey("home_long");
                            return true;

                        case R.id.key_ok:
                            d.sendKey("ok_long");
                            return true;

                        case R.id.key_power:
                            d.sendKey("power_long");
                            return true;
                    }
                    // A long press on any other key of these kinds is left unconsumed.
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the child pad for the group's device: a layout chosen by kind is inflated into the
     * holder's container and wired to the holder's listeners. The container's tag remembers the
     * kind last built, so repeated binds of the same kind keep the existing views.
     */
    private void bindDevice(DeviceViewHolder holder, int position) {
        if (items != null && position < items.size()) {
            RemoteDevice item = items.get(position);
            if (item != null) {
                int kind = item.getKind();
                try {
                    // The tag holds an Integer; DeviceViewHolder sets -1 at creation, so the first
                    // bind of a holder builds a pad for any kind other than -1.
                    int oldKind = (Integer) holder.container.getTag();
                    // only rebuild the pad when the device kind changed
                    if (oldKind != kind) {
                        // The tag is updated before building, so if a step below throws, the
                        // partly built pad stays and later binds of this kind skip the rebuild.
                        // Views built for another device of the same kind are kept too, including
                        // the tags on the projector and common pad keys.
                        holder.container.setTag(kind);
                        holder.container.removeAllViews();
                        // Every pad layout is added at full width and wrap-content height, centred
                        // horizontally in the container.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.gravity = Gravity.CENTER_HORIZONTAL;
                        int[] keyIds;
                        int[] keyNames;
                        switch (kind) {
                            case 10000:
                            case 10001:
                            // Kinds 10000, 10001 and 12 share the mitv pad; only its power, home
                            // and ok keys get the long-click listener.
                            case 12:
                                holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_mitv_pad, null), lp);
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
                            // Projector pad: key_1 and key_2 are generic keys whose tags name the
                            // key that sendDeviceKey's default branch sends.
                            case 10:
                                holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_prj_pad, null), lp);
                                holder.container.findViewById(R.id.key_volume_up).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_volume_down).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_menu).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_back).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_ok).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_up).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_down).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_left).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_right).setOnClickListener(holder.clickListener);

                                View key1 = holder.container.findViewById(R.id.key_1);
                                key1.setOnClickListener(holder.clickListener);
                                // key_1 gets a tag in both branches: on when the device supports
                                // it, otherwise power.
                                if (item.supportsKey("on")) {
                                    key1.setTag("on");
                                } else {
                                    key1.setTag("power");
                                }

                                View key2 = holder.container.findViewById(R.id.key_2);
                                key2.setOnClickListener(holder.clickListener);
                                // When off is unsupported, key_2 gets a null tag, becomes
                                // unclickable and its label is hidden while keeping its space.
                                // setClickable(false) has to follow setOnClickListener, because
                                // setting a listener makes a view clickable again.
                                if (item.supportsKey("off")) {
                                    key2.setTag("off");
                                    key2.setClickable(true);
                                    holder.container.findViewById(R.id.key_2_name).setVisibility(View.VISIBLE);
                                } else {
                                    key2.setTag(null);
                                    key2.setClickable(false);
                                    holder.container.findViewById(R.id.key_2_name).setVisibility(View.INVISIBLE);
                                }
                                break;

                            // AC keys dispatch through sendAcKey, which refreshes the group header
                            // after each send.
                            case 3:
                                holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_ac_pad, null), lp);
                                holder.container.findViewById(R.id.ac_power).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.ac_mode).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.ac_speed).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.ac_sweep).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.ac_temp_up).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.ac_temp_down).setOnClickListener(holder.clickListener);
                                break;
                            case 1:
                                holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_tv_pad, null), lp);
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
                                // Kinds 2, 5 and 11 share the set-top box pad.
                                holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_stb_pad, null), lp);
                                holder.container.findViewById(R.id.key_power).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_channel_list).setOnClickListener(holder.clickListener);

                                // without the channel list the key acts as mute
                                if (!AppConfig.isDomesticBuildFlag()) {
                                    TextView text = (TextView) holder.container.findViewById(R.id.key_channel_list_text);
                                    text.setText(R.string.mute);
                                    Drawable drawable = holder.container.getResources().getDrawable(R.drawable.ic_mute_panel_home);
                                    text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                                    text.setCompoundDrawables(null, drawable, null, null);
                                }
                                holder.container.findViewById(R.id.key_volume_up).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_volume_down).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_channel_up).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_channel_down).setOnClickListener(holder.clickListener);
                                break;
                            case 4:
                                holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_dvd_pad, null), lp);
                                holder.container.findViewById(R.id.key_power).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_stop).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_play).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_pause).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_prev).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_next).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_rew).setOnClickListener(holder.clickListener);
                                holder.container.findViewById(R.id.key_ff).setOnClickListener(holder.clickListener);
                                break;
                            default:
                                // Pad for any other kind: six slots, each a button plus a label,
                                // indexed in parallel by keyIds and keyNames.
                                keyIds = new int[]{R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6};
                                keyNames = new int[]{R.id.key_1_name, R.id.key_2_name, R.id.key_3_name, R.id.key_4_name, R.id.key_5_name, R.id.key_6_name};
                                holder.container.addView(View.inflate(holder.container.getContext(), R.layout.home_device_common_pad, null), lp);

                                // show at most the first six keys of the remote
                                @SuppressWarnings("unchecked")
                                List<String> keys = item.getIrRemote().getKeyNames();
                                // IRKeyOrderComparator decides which keys get one of the six
                                // slots. Collections.sort reorders the list returned by getKeyNames in
                                // place.
                                Collections.sort(keys, new IRKeyOrderComparator());
                                // Example: 4 key names give keyCount 4, so slots 1 to 4 are filled
                                // and slots 5 and 6 are hidden; 9 names give 6, and an empty list
                                // hides all six.
                                int keyCount = 6 <= keys.size() ? 6 : keys.size();
                                for (int index = 0; index < keyCount; index++) {
                                    View keyName = holder.container.findViewById(keyNames[index]);

                                    keyName.setVisibility(View.VISIBLE);
                                    ((TextView) keyName).setText(KeyLabelUtils.translate(keys.get(index)));

                                    // The button's tag keeps the raw key name that sendDeviceKey
                                    // sends, while the label above shows KeyLabelUtils.translate
                                    // of it.
                                    View keyBtn = holder.container.findViewById(keyIds[index]);
                                    keyBtn.setClickable(true);
                                    keyBtn.setOnClickListener(holder.clickListener);
                                    keyBtn.setTag(keys.get(index));
                                }
                                // Unused labels are INVISIBLE rather than GONE, so they keep their
                                // space, and their buttons are made unclickable and get no tag or
                                // listener.
                                for (int index = keyCount; index < 6; index++) {
                                    View keyName = holder.container.findViewById(keyNames[index]);
                                    keyName.setVisibility(View.INVISIBLE);

                                    View keyBtn = holder.container.findViewById(keyIds[index]);
                                    keyBtn.setClickable(false);
                                }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while building, such as a view id absent from a layout or a
                    // null IR remote, is printed and the bind ends with whatever was added so far.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Group row holder: finds the title, subtitle and content group once and wires the content
     * group to the adapter's content listeners at creation.
     */
    public static final class RoomieViewHolder extends BaseGroupViewHolder {
        TextView titleView;
        TextView subtitleView;
        View contentGroup;

        public RoomieViewHolder(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView);
            // roomie_main_item must contain main_title, sub_title and content_group; bindRoomie
            // writes the two text views and the content group's tag on each bind.
            titleView = (TextView) itemView.findViewById(R.id.main_title);
            subtitleView = (TextView) itemView.findViewById(R.id.sub_title);
            contentGroup = itemView.findViewById(R.id.content_group);
            contentGroup.setOnClickListener(clickListener);
            contentGroup.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Child row holder whose item view is the pad container itself; it keeps the adapter's key
     * listeners so bindDevice can attach them to whichever pad it inflates.
     */
    public static final class DeviceViewHolder extends BaseGroupViewHolder {
        ViewGroup container;
        View.OnClickListener clickListener;
        View.OnLongClickListener longClickListener;

        public DeviceViewHolder(View itemView, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(itemView);
            // The root view of home_device_pad_item must be a ViewGroup, or this cast throws.
            this.container = (ViewGroup) itemView;
            // -1 marks an empty container; bindDevice compares the device kind against this tag
            // and replaces it when it builds a pad.
            this.container.setTag(-1);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
        }

        private void bind(int kind, RemoteDevice item) {
            try {
                int keyIndex = 0;
                if ((Integer) container.getTag() != kind) {
                    container.setTag(kind);
                    container.removeAllViews();
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    switch (kind) {
                        case 1:
                            container.addView(View.inflate(container.getContext(), R.layout.home_device_tv_pad, null), lp);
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
                            container.addView(View.inflate(container.getContext(), R.layout.home_device_stb_pad, null), lp);
                            container.findViewById(R.id.key_power).setOnClickListener(clickListener);
                            container.findViewById(R.id.key_channel_list).setOnClickListener(clickListener);
                            if (!AppConfig.isDomesticBuildFlag()) {
                                TextView text = (TextView) container.findViewById(R.id.key_channel_list_text);
                                text.setText(R.string.mute);
                                Drawable drawable = container.getResources().getDrawable(R.drawable.ic_mute_panel_home);
                                text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                                text.setCompoundDrawables(null, drawable, null, null);
                            }
                            container.findViewById(R.id.key_volume_up).setOnClickListener(clickListener);
                            container.findViewById(R.id.key_volume_down).setOnClickListener(clickListener);
                            container.findViewById(R.id.key_channel_up).setOnClickListener(clickListener);
                            container.findViewById(R.id.key_channel_down).setOnClickListener(clickListener);
                            break;
                        case 3:
                            container.addView(View.inflate(container.getContext(), R.layout.home_device_ac_pad, null), lp);
                            container.findViewById(R.id.ac_power).setOnClickListener(clickListener);
                            container.findViewById(R.id.ac_mode).setOnClickListener(clickListener);
                            container.findViewById(R.id.ac_speed).setOnClickListener(clickListener);
                            container.findViewById(R.id.ac_sweep).setOnClickListener(clickListener);
                            container.findViewById(R.id.ac_temp_up).setOnClickListener(clickListener);
                            container.findViewById(R.id.ac_temp_down).setOnClickListener(clickListener);
                            break;
                        case 4:
                            container.addView(View.inflate(container.getContext(), R.layout.home_device_dvd_pad, null), lp);
                            container.findViewById(R.id.key_power).setOnClickListener(clickListener);
                            container.findViewById(R.id.key_stop).setOnClickListener(clickListener);
                            container.findViewById(R.id.key_play).setOnClickListener(clickListener);
                            container.findViewById(R.id.key_pause).setOnClickListener(clickListener);
                            container.findViewById(R.id.key_prev).setOnClickListener(clickListener);
                            container.findViewById(R.id.key_next).setOnClickListener(clickListener);
                            container.findViewById(R.id.key_rew).setOnClickListener(clickListener);
                            container.findViewById(R.id.key_ff).setOnClickListener(clickListener);
                            break;
                        case 10: {
                            container.addView(View.inflate(container.getContext(), R.layout.home_device_prj_pad, null), lp);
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
                            if (item.supportsKey("on")) {
                                key1.setTag("on");
                            } else {
                                key1.setTag("power");
                            }

                            View key2 = container.findViewById(R.id.key_2);
                            key2.setOnClickListener(clickListener);
                            if (item.supportsKey("off")) {
                                key2.setTag("off");
                                key2.setClickable(true);
                                container.findViewById(R.id.key_2_name).setVisibility(View.VISIBLE);
                            } else {
                                key2.setTag(null);
                                key2.setClickable(false);
                                container.findViewById(R.id.key_2_name).setVisibility(View.INVISIBLE);
                            }
                            break;
                        }
                        case 12:
                        case 10000:
                        case 10001:
                            container.addView(View.inflate(container.getContext(), R.layout.home_device_mitv_pad, null), lp);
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
                        default: {
                            int[] keyIds = {R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6};
                            int[] keyNames = {R.id.key_1_name, R.id.key_2_name, R.id.key_3_name, R.id.key_4_name, R.id.key_5_name, R.id.key_6_name};
                            container.addView(View.inflate(container.getContext(), R.layout.home_device_common_pad, null), lp);

                            @SuppressWarnings("unchecked")
                            List<String> keys = item.getIrRemote().getKeyNames();
                            Collections.sort(keys, new IRKeyOrderComparator());
                            int keyCount = 6 <= keys.size() ? 6 : keys.size();
                            for (; keyIndex < keyCount; keyIndex++) {
                                View keyName = container.findViewById(keyNames[keyIndex]);
                                keyName.setVisibility(View.VISIBLE);
                                ((TextView) keyName).setText(KeyLabelUtils.translate(keys.get(keyIndex)));

                                View keyBtn = container.findViewById(keyIds[keyIndex]);
                                keyBtn.setClickable(true);
                                keyBtn.setOnClickListener(clickListener);
                                keyBtn.setTag(keys.get(keyIndex));
                            }
                            for (; keyIndex < 6; keyIndex++) {
                                container.findViewById(keyNames[keyIndex]).setVisibility(View.INVISIBLE);
                                container.findViewById(keyIds[keyIndex]).setClickable(false);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Common base so both holder types fit the library's expandable view holder type required by
     * the adapter's generic parameters.
     */
    public abstract static class BaseGroupViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder {
        public BaseGroupViewHolder(View itemView) {
            super(itemView);
        }
    }

    private interface ExpandableCallbacks extends com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemAdapter {
    }

    /**
     * Handler that reaches the adapter through a WeakReference, so queued refresh messages do not
     * keep the adapter reachable; a message that runs after the adapter is collected is dropped.
     */
    static final class WeakHandler extends Handler {
        private final WeakReference<RoomiesAdapter> adapterRef;

        WeakHandler(RoomiesAdapter adapter) {
            adapterRef = new WeakReference<RoomiesAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get returns null once the adapter has been garbage collected, and the message is
            // then ignored.
            RoomiesAdapter adapter = adapterRef.get();

            if (adapter != null) {
                switch (msg.what) {
                    case MSG_REFRESH_GROUP:
                        // The group row is bound again, so bindRoomie redraws the AC subtitle.
                        // Example: a mode key pressed in the pad of group 2 posts arg1 2, and
                        // group 2's header is rebound when the message runs.
                        adapter.expandManager.notifyGroupItemChanged(msg.arg1);
                        break;
                }
            }
        }
    }
}
