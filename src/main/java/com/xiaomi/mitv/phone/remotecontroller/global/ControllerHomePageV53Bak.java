/*
 * Shows the home screen's list of remote-control devices as a loading page. After inflation it
 * wraps a DeviceListAdapter in an expandable RecyclerView, then either hooks the bottom and share
 * buttons or inflates a guide stub, depending on AppConfig.isShowIrFunction(). While listening,
 * device changes from the DeviceModelManager singleton reload the adapter and recompute the empty,
 * loading and add-button states, and a weakly held Handler runs one delayed AirkanManager device
 * query. Editing uses editMode plus a full-screen PopupWindow whose front and delete panes swap
 * for the selected device. setActivity must run before startListening, stopListening or
 * releaseResources, because it creates the handler they use.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.LoadingPage;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.AddDeviceActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.EditDeviceActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.ShareRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.ShareRCListActivity;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;

import java.lang.ref.WeakReference;

/**
 * Implements DeviceListener so that DeviceModelManager can call onDevicesChanged and
 * onRoomsChanged; context is an inherited field that setActivity replaces.
 */
public class ControllerHomePageV53Bak extends LoadingPage implements DeviceModelManager.DeviceListener {
    private static final String TAG = "ControllerHomePage";
    private RecyclerView recyclerView;
    private RecyclerView.Adapter recyclerAdapter;
    private DeviceListAdapter listAdapter;
    private RecyclerViewExpandableItemManager expandableItemManager;
    private Handler handler;
    /**
     * The device the edit popup acts on, set by startEdit just before setEditMode(true);
     * removeDevice, openEditFromMenu and openShareFromMenu read it directly, so they must only run
     * after a device has been chosen.
     */
    RemoteDevice device;
    /**
     * True while editing is under way; startEdit refuses a new device while it is set, and
     * clearEditFlag resets it without touching the popup.
     */
    boolean editMode = false;
    /**
     * Built anew on each setEditMode(true) and set to null by setEditMode(false).
     */
    PopupWindow editPopup;
    View frontView;
    View deleteView;
    private View shareMenuItem;
    private TextView mainTitle;
    private TextView deleteSubTitle;
    private View noDeviceView;
    protected ViewStub guideViewStub;

    /**
     * Message code handled by WeakPageHandler; it is removed before each send, so at most one
     * query is pending.
     */
    private static final int MESSAGE_REFRESH = 1001;
    /**
     * delay before querying milink devices
     */
    private static final long REFRESH_DELAY_MS = 1000L;

    private ControllerHomePageV53Bak(Context context) {
        super(context);
    }

    public ControllerHomePageV53Bak(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControllerHomePageV53Bak(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Swapping in the activity lets the Activity and HomeActivity checks succeed. A new
     * WeakPageHandler is made on each call, so messages still queued on an earlier handler are not
     * cancelled by later removeMessages calls.
     */
    public void setActivity(Activity act) {
        context = act;
        handler = new WeakPageHandler(this);
    }

    /**
     * Registers, refreshes at once, then schedules a single device query 1000 ms later; removing
     * first keeps repeated calls from stacking queries.
     */
    private void startListening() {
        DeviceModelManager.SingletonHolder.getInstance().addDeviceListener(this);
        refreshList();
        handler.removeMessages(MESSAGE_REFRESH);
        handler.sendEmptyMessageDelayed(MESSAGE_REFRESH, REFRESH_DELAY_MS);
        int unsynced = DeviceModelManager.SingletonHolder.getInstance().getPendingDevicesCopy().size();
    }

    /**
     * Cancels the pending query before unregistering, so no scheduled query runs once the page
     * stops listening.
     */
    private void stopListening() {
        handler.removeMessages(MESSAGE_REFRESH);
        DeviceModelManager.SingletonHolder.getInstance().removeDeviceListener(this);
    }

    /**
     * Does what stopListening does, then tears down the list; clearing the animator and adapter
     * lets the RecyclerView drop the wrapped adapter before the fields are nulled.
     */
    private void releaseResources() {
        handler.removeMessages(MESSAGE_REFRESH);
        DeviceModelManager.SingletonHolder.getInstance().removeDeviceListener(this);
        if (expandableItemManager != null) {
            expandableItemManager.a();
            expandableItemManager = null;
        }
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (recyclerAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.g.i.a(recyclerAdapter);
            recyclerAdapter = null;
        }
    }

    /**
     * Only asks AirkanManager to query devices, the same call WeakPageHandler makes for
     * MESSAGE_REFRESH.
     */
    private static void disconnectMilink() {
        AirkanManager.getInstance().queryDevices();
    }

    /**
     * The wrapped adapter, not listAdapter, goes on the RecyclerView, and attachRecyclerView comes
     * after setAdapter; onFinishInflate performs the same steps.
     */
    private void initViews() {
        expandableItemManager = new RecyclerViewExpandableItemManager();
        recyclerView = (RecyclerView) findViewById(R.id.ir_controller_recycler_view);
        listAdapter = new DeviceListAdapter(this, expandableItemManager);
        recyclerAdapter = expandableItemManager.createWrappedAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setHasFixedSize(false);
        expandableItemManager.attachRecyclerView(recyclerView);

        noDeviceView = findViewById(R.id.nodevice_view);
        // With IR shown, the share button is set INVISIBLE rather than GONE when share popups are
        // off, so it keeps its space in the layout.
        if (AppConfig.isShowIrFunction()) {
            ((TextView) findViewById(R.id.btn_bottom)).setOnClickListener(HomeV53EditMenuClickListener.create(this));

            TextView shareList = (TextView) findViewById(R.id.btn_scan_share);

            if (AppConfig.isSharePopupEnabled()) {
                shareList.setOnClickListener(HomeV53ShareListClickListener.create(this));
            } else {
                shareList.setVisibility(View.INVISIBLE);
            }
        } else {
            // Without IR, the loading view gets a bottom margin and the guide stub is inflated.
            // guideViewStub is assigned only in this branch, so every use of it must also be gated
            // on !isShowIrFunction().
            setLoadingMargin(getResources().getDimensionPixelSize(R.dimen.controller_list_loading_margin_bottom));

            guideViewStub = (ViewStub) findViewById(R.id.guide_view_stub);
            guideViewStub.inflate();

        }
    }

    /**
     * Reloads the adapter and requests a location with a callback bound to that adapter, then
     * derives the visibility of each view. Without IR: zero groups on Wi-Fi shows loading with the
     * guide, zero groups off Wi-Fi shows the no-Wi-Fi failure text, and one or more groups shows
     * content and hides the guide.
     */
    private void refreshList() {
        DeviceListAdapter adapter = listAdapter;
        adapter.reloadDevices();
        LocationHelper.getInstance().requestLocation(false, new ControllerResultCallback(adapter));
        if (!AppConfig.isShowIrFunction()) {
            if (listAdapter.getGroupCount() == 0) {
                // The stub is already inflated, so setting its visibility is passed on to the
                // inflated guide view.
                guideViewStub.setVisibility(View.VISIBLE);
                if (NetworkUtil.isWifiUsed(context)) {
                    showLoading();
                } else {
                    showLoadFailed(R.string.milink_nowifi);
                }
            } else {
                showContent();
                guideViewStub.setVisibility(View.GONE);
            }
        }
        // Add-button and empty-view changes apply only when the page is hosted by HomeActivity.
        if (context instanceof HomeActivity) {

            if (AppConfig.isShowIrFunction()) {
                // The empty view shows only when the regular, milink and virtual counts are all
                // zero or below; for example, counts 0, 0 and 1 keep the add button and hide the
                // empty view.
                if (DeviceModelManager.SingletonHolder.getInstance().getDeviceCount() <= 0
                        && DeviceModelManager.SingletonHolder.getInstance().getMilinkDeviceCount() <= 0
                        && DeviceModelManager.SingletonHolder.getInstance().getVirtualDeviceCount() <= 0) {

                    ((HomeActivity) context).showAddButton(false);
                    noDeviceView.setVisibility(View.VISIBLE);
                } else {

                    ((HomeActivity) context).showAddButton(true);
                    noDeviceView.setVisibility(View.INVISIBLE);
                }
            } else {

                ((HomeActivity) context).showAddButton(false);
                // Without IR the add button is always hidden, and the empty view only becomes
                // invisible.
                noDeviceView.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Returns true only if edit mode was on and has now been closed, so a caller can tell whether
     * anything was closed.
     */
    private boolean exitEditMode() {
        if (editMode) {
            setEditMode(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Skipped when context is null.
     */
    void openShareList() {
        if (context != null) {
            Intent intent = new Intent(context, ShareRCListActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Taps on the failure and loading states are ignored.
     */
    @Override
    public void onLoadFailClick() {

    }

    @Override
    public void onLoadingClick() {

    }

    @Override
    public final void onDevicesChanged() {
        // Runs on every device change, so the list and empty state follow the DeviceModelManager
        // contents.
        refreshList();
    }

    @Override
    public final void onRoomsChanged() {
        int unsynced = DeviceModelManager.SingletonHolder.getInstance().getPendingDevicesCopy().size();


    }

    /**
     * Applies the same empty-state rule as the non-IR part of refreshList without reloading, so it
     * reflects the groups that listAdapter already holds.
     */
    private void updateEmptyState() {
        if (!AppConfig.isShowIrFunction()) {

            if (listAdapter.getGroupCount() == 0) {
                guideViewStub.setVisibility(View.VISIBLE);
                if (NetworkUtil.isWifiUsed(context)) {
                    showLoading();
                } else {
                    showLoadFailed(R.string.milink_nowifi);
                }
            } else {
                showContent();
                guideViewStub.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when context is not an Activity, which Android needs in order to
     * start an activity from a non-Activity context.
     */
    void openAddDevice() {
        if (context != null) {
            Intent intent = new Intent(context, AddDeviceActivityV52.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Passes the remote's id as device_model_id, the same extra key EditDeviceActivity receives.
     */
    private void openShareActivity(int id) {
        if (context != null) {
            Intent intent = new Intent(context, ShareRCActivity.class);
            intent.putExtra("device_model_id", id);
            context.startActivity(intent);
        }
    }

    private void openEditActivity(int id) {
        if (context != null) {
            Intent intent = new Intent(context, EditDeviceActivity.class);
            intent.putExtra("is_edit", true);
            intent.putExtra("device_model_id", id);
            context.startActivity(intent);
        }
    }

    /**
     * removes the selected device
     */
    void removeDevice() {
        // Dismissing fires the popup's dismiss listener before the removal. Type 100 goes through
        // removeVirtualDevice; every other type goes through removeDevice with false.
        editPopup.dismiss();
        if(device.type == 100){
            DeviceModelManager.SingletonHolder.getInstance().removeVirtualDevice(device);
        }else{
            DeviceModelManager.SingletonHolder.getInstance().removeDevice(device, false);
        }
    }

    /**
     * Enabling builds a popup only when context is an Activity and device is set; otherwise
     * nothing is shown, yet editMode still becomes true at the end.
     */
    void setEditMode(boolean enabled) {
        if (enabled) {
            if (context != null && context instanceof Activity && device != null) {
                Activity activity = (Activity) context;
                View view = View.inflate(context, R.layout.popup_edit_controller, null);
                // Full-screen and focusable, so the popup receives key events, which the back-key
                // listeners on its two panes rely on.
                editPopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
                editPopup.setOnDismissListener(HomeV53DismissListener.create(this));
                editPopup.setFocusable(true);
                frontView = view.findViewById(R.id.front_view);
                deleteView = view.findViewById(R.id.delete_view);
                frontView.setOnKeyListener(HomeV53BackKeyListener.create(this));
                deleteView.setOnKeyListener(HomeV53PopupBackKeyListener.create(this));
                frontView.findViewById(R.id.menu_delete).setOnClickListener(HomeV53AddDevicePageClickListener.create(this));
                View menuEditView = frontView.findViewById(R.id.menu_edit);
                menuEditView.setOnClickListener(HomeV53ShareListPageClickListener.create(this));
                shareMenuItem = frontView.findViewById(R.id.menu_share);
                shareMenuItem.setOnClickListener(HomeV53RemoveDeviceClickListener.create(this));
                deleteView.findViewById(R.id.btn_cancel).setOnClickListener(HomeV53AddDeviceClickListener.create(this));
                deleteView.findViewById(R.id.btn_delete).setOnClickListener(HomeV53ShowDeleteClickListener.create(this));
                mainTitle = (TextView) frontView.findViewById(R.id.main_title);
                deleteSubTitle = (TextView) deleteView.findViewById(R.id.delete_sub_title);
                // Type 100 loses the share and edit items; the share check below keeps share gone
                // for type 100 as well.
                if (device.type == 100) {
                    shareMenuItem.setVisibility(View.GONE);
                    menuEditView.setVisibility(View.GONE);
                }
                // The popup always opens on the front pane with the delete pane hidden;
                // showDeleteView, showMainView and handleBackKey switch between them.
                deleteView.setVisibility(View.INVISIBLE);
                frontView.setVisibility(View.VISIBLE);
                mainTitle.setText(device.name);
                String template = getResources().getString(R.string.delete_frame);
                // The first placeholder in delete_frame receives device.name.
                deleteSubTitle.setText(String.format(template, device.name));
                // Share is offered only when share popups are enabled, the device needs no sync
                // and its type is not 100.
                if (AppConfig.isSharePopupEnabled() && !device.needsSync()
                        && device.type != 100) {

                    shareMenuItem.setVisibility(View.VISIBLE);
                }else{
                    shareMenuItem.setVisibility(View.GONE);
                }

                // Anchored to the decor view at bottom centre with no offset.
                editPopup.showAtLocation((activity).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }

        } else if (editPopup != null) {
            // When no popup exists, only the flag changes.
            editPopup.dismiss();
            editPopup = null;
        }
        editMode = enabled;
    }

    /**
     * Acts only on the key-up of BACK, returning to the front pane and consuming the event;
     * key-down and other keys return false, so default handling continues.
     */
    boolean handleBackKey(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            deleteView.setVisibility(View.INVISIBLE);
            frontView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * On BACK key-up it closes the whole popup instead of switching panes.
     */
    boolean dismissPopupOnBack(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            editPopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Accepts a device only when no edit is under way and its type is 100, 101 or 102. For
     * example, type 103, or any call while editMode is true, returns false and leaves device
     * unchanged.
     */
    private boolean startEdit(RemoteDevice dev) {
        if (editMode || dev == null || dev == null
                || !(dev.type == 101 || dev.type == 102 || dev
				.type == 100)) {
            return false;
        }
        device = dev;
        setEditMode(true);
        return true;
    }

    void showDeleteView() {
        frontView.setVisibility(View.INVISIBLE);
        deleteView.setVisibility(View.VISIBLE);
    }

    void openEditFromMenu() {
        // Reads remoteId before the launch; the popup is dismissed even when context is null and
        // nothing starts.
        int id = device.remoteId;
        if (context != null) {
            Intent intent = new Intent(context, EditDeviceActivity.class);
            intent.putExtra("is_edit", true);
            intent.putExtra("device_model_id", id);
            context.startActivity(intent);
        }
        editPopup.dismiss();
    }

    private void openShareFromMenu() {
        // Like openEditFromMenu, but it opens sharing; the popup is dismissed in every case.
        int id = device.remoteId;
        if (context != null) {
            Intent intent = new Intent(context, ShareRCActivity.class);
            intent.putExtra("device_model_id", id);
            context.startActivity(intent);
        }
        editPopup.dismiss();
    }

    /**
     * Returns from the delete pane to the front pane, the same switch that handleBackKey makes.
     */
    private void showMainView() {
        deleteView.setVisibility(View.INVISIBLE);
        frontView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike setEditMode(false), it leaves editPopup untouched and only clears the flag.
     */
    void clearEditFlag() {
        editMode = false;
    }

    /**
     * Runs once the layout's children exist, so the findViewById lookups succeed. It sets up the
     * same list and buttons as initViews, using whatever context is held before setActivity
     * replaces it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        expandableItemManager = new RecyclerViewExpandableItemManager();
        recyclerView = (RecyclerView) findViewById(R.id.ir_controller_recycler_view);
        listAdapter = new DeviceListAdapter(this, expandableItemManager);
        recyclerAdapter = expandableItemManager.createWrappedAdapter(listAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setHasFixedSize(false);
        expandableItemManager.attachRecyclerView(recyclerView);

        noDeviceView = findViewById(R.id.nodevice_view);
        if (AppConfig.isShowIrFunction()) {
            ((TextView) findViewById(R.id.btn_bottom)).setOnClickListener(HomeV53EditMenuClickListener.create(this));

            TextView shareList = (TextView) findViewById(R.id.btn_scan_share);

            if (AppConfig.isSharePopupEnabled()) {
                shareList.setOnClickListener(HomeV53ShareListClickListener.create(this));
            } else {
                shareList.setVisibility(View.INVISIBLE);
            }
        } else {
            setLoadingMargin(getResources().getDimensionPixelSize(R.dimen.controller_list_loading_margin_bottom));

            guideViewStub = (ViewStub) findViewById(R.id.guide_view_stub);
            guideViewStub.inflate();

        }
    }

    /**
     * Holds the page weakly, so queued messages do not keep it alive; a message that arrives after
     * the page is collected is dropped.
     */
    static final class WeakPageHandler extends Handler {
        private final WeakReference<ControllerHomePageV53Bak> pageRef;

        WeakPageHandler(ControllerHomePageV53Bak page) {
            this.pageRef = new WeakReference<>(page);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            ControllerHomePageV53Bak page = pageRef.get();
            if (page == null) {
                return;
            }
            // Only MESSAGE_REFRESH does work, and it does not use the page beyond the null check.
            switch (msg.what) {
                case MESSAGE_REFRESH:
                    AirkanManager.getInstance().queryDevices();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Performs the same launch as openShareList.
     */
    void openShareListPage(){
        if (context != null) {
            Intent intent = new Intent(context, ShareRCListActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * Follows the same launch rules as openAddDevice, including the NEW_TASK flag for non-Activity
     * contexts.
     */
    void openAddDevicePage(){
        if (context != null) {
            Intent intent = new Intent(context, AddDeviceActivityV52.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

    }
}
