/*
 * Full-screen popup that lists remote devices plus two trailing add rows and reports the tapped
 * row to a SelectCallback. The constructor sets the content root to dismiss on tap and the list to
 * BindStbItemClickListener, which calls selectAndDismiss. The adapter highlights the row whose
 * remoteId equals the id passed in. The callback is held through a WeakReference, so the popup
 * never keeps the caller alive. If the callback has been collected, the selection is dropped but
 * the popup still closes.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;

import java.lang.ref.WeakReference;
import java.util.List;

public final class BindStbPopup extends PopupWindow {
    WeakReference<SelectCallback> callbackRef;
    /**
     * remoteId of the device to mark as current; getView compares each device row's remoteId
     * against it.
     */
    private int selectedId;

    public interface SelectCallback {
        void onSelected(int i);
    }

    public BindStbPopup(Context context, List<RemoteDevice> list, int i, SelectCallback selectCallback) {
        this.callbackRef = new WeakReference<>(selectCallback);
        this.selectedId = i;
        setTouchable(true);
        setOutsideTouchable(true);
        setContentView(LayoutInflater.from(context).inflate(R.layout.bind_tv2stb_sel_popup, null));
        // -1 is MATCH_PARENT for both sizes, so the popup covers the screen and the root click
        // listener catches taps around the list.
        setWidth(-1);
        setHeight(-1);
        getContentView().setOnClickListener(BindStbDismissClickListener.create(this));
        ((TextView) getContentView().findViewById(R.id.main_title)).setText(R.string.please_select_stb);
        ListView listView = (ListView) getContentView().findViewById(R.id.tv_list);
        listView.setAdapter(new TvListAdapter(list));
        listView.setOnItemClickListener(BindStbItemClickListener.create(this));
        setFocusable(true);
        // Color 0 is fully transparent, so only the inflated layout is drawn.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private void dismissPopup() {
        dismiss();
    }

    private void selectAndDismiss(int i) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onSelected(i);
        }
        dismiss();
    }

    // Reports the picked row to the callback, if still alive, and closes the popup.
    static void selectAndDismiss(BindStbPopup popup, int i) {
        if (popup.callbackRef != null && popup.callbackRef.get() != null) {
            popup.callbackRef.get().onSelected(i);
        }
        popup.dismiss();
    }

    final class TvListAdapter extends BaseAdapter {
        private List<RemoteDevice> items;

        public TvListAdapter(List<RemoteDevice> list) {
            this.items = list;
        }

        @Override // android.widget.Adapter
        public final int getCount() {
            // Two rows follow the devices. With 3 devices the count is 5: rows 0 to 2 are devices,
            // row 3 shows add_new_box and row 4 shows add_new_stb.
            return this.items.size() + 2;
        }

        @Override // android.widget.Adapter
        public final Object getItem(int i) {
            // getView reads items directly, so getItem and getItemId carry no data.
            return null;
        }

        @Override // android.widget.Adapter
        public final long getItemId(int i) {
            return 0L;
        }

        @Override // android.widget.Adapter
        public final View getView(int i, View view, ViewGroup viewGroup) {
            TvViewHolder tvViewHolder;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.popup_menu_item, null);
                tvViewHolder = new TvViewHolder();
                tvViewHolder.nameText = (TextView) view.findViewById(co.ralderia.sensy.R.id.text);
                tvViewHolder.arrow = view.findViewById(R.id.current_focus_arrow);
                view.setTag(tvViewHolder);
            } else {
                tvViewHolder = (TvViewHolder) view.getTag();
            }
            // Color and arrow are reset on every bind because convert views are recycled; without
            // this a highlight from another row would stay.
            tvViewHolder.nameText.setTextColor(viewGroup.getContext().getResources().getColor(R.color.main_theme_text_color));
            tvViewHolder.arrow.setVisibility(View.INVISIBLE);
            if (i >= this.items.size()) {
                if (i != this.items.size()) {
                    tvViewHolder.nameText.setText(R.string.add_new_stb);
                } else {
                    tvViewHolder.nameText.setText(R.string.add_new_box);
                }
            } else {
                RemoteDevice remoteDevice = this.items.get(i);
                tvViewHolder.nameText.setText(remoteDevice.name);
                if (BindStbPopup.this.selectedId == remoteDevice.remoteId) {
                    tvViewHolder.arrow.setVisibility(View.VISIBLE);
                    tvViewHolder.nameText.setTextColor(viewGroup.getContext().getResources().getColor(R.color.v5_orange_color));
                }
            }
            return view;
        }
    }

    static final class TvViewHolder {
        TextView nameText;
        View arrow;

        TvViewHolder() {
        }
    }
}
