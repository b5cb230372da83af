/*
 * Full-screen device picker shown over a dimmed activity. showWithDim adds a translucent black
 * view to the decor view and opens the popup at the top. Dismissing runs
 * DeviceListDismissListener, which takes the dim view away. While the popup is open, a device
 * listener registered with the shared DeviceModelManager refreshes the list whenever devices
 * change, and dismiss unregisters it. Taps on the backdrop close the popup.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.ListViewEx;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;

public final class DeviceListPopup extends PopupWindow {

    /**
     * Registered in showWithDim and removed in dismiss. Device changes redraw the list; room
     * changes are ignored.
     */
    DeviceModelManager.DeviceListener deviceListener = new DeviceModelManager.DeviceListener() {
        @Override
        public void onDevicesChanged() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRoomsChanged() {

        }
    };
    private BaseAdapter adapter;
    private ListViewEx deviceList;
    protected View contentView;
    private Activity activity;
    private View dimView;

    public DeviceListPopup(Activity activity, ListAdapter adapter) {
        super(LayoutInflater.from(activity).inflate(R.layout.milink_dev_list_popup, null));
        this.activity = activity;
        // The adapter passed in must be a BaseAdapter, or this cast throws ClassCastException.
        this.adapter = (BaseAdapter) adapter;
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        contentView = getContentView();
        setOnDismissListener(DeviceListDismissListener.create(this));
        contentView.setFocusable(true);
        contentView.setClickable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnClickListener(DeviceListCloseListener.create(this));
        deviceList = (ListViewEx) contentView.findViewById(R.id.dev_list);
        deviceList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        deviceList.setAdapter(adapter);
        // Caps the list's height so a long device list scrolls inside the popup.
        deviceList.setMaxHeight((int) activity.getResources().getDimension(R.dimen.margin_1290));
        deviceList.setCanPullDown(false);
        deviceList.setCanPullUp(false);
        setAnimationStyle(R.style.AddPopStyle);

        // One dim view is built up front and reused: it is added to the decor view on each show
        // and removed on each dismiss.
        dimView = new View(this.activity);
        dimView.setBackgroundResource(R.color.black_70_percent);

    }

    private void closePopup() {
        dismiss();
    }

    private void onDismissed() {
        removeDim();
    }

    public void removeDim() {
        View rootView = this.activity.getWindow().getDecorView();
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).removeView(dimView);
        }
    }

    public void showWithDim() {
        // The dim view is added only when the popup is not yet showing, so a second call does not
        // try to attach the same view twice.
        if (!isShowing()) {
            View rootView = this.activity.getWindow().getDecorView();
            if (rootView instanceof ViewGroup) {
                ((ViewGroup) rootView).addView(dimView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            showAtLocation(rootView, Gravity.TOP, 0, 0);
        }
        // Registers the device listener on every call, even when the popup was already showing.
        DeviceModelManager.SingletonHolder.getInstance().addListener(deviceListener);
    }

    @Override
    public void dismiss() {
        // super.dismiss runs the dismiss listener, which removes the dim view; the device listener
        // is unregistered after that.
        super.dismiss();
        DeviceModelManager.SingletonHolder.getInstance().removeListener(deviceListener);
    }
}
