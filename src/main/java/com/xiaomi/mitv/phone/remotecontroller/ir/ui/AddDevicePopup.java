/*
 * Shows a full-screen popup that lists infrared device types in a grid of three per row; tapping a
 * type builds a RemoteInfo2 and opens the edit, lineup or brand-list screen with request code 100.
 * The constructor fills the grid with default types at once. show adds a dim overlay, shows the
 * popup and calls loadDeviceTypes, which fetches types through RemoteDataManager and merges them
 * with the defaults. The fields timer, speedCheckTask and requestTask are shared with
 * SpeedCheckTask. While a fetch is still running, a 3-second timeout on a Timer thread cancels it,
 * sets the LocalDataManager fallback flag and fetches again.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.google.zxing.CaptureActivity;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.common.ConfirmDialog;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BrandListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.EditDeviceActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.ShareRCListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.LocalDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKDeviceType;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKDeviceTypeResponse;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Also serves as the click listener for every grid cell, because the adapter is given this
 * instance and each cell's tag carries the flat list index that onClick reads.
 */
public final class AddDevicePopup implements View.OnClickListener {
    private static String TAG = "AddDevicePopup";
    public Activity activity;
    /**
     * Created lazily by scheduleSpeedCheck and set back to null whenever it is cancelled, because
     * a cancelled java.util.Timer cannot schedule again; a null field makes the next schedule
     * build a fresh Timer.
     */
    Timer timer;
    private DeviceTypeAdapter adapter;
    /**
     * Task returned by the latest fetchDevices call; loadDeviceTypes and SpeedCheckTask check its
     * status to see whether the request is still running.
     */
    private AsyncTask requestTask;
    private FlexibleListView listView;
    /**
     * Pending timeout; each scheduleSpeedCheck cancels the previous one before replacing it.
     */
    private SpeedCheckTask speedCheckTask;
    /**
     * Overlay attached to the activity's decor view while the popup shows, darkening the screen
     * behind it.
     */
    public View dimView;

    public PopupWindow popupWindow;

    /**
     * With a null activity the constructor returns at once and leaves popupWindow, listView and
     * adapter null; dismiss checks popupWindow for null before using it.
     */
    public AddDevicePopup(Activity activity) {
        if (activity == null) {
            return;
        }

        this.activity = activity;
        View contentView = View.inflate(activity, R.layout.popup_add_device, null);
        // A focusable popup takes key events, so the content view's key listener gets the back key
        // instead of the activity.
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setOnDismissListener(AddDeviceDismissListener.create(this));
        this.popupWindow.setAnimationStyle(R.style.AddPopStyle);
        // The content view must be focusable, even in touch mode, to receive the key events for
        // the listener set below.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(AddDeviceKeyListener.create(this));
        contentView.setOnClickListener(new AddDeviceDismissClickListener(this));
        this.listView = ((FlexibleListView)contentView.findViewById(R.id.ir_devices_listview));
        this.adapter = new DeviceTypeAdapter(this.activity, this);
        this.listView.setAdapter(this.adapter);
        // The list is fixed: no load-more paging and no pull-down refresh.
        this.listView.setCanLoadMore(false);
        this.listView.setCanPullDown(false);
        // Must run after the adapter is set; it fills the grid with the default types so the popup
        // is not empty before the server answers.
        populateDefaults();
        TextView shareButton = (TextView) contentView.findViewById(R.id.btn_scan_share);
        if (AppConfig.isSharePopupEnabled()) {
            shareButton.setOnClickListener(new AddDeviceShareClickListener(this));
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the rest of the layout does
            // not shift.
            shareButton.setVisibility(View.INVISIBLE);
        }

        TextView scanButton = (TextView) contentView.findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(new AddDeviceScanClickListener(this));
        scanButton.setVisibility(View.VISIBLE);
        // Only created here; show attaches it to the decor view.
        this.dimView = new View(this.activity);
        this.dimView.setBackgroundResource(R.color.black_70_percent);
    }

    /**
     * Server types are marked supported when their deviceid is in ALL_DEVICE_TYPES, and those
     * reporting isSupported are kept in server order; each default id the server did not send is
     * then inserted at the front. Example: server [A known, X unknown] with defaults [A, B] gives
     * [B, A]: X is dropped and B is added. An empty input yields only the defaults, in reverse of
     * their array order, because each one goes to index 0. The server objects are modified in
     * place.
     */
    private List<DKDeviceType> buildDeviceList(List<DKDeviceType> serverDevices) {
        List resultIds = new ArrayList<>();
        List devicesToShow = new ArrayList();

        for (DKDeviceType serverDevice : serverDevices) {
            for (int resultId : DKDeviceType.ALL_DEVICE_TYPES) {
                if (serverDevice.deviceid == resultId) {
                    serverDevice.setSupported();
                }
            }

            if (serverDevice.isSupported()) {
                resultIds.add(Integer.valueOf(serverDevice.deviceid));
                devicesToShow.add(serverDevice);
            }
        }

        // Default types missing from the server list are put at the front
        for (int deviceTypeId : DKDeviceType.DEFAULT_SUPPORT_DEVICE_TYPES) {
            if (!resultIds.contains(Integer.valueOf(deviceTypeId))) {
                DKDeviceType newDevice = new DKDeviceType();
                newDevice.deviceid = deviceTypeId;
                newDevice.setSupported();
                // Default entries have no server names, so the one local name is stored under each
                // of the cn, tw and en keys.
                String deviceName = DeviceInfoFactory.getDeviceName(this.activity, deviceTypeId);
                Properties names = new Properties();
                names.setProperty("cn", deviceName);
                names.setProperty("tw", deviceName);
                names.setProperty("en", deviceName);
                newDevice.setNames(names);
                devicesToShow.add(0, newDevice);
                // Recording the id means a default listed twice is inserted only once.
                resultIds.add(Integer.valueOf(deviceTypeId));
            }
        }
        return devicesToShow;
    }

    /**
     * brandId 2 opens the lineup screen and any other id opens the brand list; both use request
     * code 100 and the same type_info key.
     */
    private void startBrandSelection(RemoteInfo2 info) {
        Bundle resultBundle = new Bundle();
        resultBundle.putSerializable("type_info", info);

        if (info.brandId == 2) {
            UiUtils.startActivityForResult(100, this.activity, LineupSelectActivity.class, resultBundle);
            return;
        }
        UiUtils.startActivityForResult(100, this.activity, BrandListActivity.class, resultBundle);
    }

    /**
     * Consumes only the back key's ACTION_UP and dismisses the popup; ACTION_DOWN and all other
     * keys return false, so they are passed on.
     */
    boolean handleBackKey(int keyCode, KeyEvent event) {
        boolean flag = true;
        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            dismiss();
        } else {
            flag = false;
        }

        return flag;
    }

    private void openEditDevice(RemoteInfo2 info) {
        Bundle resultBundle = new Bundle();
        resultBundle.putSerializable("type_info", info);
        UiUtils.startActivityForResult(100, this.activity, EditDeviceActivity.class, resultBundle);
    }

    /**
     * Returns without doing anything if the popup is already showing or there is no activity. The
     * fallback flag is reset before the decor-view check, so each showing first tries the normal
     * source even when it then returns early because the decor view is missing or not shown.
     */
    private void show() {
        if (this.popupWindow.isShowing()) {
            return;
        }

        if (this.activity == null) {
            return;
        }

        LocalDataManager.setFallback(false);

        View rootView = this.activity.getWindow().getDecorView();
        if ((rootView == null) || (!rootView.isShown())) {
            return;
        }

        // dimView must not already have a parent when this runs, because Android rejects adding a
        // view that has one; removeDimView detaches it.
        if ((rootView instanceof ViewGroup)) ((ViewGroup)rootView).addView(this.dimView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        loadDeviceTypes();
    }

    /**
     * An empty server list passed through buildDeviceList gives just the default types.
     */
    private void populateDefaults() {
        ArrayList defaultTypes = new ArrayList();
        this.adapter.updateList(buildDeviceList(defaultTypes));
    }

    /**
     * The scan result is delivered to the activity's onActivityResult with REQUEST_SCAN, not to
     * this popup.
     */
    void openScanner() {
        Intent scannerIntent = new Intent(this.activity, CaptureActivity.class);
        this.activity.startActivityForResult(scannerIntent, HoriWidgetMainActivityV2.REQUEST_SCAN);
    }

    /**
     * On any network other than Wi-Fi, the user must confirm before the share list opens. A
     * declined dialog opens nothing.
     */
    void openShareList() {
        if (NetworkUtils2.getNetworkType(this.activity) != ConnectivityManager.TYPE_WIFI) {
            ConfirmDialog.ConfirmDialogListener confirmListener = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public final void onResult(boolean confirmed, boolean checked) {
                    if (confirmed)
                        UiUtils.startActivityForResult(-1, AddDevicePopup.this.activity, ShareRCListActivity.class, null);
                }
            };
            ConfirmDialog confirmDialog = new ConfirmDialog(this.activity);
            confirmDialog.listener = confirmListener;
            confirmDialog.show();
        } else {
            UiUtils.startActivityForResult(-1, this.activity, ShareRCListActivity.class, null);
        }
    }

    /**
     * Keeps an existing timer but cancels its pending task first, so at most one timeout is
     * queued; a one-shot task then fires after 3000 ms.
     */
    private void scheduleSpeedCheck() {
        if (this.timer != null) {
            if (this.speedCheckTask != null) this.speedCheckTask.cancel();
        } else {
            this.timer = new Timer();
        }

        this.speedCheckTask = new SpeedCheckTask();
        this.timer.schedule(this.speedCheckTask, 3000L);
    }

    /**
     * cancel stops the timer thread and drops queued tasks, and purge empties the queue; nulling
     * the field lets scheduleSpeedCheck build a new Timer.
     */
    private void cancelSpeedCheck() {
        if (this.timer == null) {
            return;
        }
        this.timer.cancel();
        this.timer.purge();
        this.timer = null;
    }

    private void launchScanner() {
        Intent scannerIntent = new Intent(this.activity, CaptureActivity.class);
        this.activity.startActivityForResult(scannerIntent, HoriWidgetMainActivityV2.REQUEST_SCAN);
    }

    /**
     * Follows the same flow as openShareList: on a network other than Wi-Fi the share list opens
     * only after the user confirms the dialog.
     */
    private void openShareOrLogin() {
        if (NetworkUtils2.getNetworkType(this.activity) != ConnectivityManager.TYPE_WIFI) {
            ConfirmDialog.ConfirmDialogListener confirmListener = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public final void onResult(boolean confirmed, boolean checked) {
                    if (confirmed)
                        UiUtils.startActivityForResult(-1, AddDevicePopup.this.activity, ShareRCListActivity.class, null);
                }
            };
            ConfirmDialog confirmDialog = new ConfirmDialog(this.activity);
            confirmDialog.listener = confirmListener;
            confirmDialog.show();
        } else {
            UiUtils.startActivityForResult(-1, this.activity, ShareRCListActivity.class, null);
        }
    }

    private void onCloseRequested() {
        dismiss();
    }

    void removeDimView() {
        View decorView = this.activity.getWindow().getDecorView();
        if ((decorView instanceof ViewGroup)) ((ViewGroup)decorView).removeView(this.dimView);
    }

    /**
     * Does nothing when the popup was never built or is already hidden.
     */
    public final void dismiss() {
        if ((this.popupWindow != null) && (this.popupWindow.isShowing())) this.popupWindow.dismiss();
    }

    /**
     * Also called from the Timer thread when SpeedCheckTask retries. For a network other than
     * Wi-Fi, the fallback flag is set before the request.
     */
    public final void loadDeviceTypes() {
        if (NetworkUtils2.getNetworkType(this.activity) != ConnectivityManager.TYPE_WIFI) {
            LocalDataManager.setFallback(true);
        }
        // The callback ignores every result code except OK, so a failed request leaves the list as
        // it is and any running timeout keeps going.
        this.requestTask = RemoteDataManager.getInstance(this.activity).fetchDevices(new RemoteDataManager.DataCallback() {
            @Override
            public final void onData(HttpResult.ResultCode resultCode, JSONObject json) {
                if (resultCode.equals(HttpResult.ResultCode.OK)) {
                    // Any OK result stops the timeout, so SpeedCheckTask cannot cancel the request
                    // and fetch again after data has arrived.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }

                    try {
                        // A parse exception or a response that is not a success falls through to
                        // populateDefaults below; null or empty data also shows the defaults.
                        DKDeviceTypeResponse newDeviceTypeResponse = BaseResponse.parseResponse(json.toString(), DKDeviceTypeResponse.class);
                        if (newDeviceTypeResponse.isSuccess()) {
                            if ((newDeviceTypeResponse.data == null) || (newDeviceTypeResponse.data.size() == 0)) {
                                AddDevicePopup.this.populateDefaults();
                                return;
                            }

                            AddDevicePopup.this.adapter.updateList(AddDevicePopup.this.buildDeviceList(newDeviceTypeResponse.data));
                            return;
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    AddDevicePopup.this.populateDefaults();
                }
            }

            @Override
            public final void onDataOnly(JSONObject json) {
            }
        });
        // Start a timeout that retries with the fallback source if the request hangs
        if (!LocalDataManager.isLocked()) {
            // A timeout is scheduled only when the lock is off, a task exists, the task has not
            // finished and shouldUseFallback is false.
            if (this.requestTask == null) return;

            if ((this.requestTask.getStatus() != AsyncTask.Status.FINISHED) && (!LocalDataManager.shouldUseFallback())) scheduleSpeedCheck();
        }
    }

    @Override
    public final void onClick(View view) {
        // The tag is the flat index set in getView, row * 3 + column, so the middle cell of row 1
        // gives 4. With 5 types, the right cell of row 1 gives 5, getItem returns null and the
        // click does nothing.
        Integer viewTag = (Integer)view.getTag();
        DKDeviceType selectedType = (DKDeviceType)this.adapter.getItem(viewTag.intValue());
        if (selectedType != null) {
            RemoteInfo2 newInfo = new RemoteInfo2();
            // brandId carries the device type id here, and the branches below compare it with 2.
            newInfo.brandId  = selectedType.deviceid;
            newInfo.brand = selectedType.getDisplayName(this.activity);
            newInfo.needLocation = selectedType.select_by_location;
            newInfo.flags = selectedType.prunning_options;
            newInfo.format = selectedType.long_pressed_match;
            List<DKDeviceType.Provider> providers = selectedType.providers;
            // If several providers have type yk, the last one sets rawId.
            if (providers != null) for (DKDeviceType.Provider provider : providers) {
                if (provider.type.equals("yk"))
                    newInfo.rawId = provider.id;
            }

            HashMap eventData = new HashMap();
            eventData.put("device id", String.valueOf(selectedType.deviceid));
            eventData.put("cn", AppConfig.resolveCountry());
            // loclib records whether the fallback source was active when the type was chosen.
            eventData.put("loclib", LocalDataManager.shouldUseFallback() ? "T" : "F");
            Analytics2.trackEvent("match", "match_type", eventData);

            Bundle resultBundle;

            // Type 10001 goes straight to the edit screen with versionCode and deviceType set;
            // type 2 goes to the lineup screen; every other type goes to the brand list.
            switch (selectedType.deviceid) {
                case 10001:
                    newInfo.versionCode = VendorCommon.MI_YELLOW_ID;
                    newInfo.deviceType = selectedType.deviceid; // the edit screen reads the type as deviceType
                    resultBundle = new Bundle();
                    resultBundle.putSerializable("type_info", newInfo);
                    UiUtils.startActivityForResult(100, this.activity, EditDeviceActivity.class, resultBundle);
                    break;
                default:
                    resultBundle = new Bundle();
                    resultBundle.putSerializable("type_info", newInfo);
                    if (newInfo.brandId == 2) {
                        UiUtils.startActivityForResult(100, this.activity, LineupSelectActivity.class, resultBundle);
                        break;
                    }
                    UiUtils.startActivityForResult(100, this.activity, BrandListActivity.class, resultBundle);
            }
        }
    }

    /**
     * Runs on the Timer thread 3 s after scheduling. If the fetch has not finished, it cancels it
     * with interruption, pauses 100 ms, sets the fallback flag and calls loadDeviceTypes again
     * from this background thread. A finished or missing task only logs.
     */
    final class SpeedCheckTask extends TimerTask {
        @Override
        public final void run() {
            Log.w(AddDevicePopup.TAG, "speed check timeout");
            if (AddDevicePopup.this.requestTask == null) {
                return;
            }

            if (AddDevicePopup.this.requestTask.getStatus() != AsyncTask.Status.FINISHED) {
                AddDevicePopup.this.requestTask.cancel(true);
                try {
                    Thread.sleep(100L);
                } catch (Exception ignored) {
                }
                LocalDataManager.setFallback(true);
                AddDevicePopup.this.loadDeviceTypes();
            }
        }
    }

    /**
     * Stores a flat list of types but reports rows of three, so getView takes a row position while
     * getItem takes a flat index.
     */
    public final class DeviceTypeAdapter extends BaseAdapter {
        private Context context;
        private View.OnClickListener clickListener;
        private List<DKDeviceType> types = new ArrayList<>();

        public DeviceTypeAdapter(Context context, View.OnClickListener clickListener) {
            // Rows are inflated with the application context; display names are still resolved
            // with the popup's activity.
            this.context = context.getApplicationContext();
            this.clickListener = clickListener;
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the passed list do
         * not change the grid; null clears the grid.
         */
        public final void updateList(List<DKDeviceType> list) {
            this.types.clear();

            if (list != null) {
                this.types.addAll(list);
            }

            notifyDataSetChanged();
        }

        // Each row shows three device types
        @Override
        public final int getCount() {
            // This is size / 3 rounded up: 7 types give (7 + 2) / 3 = 3 rows, 6 give 2 and 0 give
            // 0.
            return (this.types.size() + 2) / 3;
        }

        @Override
        public final Object getItem(int position) {
            // An index past the end returns null, so empty cells in the last row give onClick no
            // type.
            if (position >= this.types.size()) {
                return null;
            }

            return this.types.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // The left cell always has an item, because position < ceil(size / 3) implies position
            // * 3 < size. Middle and right cells past the end are blanked so a recycled row shows
            // no stale icon or name. Example: with 7 types, row 2 shows index 6 on the left and
            // leaves indexes 7 and 8 empty.
            ViewHolder holder;
            if (convertView == null) {
                // Click listeners are attached only when a row is inflated; recycled rows keep
                // them, and only their tags are rewritten below.
                convertView = View.inflate(this.context, R.layout.add_device_type_list_item, null);
                holder = new ViewHolder();
                holder.leftView = convertView.findViewById(R.id.device_left);
                holder.leftView.setOnClickListener(this.clickListener);
                holder.leftIcon = ((ImageView)holder.leftView.findViewById(R.id.item_icon));
                holder.leftName = ((TextView)holder.leftView.findViewById(R.id.item_name));
                holder.midView = convertView.findViewById(R.id.device_mid);
                holder.midView.setOnClickListener(this.clickListener);
                holder.midIcon = ((ImageView)holder.midView.findViewById(R.id.item_icon));
                holder.midName = ((TextView)holder.midView.findViewById(R.id.item_name));
                holder.rightView = convertView.findViewById(R.id.device_right);
                holder.rightView.setOnClickListener(this.clickListener);
                holder.rightIcon = ((ImageView)holder.rightView.findViewById(R.id.item_icon));
                holder.rightName = ((TextView)holder.rightView.findViewById(R.id.item_name));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Cell tags hold the flat item index used by onClick
            holder.leftView.setTag(Integer.valueOf(position * 3));
            holder.midView.setTag(Integer.valueOf(position * 3 + 1));
            holder.rightView.setTag(Integer.valueOf(position * 3 + 2));
            int leftIndex = position * 3;
            DKDeviceType leftType = this.types.get(leftIndex);
            holder.leftIcon.setImageResource(DeviceInfoFactory.getHomeIcon(leftType.deviceid));
            holder.leftName.setText(leftType.getDisplayName(AddDevicePopup.this.activity));

            int midIndex = leftIndex + 1;
            if (midIndex < this.types.size()) {
                DKDeviceType midType = this.types.get(midIndex);
                holder.midIcon.setImageResource(DeviceInfoFactory.getHomeIcon(midType.deviceid));
                holder.midName.setText(midType.getDisplayName(AddDevicePopup.this.activity));
            } else {
                holder.midIcon.setImageDrawable(null);
                holder.midName.setText("");
            }

            int rightIndex = midIndex + 1;
            if (rightIndex < this.types.size()) {
                DKDeviceType rightType = this.types.get(rightIndex);
                holder.rightIcon.setImageResource(DeviceInfoFactory.getHomeIcon(rightType.deviceid));
                holder.rightName.setText(rightType.getDisplayName(AddDevicePopup.this.activity));
            } else {
                holder.rightIcon.setImageDrawable(null);
                holder.rightName.setText("");
            }

            return convertView;
        }

        /**
         * Caches the nine cell views of one row, so binding a recycled row needs no findViewById
         * calls.
         */
        private final class ViewHolder {
            ImageView leftIcon;
            TextView  leftName;
            View      leftView;
            ImageView midIcon;
            TextView  midName;
            View      midView;
            ImageView rightIcon;
            TextView  rightName;
            View      rightView;
        }
    }
}
