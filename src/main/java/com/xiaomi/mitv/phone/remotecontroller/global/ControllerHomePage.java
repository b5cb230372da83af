/*
 * Shows the home list of remote controllers and routes taps and long presses to the screen or
 * action that fits each device's numeric type. onResume registers the page with
 * DeviceModelManager, reloads devices and redraws; each later onDevicesChanged callback redraws
 * again. A long press stores the pressed device in currentModel and builds a bottom popup whose
 * sticky, edit, share and delete actions all read that field and the popup views set up at that
 * moment, so those actions depend on setEditMode(true) having run first. A load-failure tap starts
 * a device query and queues a delayed message; PageHandler then swaps the loading text unless a
 * redraw cancels it first.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.PatternDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.LoadingPage;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.EditDeviceActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.RoomActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.ShareRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.ShareRCListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.SharedDeviceManager;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.phone.remotecontroller.peel.PeelManager;

import java.lang.ref.WeakReference;

public class ControllerHomePage extends LoadingPage implements View.OnClickListener, View.OnLongClickListener, DeviceModelManager.DeviceListener {
    private static final String TAG = "ControllerHomePage";
    FlexibleListView listView;
    private ControllerListAdapter adapter;
    PopupWindow popupWindow;
    View frontView;
    View deleteView;
    /**
     * What-code for the delayed "rescan" message; refreshViews and updateEmptyState remove any
     * pending one, and onLoadFailClick queues it after REFRESH_DELAY milliseconds, i.e. 10000 ms =
     * 10 s.
     */
    private final static int REFRESH_WHAT = 1002;
    private final static long REFRESH_DELAY = 10000;

    private View shareMenuView;
    private TextView mainTitleView;
    private TextView deleteSubTitleView;
    private View noDeviceView;
    protected ViewStub guideViewStub;

    /**
     * Device picked by the last accepted long press; every popup action (sticky, share, edit,
     * delete) reads it, so it must be set before setEditMode(true) builds the popup.
     */
    RemoteDevice currentModel;

    Handler handler;

    /**
     * True from the moment setEditMode(true) runs, even if no popup could be built; while it is
     * true, onLongClick ignores further long presses.
     */
    boolean editMode = false;

    /**
     * Every constructor creates the handler, because onFinishInflate leads to refreshViews, which
     * calls handler.removeMessages and would fail on a null handler.
     */
    public ControllerHomePage(Context context) {
        super(context);
        initHandler();
    }

    public ControllerHomePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public ControllerHomePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandler();
    }

    /**
     * Consumes only the back key on release, switching the popup from its delete confirmation back
     * to the front menu; any other key or action returns false so normal handling continues.
     */
    boolean handleFrontKey(int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            deleteView.setVisibility(View.INVISIBLE);
            frontView.setVisibility(View.VISIBLE);
            result = true;
        }
        return result;
    }

    /**
     * Back on release closes the whole popup instead of stepping back a level; it returns true so
     * the event goes no further.
     */
    boolean handleDeleteKey(int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            popupWindow.dismiss();
            result = true;
        }
        return result;
    }

    /**
     * Does nothing when no activity is set; the remote id travels in the "device_model_id" extra.
     */
    private void openShareRC(int remoteId) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShareRCActivity.class);
            intent.putExtra("device_model_id", remoteId);
            activity.startActivity(intent);
        }
    }

    private void openEditDevice(int remoteId) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditDeviceActivity.class);
            intent.putExtra("is_edit", true);
            intent.putExtra("device_model_id", remoteId);
            activity.startActivity(intent);
        }
    }

    private void initHandler() {
        handler = new PageHandler(this);
    }

    private void unregisterListener() {
        DeviceModelManager.getInstance().removeListener(this);
    }

    /**
     * Asks the shared AirkanManager to query devices; it neither takes nor returns any page state.
     */
    private static void stopMilink() {
        AirkanManager.getInstance().queryDevices();
    }

    /**
     * Runs once from onFinishInflate. The page is given to the adapter twice, once for each of the
     * two listener interfaces it implements. Pull-to-refresh goes to HomePageRefreshListener.
     */
    private void initViews() {
        listView = (FlexibleListView) findViewById(R.id.ir_controller_listview);
        adapter = new ControllerListAdapter(activity, this, this);
        listView.setAdapter(adapter);
        listView.setRefreshListener(new HomePageRefreshListener(this));
        noDeviceView = findViewById(R.id.nodevice_view);
        // With the IR function on, the add and share buttons are wired. With it off, the guide
        // stub is inflated instead, so guideViewStub stays null in the IR case, and later code
        // checks for that null.
        if (AppConfig.isShowIrFunction()) {
            final TextView addButton = (TextView) findViewById(R.id.btn_bottom);
            addButton.setOnClickListener(new HomePageOpenAddDeviceListener(this));
            final TextView shareButton = (TextView) findViewById(R.id.btn_scan_share);
            if (AppConfig.isSharePopupEnabled()) {
                shareButton.setOnClickListener(new HomePageShareListListener(this));
            } else {
                shareButton.setVisibility(View.INVISIBLE);
            }
        } else {
            setLoadingMargin(getResources().getDimensionPixelSize(R.dimen.controller_list_loading_margin_bottom));
            guideViewStub = (ViewStub) findViewById(R.id.guide_view_stub);
            // After inflate, setVisibility calls on the stub are passed on to the inflated guide
            // view, which is how the show and hide calls below work.
            guideViewStub.inflate();
        }

        refreshViews();
    }

    /**
     * Redraws the list and its empty-state views. The add button and no-device view are only
     * toggled when the host is a HomeActivity. After the adapter refreshes, any pending rescan
     * message is dropped, because the data has arrived.
     */
    private void refreshViews() {
        if (activity instanceof HomeActivity) {
            if (AppConfig.isShowIrFunction()) {
                // Any one non-zero source counts as "has devices". For example, 0 visible, 0
                // Milink, 0 recent and 1 secondary still shows the add button and hides the
                // no-device view.
                if (DeviceModelManager.getInstance().countVisibleDevices() > 0
                        || DeviceModelManager.getInstance().getMilinkDeviceCount() > 0
                        || DeviceModelManager.getInstance().getRecentCount() > 0
                        || DeviceModelManager.getInstance().getSecondaryCount() > 0) {
                    ((HomeActivity) activity).showAddButton(true);
                    noDeviceView.setVisibility(View.INVISIBLE);
                } else {
                    ((HomeActivity) activity).showAddButton(false);
                    noDeviceView.setVisibility(View.VISIBLE);
                }
            } else {
                ((HomeActivity) activity).showAddButton(false);
                noDeviceView.setVisibility(View.INVISIBLE);
            }
        }
        adapter.refresh();
        handler.removeMessages(REFRESH_WHAT);
        if (!AppConfig.isShowIrFunction()) {
            if (adapter.getCount() == 0) {
                guideViewStub.setVisibility(View.VISIBLE);
                listView.setCanPullDown(false);
                hideLoading();
                return;
            } else {
                hideLoading();
                guideViewStub.setVisibility(View.GONE);
            }
        } else {
            if (guideViewStub != null)
                guideViewStub.setVisibility(View.GONE);
        }
        listView.setCanPullDown(true);
    }

    /**
     * Reports whether there was an edit mode to leave, so a caller can tell whether it consumed
     * the action.
     */
    private boolean cancelEditMode() {
        boolean result = false;
        if (editMode) {
            setEditMode(false);
            result = true;
        }
        return result;
    }

    final void openShareList() {
        if (activity != null) {
            Intent intent = new Intent(activity, ShareRCListActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Repeats the tail of refreshViews (drop the pending rescan, guide and pull-down state)
     * without refreshing the adapter or the add button.
     */
    private void updateEmptyState() {
        handler.removeMessages(REFRESH_WHAT);
        if (!AppConfig.isShowIrFunction()) {
            if (adapter.getCount() == 0) {
                guideViewStub.setVisibility(View.VISIBLE);
                listView.setCanPullDown(false);
                hideLoading();
                return;
            } else {
                hideLoading();
                guideViewStub.setVisibility(View.GONE);
            }
        } else {
            if (guideViewStub != null)
                guideViewStub.setVisibility(View.GONE);
        }
        listView.setCanPullDown(true);
    }

    /**
     * NEW_TASK is added when the context is not an Activity, since Android requires that flag to
     * start an activity from a non-Activity context.
     */
    final void openAddDevice() {
        if (activity != null) {
            Intent intent = new Intent(activity, AddDeviceActivityV52.class);
            if (!(activity instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Ends any pull-to-refresh animation before redrawing from the updated device set.
     */
    @Override
    public final void onDevicesChanged() {
        listView.finishRefresh();
        refreshViews();
    }

    @Override
    public final void onRoomsChanged() {
    }

    /**
     * The listener is added before the reload, so any onDevicesChanged that the reload triggers
     * reaches this page.
     */
    public final void onResume() {
        DeviceModelManager.getInstance().addListener(this);
        DeviceModelManager.getInstance().reloadDevices();
        DeviceModelManager.getInstance().updateRcControlState();
        refreshViews();
    }

    /**
     * A timeStamp of 0 means "not pinned"; pinning stores the current time, and unpinning resets
     * it to 0. The popup closes before the change is saved through updateDevice(currentModel,
     * false).
     */
    private void toggleSticky() {
        if (currentModel.timeStamp == 0) {
            currentModel.timeStamp = System.currentTimeMillis();
        } else {
            currentModel.timeStamp = 0;
        }
        popupWindow.dismiss();
        DeviceModelManager.getInstance().updateDevice(currentModel, false);
    }

    /**
     * Closes the popup first, then deletes by type: 100 goes through deleteRemoteDevice and 109
     * through the Peel delete flow, while every other type is removed directly.
     */
    void performDelete() {
        popupWindow.dismiss();
        if (currentModel.type == 100) {
            DeviceModelManager.getInstance().deleteRemoteDevice(currentModel);
        } else if (currentModel.type == 109) {
            PeelManager.openDeleteDevice(activity, currentModel);
            // Type 109 is assumed to wrap a PatternDevice. A label like "tv:42" gives pid 42,
            // which is then deselected. A non-numeric second part would throw
            // NumberFormatException, and a label without ':' skips the deselection.
            String label = ((PatternDevice) currentModel.device).label;
            if (label.contains(":")) {
                int pid = Integer.valueOf(label.split(":")[1]).intValue();
                DeviceModelManager.getInstance().updateDeviceSelection(pid, false);
            }
        } else {
            DeviceModelManager.getInstance().removeDevice(currentModel, false);
        }
    }

    private void showFrontView() {
        deleteView.setVisibility(View.INVISIBLE);
        frontView.setVisibility(View.VISIBLE);
    }

    /**
     * Works like openShareRC for currentModel, but also closes the popup afterwards.
     */
    private void shareDevice() {
        int remoteId = currentModel.remoteId;
        if (activity != null) {
            Intent intent = new Intent(activity, ShareRCActivity.class);
            intent.putExtra("device_model_id", remoteId);
            activity.startActivity(intent);
        }
        popupWindow.dismiss();
    }

    /**
     * Opens EditDeviceActivity in edit mode for currentModel, then closes the popup.
     */
    void editDevice() {
        int remoteId = currentModel.remoteId;
        if (activity != null) {
            Intent intent = new Intent(activity, EditDeviceActivity.class);
            intent.putExtra("is_edit", true);
            intent.putExtra("device_model_id", remoteId);
            activity.startActivity(intent);
        }
        popupWindow.dismiss();
    }

    /**
     * Building the popup needs a host activity and a currentModel; if either is missing, nothing
     * is shown, but editMode is still set to the requested value at the end.
     */
    private void setEditMode(boolean edit) {
        if (edit) {
            if (activity != null && activity instanceof Activity && currentModel != null) {
                Activity act = activity;
                View contentView = View.inflate(activity, R.layout.popup_edit_controller, null);
                // The popup fills the screen and is focusable, so the key listeners on its front
                // and delete views receive the back key.
                popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
                popupWindow.setOnDismissListener(HomePageDismissListener.create(this));
                popupWindow.setFocusable(true);

                frontView = contentView.findViewById(R.id.front_view);
                deleteView = contentView.findViewById(R.id.delete_view);
                frontView.setOnKeyListener(HomePageFrontKeyListener.create(this));
                deleteView.setOnKeyListener(HomePageDeleteKeyListener.create(this));

                frontView.findViewById(R.id.menu_delete).setOnClickListener(new HomePageShowDeleteClickListener(this));
                View editMenu = frontView.findViewById(R.id.menu_edit);
                editMenu.setOnClickListener(new HomePageEditDeviceClickListener(this));
                shareMenuView = frontView.findViewById(R.id.menu_share);
                shareMenuView.setOnClickListener(v -> shareDevice());
                deleteView.findViewById(R.id.btn_cancel).setOnClickListener(v -> showFrontView());

                deleteView.findViewById(R.id.btn_delete).setOnClickListener(new HomePageDeleteClickListener(this));
                mainTitleView = (TextView) frontView.findViewById(R.id.main_title);
                deleteSubTitleView = (TextView) deleteView.findViewById(R.id.delete_sub_title);

                if (currentModel.type == 100) {
                    shareMenuView.setVisibility(View.GONE);
                    editMenu.setVisibility(View.GONE);
                } else if (currentModel.type == 109) {
                    shareMenuView.setVisibility(View.GONE);
                    editMenu.setVisibility(View.GONE);
                }

                TextView sticky = (TextView) frontView.findViewById(R.id.menu_sticky);
                if (sticky != null) {
                    if (currentModel.timeStamp == 0) {
                        sticky.setText(R.string.sticky_on_top);
                    } else {
                        sticky.setText(R.string.remove_from_top);
                    }
                    // The pin entry is shown only for types 101 and 102. Its label follows
                    // timeStamp: 0 offers "sticky on top", and anything else offers removal.
                    if (currentModel.type == 101 || currentModel.type == 102) {
                        sticky.setVisibility(View.VISIBLE);
                    } else {
                        sticky.setVisibility(View.GONE);
                    }
                    sticky.setOnClickListener(v -> toggleSticky());
                }

                // The popup always opens on the front menu, with the delete confirmation hidden
                // until the delete entry is tapped.
                deleteView.setVisibility(View.INVISIBLE);
                frontView.setVisibility(View.VISIBLE);
                mainTitleView.setText(currentModel.name);
                String format = getResources().getString(R.string.delete_frame);
                deleteSubTitleView.setText(String.format(format, currentModel.name));

                if (AppConfig.isSharePopupEnabled() && !currentModel.needsSync() && currentModel.type != 100) {
                    shareMenuView.setVisibility(View.VISIBLE);
                } else {
                    shareMenuView.setVisibility(View.GONE);
                }

                // Anchored to the activity's decor view, bottom-centred with no offset.
                popupWindow.showAtLocation(act.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
        editMode = edit;
    }

    /**
     * Swaps from the front menu to the delete confirmation inside the same popup.
     */
    void showDeleteView() {
        frontView.setVisibility(View.INVISIBLE);
        deleteView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets only the flag and leaves any popup as it is.
     */
    void clearEditMode() {
        editMode = false;
    }

    void openShareListFromMenu() {
        openShareList();
    }

    void onAddDeviceAction() {
        openAddDevice();
    }

    /**
     * Queries devices, refreshes Peel devices only when Peel is installed, then runs
     * HomePageDelayedTask 500 ms later.
     */
    void rescanDevices() {
        AirkanManager.getInstance().queryDevices();
        if (PeelManager.isPeelInstalled()) {
            PeelManager.refreshDevices("controllerHomepage");
        }
        handler.postDelayed(HomePageDelayedTask.create(this), 500);
    }

    void refreshListView() {
        listView.finishRefresh();
    }

    /**
     * The room button is told apart by id; every other view is a list row whose tag must hold its
     * Integer position.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.group_btn) {
            Intent intent = new Intent(activity, RoomActivity.class);
            if (!(activity instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        } else {
            int position = (Integer) view.getTag();
            RemoteDevice item = adapter.getDeviceItem(position);
            // A position with no device item opens the shared-remote list.
            if (item == null) {
                openShareList();
            } else {
                switch (item.type) {
                    // Type -1 marks the add-device entry, not a real device.
                    case -1:
                        openAddDevice();
                        break;

                    // A type 104 item that wraps a MatchRecord has its record fields copied into a
                    // RemoteInfo2, which opens EditDeviceActivity marked as synced. The item is
                    // marked clicked only after launch; any other wrapped type does nothing.
                    case 104:
                        DeviceType dev = item.device;
                        if (dev != null && dev instanceof MatchRecord) {
                            RemoteInfo2 typeInfo = new RemoteInfo2();
                            typeInfo.brandId = dev.getType();
                            typeInfo.brand = DeviceInfoFactory.getDeviceName(activity, item.device.getType());
                            typeInfo.brandId = ((MatchRecord)dev).getType();
                            typeInfo.mode = ((MatchRecord)dev).getVendorId();
                            typeInfo.extra = ((MatchRecord)dev).getMatchId();
                            typeInfo.model = ((MatchRecord)dev).getBrandName();
                            typeInfo.versionCode = ((MatchRecord)dev).getYellowPageId();
                            typeInfo.remoteId =  ((MatchRecord)dev).getLineupId();
                            typeInfo.timestamp = ((MatchRecord)dev).getAddTime();
                            typeInfo.status = ((MatchRecord)dev).getShareLevel();
                            typeInfo.uuid = ((MatchRecord)dev).getSource();
                            typeInfo.isSynced = true;
                            new StringBuilder("typeInfo: ").append(typeInfo.model).append(" ").append(typeInfo.mode);
                            Intent intent = new Intent(activity, EditDeviceActivity.class);
                            intent.putExtra("type_info", typeInfo);
                            intent.putExtra("device_model_id", item.remoteId);
                            if (!(activity instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            activity.startActivity(intent);

                            SharedDeviceManager.markClicked(item);
                        }
                        break;

                    case 109:
                        PeelManager.openDeviceRemote(activity, item);
                        break;
                    default:
                        DeviceModelManager.launchDevice(activity, item, false);
                }
            }
        }
    }

    /**
     * Child views can only be found once inflation has finished, so setup waits until here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Shows loading and queues the rescan message 10 s out. If device data arrives first,
     * refreshViews removes that message and the text never changes.
     */
    @Override
    public void onLoadFailClick() {
        AirkanManager.getInstance().queryDevices();
        showLoading();
        handler.sendEmptyMessageDelayed(REFRESH_WHAT, REFRESH_DELAY);
    }

    @Override
    public void onLoadingClick() {
    }

    /**
     * Only types 101, 102, 100 and 109 open the edit popup. Returning true consumes the long press
     * so no click fires; any other case returns false.
     */
    @Override
    public boolean onLongClick(View v) {
        int position = (Integer) v.getTag();
        if (!editMode) {
            RemoteDevice item = adapter.getDeviceItem(position);
            if (item != null && (item.type == 101
                    || item.type == 102
                    || item.type == 100
                    || item.type == 109)) {
                currentModel = item;
                setEditMode(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the page through a WeakReference so a queued delayed message does not keep a detached
     * page in memory; once the page is collected, the message is ignored.
     */
    static final class PageHandler extends Handler {
        private final WeakReference<ControllerHomePage> pageRef;
        PageHandler(ControllerHomePage page) {
            this.pageRef = new WeakReference<>(page);
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            final ControllerHomePage page = pageRef.get();
            // Only REFRESH_WHAT is handled, replacing the loading text with the rescan prompt.
            if (page != null && message.what == REFRESH_WHAT) {
                page.setLoadingText(R.string.rescan);
            }
        }
    }

    /**
     * Sets the host activity used for intents and the popup; the methods that check for a null
     * activity do nothing until it is set.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
