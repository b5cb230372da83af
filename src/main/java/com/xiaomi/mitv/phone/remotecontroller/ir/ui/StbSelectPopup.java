/*
 * Bottom-anchored, full-screen popup for choosing the current device, drawn over a dim backdrop
 * view added to the activity's decor view. show fills the adapter from DeviceModelManager and
 * appends a placeholder add entry. Each row's content group carries its position as a tag and
 * sends clicks to this object's onClick. onClick either opens LineupSelectActivity for the add
 * entry or switches the current device and reloads channels, then dismisses. Every dismissal goes
 * through StbDismissListener to onPopupDismissed, which removes the backdrop and fires the
 * one-shot listener passed to show.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;

import java.util.ArrayList;
import java.util.List;

public final class StbSelectPopup implements View.OnClickListener {
    public Activity activity;
    public StbListAdapter adapter;
    /**
     * Added to the decor view in show and removed in onPopupDismissed; the same instance is reused
     * across shows.
     */
    public View backdrop;
    public PopupWindow popupWindow;
    /**
     * One-shot listener: show sets it, and onPopupDismissed calls it and then clears it, so it
     * runs at most once per show.
     */
    public PopupWindow.OnDismissListener dismissListener = null;
    /**
     * When true, show lists online Milink devices ahead of the TV devices.
     */
    public boolean includeAll = false;
    private FlexibleListView listView;

    public final class StbListAdapter extends BaseAdapter {
        public List<RemoteDevice> items;
        private Context context;
        private View.OnClickListener itemClickListener;

        public StbListAdapter(Context context, View.OnClickListener onClickListener) {
            this.context = context.getApplicationContext();
            this.itemClickListener = onClickListener;
        }

        /**
         * Replaces the contents and appends the placeholder row, so after a fill the count is the
         * device count plus one. show repeats these same steps inline.
         */
        private void setItems(List<RemoteDevice> list) {
            if (this.items == null) {
                this.items = new ArrayList();
            }
            this.items.clear();
            this.items.addAll(list);
            RemoteDevice addNewItem = new RemoteDevice("", 106, null);
            this.items.add(addNewItem);
            notifyDataSetChanged();
        }

        @Override // android.widget.Adapter
        public final int getCount() {
            // items is null until the first fill, so the list starts with no rows.
            if (this.items == null) {
                return 0;
            }
            return this.items.size();
        }

        @Override // android.widget.Adapter
        public final Object getItem(int i) {
            if (this.items == null) {
                return null;
            }
            return this.items.get(i);
        }

        @Override // android.widget.Adapter
        public final long getItemId(int i) {
            return i;
        }

        @Override // android.widget.Adapter
        public final View getView(int i, View view, ViewGroup viewGroup) {
            StbViewHolder stbViewHolder;
            View view2;
            if (view == null) {
                view2 = View.inflate(this.context, R.layout.epg_select_stb_list_item, null);
                stbViewHolder = new StbViewHolder((byte) 0);
                stbViewHolder.nameText = (TextView) view2.findViewById(R.id.item_cnname);
                stbViewHolder.arrow = view2.findViewById(R.id.current_focus_arrow);
                stbViewHolder.contentGroup = view2.findViewById(R.id.content_group);
                // The listener is attached once per inflated view. The position tag set on each
                // bind tells the shared onClick which row was tapped.
                stbViewHolder.contentGroup.setOnClickListener(this.itemClickListener);
                view2.setTag(stbViewHolder);
            } else {
                stbViewHolder = (StbViewHolder) view.getTag();
                view2 = view;
            }
            // Set on every bind because recycled views move between positions; a stale tag would
            // select the wrong device.
            stbViewHolder.contentGroup.setTag(Integer.valueOf(i));
            // Reset before the checks below so a recycled row loses any earlier highlight.
            stbViewHolder.nameText.setTextColor(this.context.getResources().getColor(R.color.main_theme_text_color));
            // INVISIBLE, so the arrow keeps its space and names stay aligned.
            stbViewHolder.arrow.setVisibility(View.INVISIBLE);
            // Every row but the last is a device, and the last is the placeholder. With two
            // devices, items holds three entries: rows 0 and 1 show names and row 2 shows
            // add_new_stb. The device whose remoteId matches DeviceModelManager.currentDeviceId
            // gets the arrow and orange text.
            if (i < this.items.size() - 1) {
                stbViewHolder.nameText.setText(this.items.get(i).name);
                if (this.items.get(i).remoteId == DeviceModelManager.getInstance().currentDeviceId) {
                    stbViewHolder.arrow.setVisibility(View.VISIBLE);
                    stbViewHolder.nameText.setTextColor(this.context.getResources().getColor(R.color.v5_orange_color));
                }
            } else if (i == this.items.size() - 1) {
                stbViewHolder.nameText.setText(view2.getResources().getString(R.string.add_new_stb));
            }
            return view2;
        }

        private final class StbViewHolder {
            View contentGroup;
            TextView nameText;
            View arrow;

            private StbViewHolder() {
            }

            StbViewHolder(byte b) {
                this();
            }
        }
    }

    /**
     * With a null activity nothing is built and popupWindow stays null, so show, onClick and the
     * dismiss paths all need a non-null activity here.
     */
    public StbSelectPopup(Activity activity) {
        if (activity != null) {
            this.activity = activity;
            View inflate = View.inflate(activity, R.layout.popup_select_stb, null);
            // The window is full-screen and focusable, so the root view
            // receives key events and taps outside the rows.
            this.popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            this.popupWindow.setOnDismissListener(StbDismissListener.create(this));
            this.popupWindow.setAnimationStyle(R.style.AddPopStyle);
            // Focus in touch mode lets the root view receive the back key through StbKeyListener.
            inflate.setFocusable(true);
            inflate.setFocusableInTouchMode(true);
            inflate.setOnKeyListener(StbKeyListener.create(this));
            inflate.setOnClickListener(new StbOutsideClickListener(this));
            this.listView = (FlexibleListView) inflate.findViewById(R.id.ir_devices_listview);
            // The popup itself is the row click listener, through onClick below.
            this.adapter = new StbListAdapter(this.activity, this);
            this.listView.setAdapter(this.adapter);
            this.listView.setCanLoadMore(false);
            this.listView.setCanPullDown(false);
            this.backdrop = new View(this.activity);
            this.backdrop.setBackgroundResource(R.color.black_70_percent);
        }
    }

    /**
     * Dismisses only a built popup that is showing, so calling it twice or before show does
     * nothing.
     */
    private void dismissIfShowing() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    private static void dismissIfShowing(StbSelectPopup popup) {
        if (popup.popupWindow != null && popup.popupWindow.isShowing()) {
            popup.popupWindow.dismiss();
        }
    }

    private void dismissPopup() {
        this.popupWindow.dismiss();
    }

    private boolean isIncludeAll() {
        return this.includeAll;
    }

    private void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    private boolean handleBackKey(int keyCode, KeyEvent keyEvent) {
        // This acts only when the back key is released. Other keys return
        // false so they pass on.
        if (keyEvent.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        this.popupWindow.dismiss();
        return true;
    }

    // Closes the popup when the back key is released.
    static boolean closeOnBackKeyUp(StbSelectPopup popup, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        popup.popupWindow.dismiss();
        return true;
    }

    /**
     * Same steps as onPopupDismissed: the backdrop is removed first, then the listener is cleared
     * after it runs so a later dismissal cannot call it again.
     */
    private void restoreAfterDismiss() {
        View decorView = this.activity.getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ((ViewGroup) decorView).removeView(this.backdrop);
        }
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
            this.dismissListener = null;
        }
    }

    // Removes the backdrop and notifies the one-shot dismiss listener.
    static void onPopupDismissed(StbSelectPopup popup) {
        // The instanceof check matches show, which adds the backdrop only when the decor view is a
        // ViewGroup.
        View decorView = popup.activity.getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ((ViewGroup) decorView).removeView(popup.backdrop);
        }
        if (popup.dismissListener != null) {
            popup.dismissListener.onDismiss();
            popup.dismissListener = null;
        }
    }

    /**
     * Does nothing if the popup is already showing, there is no activity, or the decor view is not
     * shown. In those cases onDismissListener is dropped and never called.
     */
    private void show(PopupWindow.OnDismissListener onDismissListener) {
        List<RemoteDevice> list;
        if (!this.popupWindow.isShowing() && this.activity != null) {
            View decorView = this.activity.getWindow().getDecorView();
            if (decorView != null && decorView.isShown()) {
                this.dismissListener = onDismissListener;
                // The backdrop goes into the activity's window before the popup window opens, so
                // the dim lies beneath the list.
                if (decorView instanceof ViewGroup) {
                    ((ViewGroup) decorView).addView(this.backdrop, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                this.popupWindow.showAtLocation(decorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Device lists are read fresh on every show, so changes since the last show
                // appear.
                if (this.includeAll) {
                    list = DeviceModelManager.getInstance().getOnlineMilinkDevices();
                    list.addAll(DeviceModelManager.getInstance().getTvDeviceList());
                } else {
                    list = DeviceModelManager.getInstance().getTvDeviceList();
                }
                StbListAdapter stbListAdapter = this.adapter;
                if (stbListAdapter.items == null) {
                    stbListAdapter.items = new ArrayList();
                }
                stbListAdapter.items.clear();
                stbListAdapter.items.addAll(list);
                RemoteDevice addNewItem = new RemoteDevice("", 106, null);
                stbListAdapter.items.add(addNewItem);
                stbListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The tag is the row position set in getView; the lookup yields null only while items has
        // never been filled.
        RemoteDevice remoteDevice = (RemoteDevice) this.adapter.getItem(((Integer) view.getTag()).intValue());
        if (remoteDevice != null) {
            // A row of type 106, the type given to the trailing placeholder, opens the lineup
            // picker with a preset RemoteInfo2 instead of selecting a device.
            if (remoteDevice.type == 106) {
                if (this.activity != null) {
                    RemoteInfo2 remoteInfo2 = new RemoteInfo2();
                    remoteInfo2.brandId = 2;
                    remoteInfo2.rawId = 1;
                    remoteInfo2.brand = this.activity.getResources().getString(R.string.ir_device_stb);
                    remoteInfo2.needLocation = AppConfig.isMainlandChinaRegion();
                    remoteInfo2.flags = 0;
                    remoteInfo2.flags = 0;
                    Intent intent = new Intent(this.activity, LineupSelectActivity.class);
                    intent.putExtra("type_info", remoteInfo2);
                    this.activity.startActivity(intent);
                }
            } else if (DeviceModelManager.getInstance().currentDeviceId != remoteDevice.remoteId) {
                DeviceModelManager.getInstance().selectDeviceById(remoteDevice.remoteId);
                ((ChannelManager) AppConfig.getEpgManager()).reloadAll();
            }
            // Reached for every non-null row, so a placeholder tap also closes the popup; this
            // dismissal runs onPopupDismissed.
            this.popupWindow.dismiss();
        }
    }
}
