/*
 * Shows a full-screen popup that lists the given RemoteDevice entries plus one trailing add-new-TV
 * row, and reports the tapped row position to an OnTvSelectedListener. The constructor inflates
 * the layout, puts a dismiss listener on the backdrop and an item listener on the list. A row tap
 * goes through dispatchTvSelected to onTvSelected, which notifies the listener if it is still
 * reachable and then closes the popup. The listener is held weakly, and the current TV is
 * highlighted by matching each device's remoteId against curRid.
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

/**
 * 选择电视的弹出列表，布局为bind_tv2stb_sel_popup
 */
public final class TvSelectPopup extends PopupWindow {
    public TvSelectPopup(Context context, List<RemoteDevice> devs, int curRid, OnTvSelectedListener callback) {
        this.callback = new WeakReference<OnTvSelectedListener>(callback);
        // Despite its name this holds a remote id, not a list position. The adapter compares it
        // with each device's remoteId.
        this.selectedIndex = curRid;
        setTouchable(true);
        setOutsideTouchable(true);
        setContentView(LayoutInflater.from(context).inflate(R.layout.bind_tv2stb_sel_popup, null));
        // Matching the parent in both dimensions makes the content view cover the whole window, so
        // its click listener acts as a tap-outside-to-close area.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        getContentView().setOnClickListener(TvSelectDismissClickListener.create(this));

        ListView tvList = (ListView) getContentView().findViewById(R.id.tv_list);
        TvListAdapter adapter = new TvListAdapter(devs);
        tvList.setAdapter(adapter);
        tvList.setOnItemClickListener(TvSelectItemClickListener.create(this));

        setFocusable(true);
        // A fully transparent ColorDrawable gives the window a background without painting over
        // the content.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private void dismissPopup() {
        dismiss();
    }

    /**
     * The listener receives the raw row position, so the last row, which equals devs.size(), means
     * add a new TV. The popup is dismissed whether or not the listener is still alive.
     */
    private void onTvSelected(int which) {
        if (callback != null && callback.get() != null) {
            callback.get().onTvSelected(which);
        }
        dismiss();
    }

    /**
     * Static package-level entry point that lets TvSelectItemClickListener reach the private
     * onTvSelected.
     */
    static void dispatchTvSelected(TvSelectPopup popup, int which) {
        popup.onTvSelected(which);
    }

    public interface OnTvSelectedListener {
        /**
         * 选择电视成功
         * @param which
         *            当前已经选择的电视位置
         */
        public void onTvSelected(int which);
    }

    private int selectedIndex;
    WeakReference<OnTvSelectedListener> callback;

    /**
     * 电视选择列表的Adapter
     */
    final class TvListAdapter extends BaseAdapter {

        TvListAdapter(List<RemoteDevice> devs) {
            this.devices = devs;
        }

        @Override
        public int getCount() {
            // This is one more than the device count because of the add-new-TV row, so an empty
            // device list still shows one row.
            return devices.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.popup_menu_item, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(co.ralderia.sensy.R.id.text);
                holder.arrow = convertView.findViewById(R.id.current_focus_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Colour and arrow are reset on every bind, because a recycled row may still carry the
            // highlight from another device.
            holder.text.setTextColor(parent.getResources().getColor(R.color.main_theme_text_color));
            holder.arrow.setVisibility(View.INVISIBLE);

            if (position < devices.size()) {
                RemoteDevice device = devices.get(position);
                holder.text.setText(device.name);
                // For example, with curRid 7, only a device whose remoteId is 7 gets the visible
                // arrow and the orange text. The add-new-TV row at position devices.size() is
                // never highlighted.
                if (device.remoteId == selectedIndex) {
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.text.setTextColor(parent.getResources().getColor(R.color.v5_orange_color));
                }
            } else {
                holder.text.setText(R.string.add_new_tv);
            }

            return convertView;
        }

        private final List<RemoteDevice> devices;
    }

    final static class ViewHolder {
        TextView text;
        View  arrow;
    }
}
