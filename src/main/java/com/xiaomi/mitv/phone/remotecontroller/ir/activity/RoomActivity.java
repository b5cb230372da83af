/*
 * Shows the user's rooms in an expandable RecyclerView, or an empty-state tip and select button
 * when there are none. onCreate reloads device models and runs secondary initialisation before
 * building the list. The room adapter is wrapped by an expandable item manager, and onResume
 * reloads the rooms and expands every group. The tip, the select button and an accepted result
 * with code 60002 all open the controller selector. onDestroy releases the manager, the view and
 * the wrapped adapter.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.evlerio.flvuk.remotecontroller.R;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.InitManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.adapter.RoomiesAdapter;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

public class RoomActivity extends BaseActivity {

    private final String TAG = "RoomActivity";

    private RecyclerView recyclerView;
    /**
     * The wrapped adapter handed to the RecyclerView; roomAdapter is the inner one whose items
     * decide the empty state.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerViewExpandableItemManager expandableItemManager;
    private RoomiesAdapter roomAdapter;
    private View addViewTip;
    private View selectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the room adapter below is built.
        DeviceModelManager.SingletonHolder.getInstance().reloadDevices();
        InitManager.initSecondary();
        setContentView(R.layout.activity_room);

        setTitle(R.string.my_room);
        setActionBarColor(R.color.white_100_percent);
        setBackIcon(R.drawable.btn_back_grey_v5);
        setTitleColor(R.color.black_60_percent);
        setDarkImmerseStatusBar();

        setAction(R.string.my_setting, R.drawable.btn_more_v5, v -> openAddRoom());
        // Created with null saved state, so no expansion state is restored; onResume expands all
        // groups instead.
        expandableItemManager = new RecyclerViewExpandableItemManager(null);

        recyclerView = (RecyclerView) findViewById(R.id.ir_controller_recycler_view);
        roomAdapter = new RoomiesAdapter(this, expandableItemManager);
        // The RecyclerView gets the wrapper rather than roomAdapter, and the manager is attached
        // only after the adapter and layout manager are set.
        adapter = expandableItemManager.createWrappedAdapter(roomAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        expandableItemManager.attachRecyclerView(recyclerView);
        addViewTip = findViewById(R.id.add_view_tip);
        addViewTip.setOnClickListener(v -> openControllerSelectFromTip());
        selectButton = findViewById(R.id.btn_select);
        selectButton.setOnClickListener(v -> openControllerSelectFromButton());
    }

    @Override
    protected void onDestroy() {
        // Each release is guarded and followed by nulling the field, so a released object is never
        // released twice.
        super.onDestroy();
        if (expandableItemManager != null) {
            expandableItemManager.release();
            expandableItemManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (adapter != null) {
            WrapperAdapterUtils.releaseAll(adapter);
            adapter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so rooms added from the selector or settings show up when the
        // user returns.
        roomAdapter.loadRooms();
        expandableItemManager.expandAll();
        // A null or empty item list hides the list and shows the tip and select button; any rooms
        // reverse this.
        if (roomAdapter.items == null || roomAdapter.items.size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            addViewTip.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            addViewTip.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets or clears the show-when-locked flag on every start, so a changed NetworkUtils2
        // setting applies without recreating the activity.
        if (NetworkUtils2.shouldShowWhenLocked(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    final void openControllerSelect() {
        // Starts ControllerSelectActivity with request code -1 and no extras.
        UiUtils.startActivityForResult(-1, this, ControllerSelectActivity.class, null);
    }

    void openControllerSelectFromTip() {
        openControllerSelect();
    }

    private void openControllerSelectFromButton() {
        openControllerSelect();
    }

    private void openAddRoom() {
        UiUtils.startSettingsActivity(this, 3);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only an accepted result with code 60002 reopens the selector; every other code or result
        // is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 60002:
                    openControllerSelectFromTip();
                    break;
                default:
                    break;
            }
        }
    }
}
