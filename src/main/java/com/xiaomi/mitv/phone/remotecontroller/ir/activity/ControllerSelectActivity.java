/*
 * Lists every known remote device with a checkbox so the user can pick which ones go into the
 * device model manager's `rooms` list. The inner adapter owns two lists, `devices` and
 * `selectedDevices`. Every change to the selection goes through `refresh()`, which relabels the
 * action bar and Done button and then redraws the rows. Done saves the selection and closes the
 * screen. When there are no devices, Done instead opens the add-device screen, and a successful
 * return reloads both lists. `loadDevices()` must run only after the action bar and Done button
 * exist, because `refresh()` touches both.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.EditActionBar;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ControllerSelectActivity extends BaseActivity {

    private EditActionBar actionBar;
    private FlexibleListView listView;
    private TextView doneButton;
    DeviceAdapter adapter;
    /**
     * Request code for the add-device screen; `onActivityResult` reloads only for this code.
     */
    private static final int REQUEST_ADD_DEVICE = 10010;

    /**
     * With no devices, the right action is hidden and Done becomes an "add new" prompt. Otherwise
     * the right action offers "cancel select all" when everything is ticked and "select all" when
     * it is not.
     */
    private void updateActionBar() {
        int count = adapter.getCount();
        if (count == 0) {
            TextView rightTextBtn = (TextView) actionBar.findViewById(R.id.btn_right);   //V5 右按钮
            rightTextBtn.setVisibility(View.INVISIBLE);
            doneButton.setText(R.string.add_new_control);
        } else {
            boolean isAll = adapter.isAllSelected();
            if (isAll) {
                actionBar.setRightActionTitle(R.string.cancel_select_all);
                doneButton.setText(R.string.select_done);
            } else {
                actionBar.setRightActionTitle(R.string.select_all);
                doneButton.setText(R.string.select_done);
            }
        }
    }

    /**
     * The same button has two roles, chosen by the current device count, matching the label set in
     * `updateActionBar`.
     */
    private void onDoneClicked() {
        int count = adapter.getCount();
        if (count == 0) {
            UiUtils.startActivityForResult(REQUEST_ADD_DEVICE, this, AddDeviceActivityV52.class, null);
        } else {
            adapter.saveSelection();
            finish();
        }
    }

    private void toggleSelectAll() {
        adapter.toggleSelectAll();
    }

    private void goBack() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed add leaves the list as it was; only `RESULT_OK` rebuilds it from
        // the manager.
        if (requestCode == REQUEST_ADD_DEVICE && resultCode == RESULT_OK) {
            adapter.loadDevices();
        }
    }

    /**
     * Cached child views of one row, stored in the row's tag so recycled rows skip the
     * `findViewById` lookups.
     */
    private final class ViewHolder {
        View contentGroup;
        ImageView deviceIcon;
        TextView title;
        ImageView checkbox;
    }

    /**
     * Adapter and click listener for every row's content group; the row position travels in that
     * view's tag.
     */
    private final class DeviceAdapter extends BaseAdapter implements View.OnClickListener {

        List<RemoteDevice> devices;
        List<RemoteDevice> selectedDevices;

        /**
         * Compares sizes only. For example, 3 devices with 3 selected gives true. With 0 and 0 it
         * is also true, but `updateActionBar` checks for an empty list before calling this.
         */
        private boolean isAllSelected() {
            return selectedDevices.size() == devices.size();
        }

        /**
         * If fewer are selected than exist, every device is selected; otherwise the selection is
         * cleared. For example, 2 of 5 selected becomes all 5, and 5 of 5 becomes none.
         */
        private void toggleSelectAll() {
            if (selectedDevices.size() < devices.size()) {
                selectedDevices.clear();
                selectedDevices.addAll(devices);
            } else {
                selectedDevices.clear();
            }
            refresh();
        }

        private void saveSelection() {
            // Hands the adapter's own list object to the manager before persisting it through
            // `saveRooms()`.
            DeviceModelManager.getInstance().rooms = selectedDevices;
            DeviceModelManager.getInstance().saveRooms();
        }

        /**
         * Builds fresh copies of both lists, so later edits do not touch the manager's lists until
         * `saveSelection`. A null or empty source simply leaves that list empty.
         */
        public final void loadDevices() {
            devices = new ArrayList<>();
            List<RemoteDevice> allDevices = DeviceModelManager.getInstance().getAllDevices();
            if (allDevices != null && allDevices.size() > 0) {
                devices.addAll(allDevices);
            }
            selectedDevices = new ArrayList<>();
            // This local variable shadows the field, so the copy below must write through
            // `this.selectedDevices`.
            List<RemoteDevice> selectedDevices = DeviceModelManager.getInstance().rooms;
            if (selectedDevices != null && selectedDevices.size() > 0) {
                this.selectedDevices.addAll(selectedDevices);
            }
            refresh();
        }

        public final void refresh() {
            updateActionBar();
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            // Before the first `loadDevices()`, `devices` is null, so the count is reported as 0.
            return devices == null ? 0 : devices.size();
        }

        @Override
        public final Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // The click listener is attached only when a row is first inflated; recycled rows
                // keep it.
                convertView = View.inflate(ControllerSelectActivity.this, R.layout.select_device_list_item, null);
                holder = new ViewHolder();
                holder.contentGroup = convertView.findViewById(R.id.content_group);
                holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.title = (TextView) convertView.findViewById(android.support.compat.R.id.title);
                holder.checkbox = (ImageView) convertView.findViewById(co.ralderia.sensy.R.id.checkbox);
                convertView.setTag(holder);
                holder.contentGroup.setOnClickListener(this);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position tag is refreshed on every bind, so a recycled row reports its current
            // position when clicked, not the one it was created for.
            holder.contentGroup.setTag(Integer.valueOf(position));
            RemoteDevice device = devices.get(position);
            int defaultIconId = DeviceInfoFactory.getExtendedHomeIcon(device.getKind());
            holder.deviceIcon.setImageResource(defaultIconId);
            holder.title.setText(device.name);

            // Tick state comes from `List.contains`, which matches by `equals` against the
            // selected list.
            if (selectedDevices.contains(device)) {
                holder.checkbox.setImageResource(R.drawable.ic_check_normal);
            } else {
                holder.checkbox.setImageResource(R.drawable.ic_uncheck_normal);
            }
            return convertView;
        }

        @Override
        public final void onClick(View view) {
            try {
                // Reads back the position set in `getView`, toggles that device in or out of the
                // selection, and relabels. Any exception is printed and the click is ignored.
                int position = (Integer) view.getTag();
                RemoteDevice device = devices.get(position);

                if (selectedDevices.contains(device)) {
                    selectedDevices.remove(device);
                } else {
                    selectedDevices.add(device);
                }

                refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_controller);
        // In the custom action bar, the left action goes back and the right action toggles
        // select-all.
        actionBar = (EditActionBar) View.inflate(this, R.layout.action_bar_edit,
                null);
        switchActionBar(actionBar);
        actionBar.setTitle(R.string.select_controller);
        actionBar.setRightActionTitle(R.string.select_all);
        actionBar.setClickListeners(v -> goBack(), v -> toggleSelectAll());
        actionBar.setBackgroundResource(R.color.v5_blue_color);

        listView = (FlexibleListView) findViewById(R.id.ir_controller_view);
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
        listView.setCanPullDown(false);
        doneButton = (TextView) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(v -> onDoneClicked());

        // Runs last because its `refresh()` call relabels `actionBar` and `doneButton`, which are
        // assigned above.
        adapter.loadDevices();
    }

}
