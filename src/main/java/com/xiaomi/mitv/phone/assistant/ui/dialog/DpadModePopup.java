/*
 * Full-screen list popup for choosing a D-pad mode from the given labels. Each label is one row,
 * and the row at the starting index is marked with an arrow and orange text. Tapping a row passes
 * its position through ModeItemClickListener to selectMode, which reports it to the caller's
 * listener and dismisses. Tapping the backdrop runs PopupDismissClickListener, which dismisses
 * without reporting anything.
 */
package com.xiaomi.mitv.phone.assistant.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;


public final class DpadModePopup extends PopupWindow {

    /**
     * The callers hand in a listener that nothing else keeps, so the popup keeps it while it lives.
     */
    final OnModeSelectListener listener;
    private String[] modes;
    private int selectedIndex;

    public DpadModePopup(Context context, String[] modes, int selectedModeIndex, OnModeSelectListener onModeSelectListener) {
        this.listener = onModeSelectListener;
        this.modes = modes;
        this.selectedIndex = selectedModeIndex;
        // An index outside the labels falls back to 0. With three modes, 5 or -1 both become 0.
        if (this.selectedIndex >= modes.length || this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }

        setTouchable(true);
        setOutsideTouchable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.bind_tv2stb_sel_popup, null);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        // Taps that reach the full-screen content view close the popup without a selection.
        getContentView().setOnClickListener(PopupDismissClickListener.create(this));
        TextView titleView = (TextView) getContentView().findViewById(R.id.main_title);
        titleView.setText(R.string.sel_dpad_mode);
        ListView tvListView = (ListView) getContentView().findViewById(R.id.tv_list);

        tvListView.setAdapter(new DpadModeAdapter());
        tvListView.setOnItemClickListener(ModeItemClickListener.create(this));
        setFocusable(true);
        // A fully transparent background, so only the inflated layout draws.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private void dismissPopup() {
        dismiss();
    }

    /**
     * The position is the row index, which is also the index into modes. The listener may be null;
     * the popup is dismissed either way.
     */
    void selectMode(int position) {
        if (listener != null) {
            listener.onModeSelected(position);
        }

        dismiss();
    }

    /**
     * Caches one row's title and arrow views in the row's tag, so recycled rows skip findViewById.
     */
    static final class ViewHolder {
        TextView title;
        View arrow;
    }

    public interface OnModeSelectListener {
        public void onModeSelected(int mode);
    }

    /**
     * Reads modes from the popup. getItem returns null and every id is 0, so callers must go by
     * position.
     */
    final class DpadModeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return modes.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.popup_menu_item, null);
                viewHolder = new ViewHolder();
                // The title id comes from the co.ralderia.sensy resource class, not the app's R.
                viewHolder.title = (TextView) convertView.findViewById(co.ralderia.sensy.R.id.text);
                viewHolder.arrow = (View) convertView.findViewById(R.id.current_focus_arrow);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Color and arrow are reset before highlighting, because a recycled row may still
            // carry the highlight from another position.
            viewHolder.title.setTextColor(viewGroup.getContext().getResources().getColor(R.color.main_theme_text_color));
            viewHolder.arrow.setVisibility(View.INVISIBLE);
            viewHolder.title.setText(modes[i]);

            // selectedIndex is set only in the constructor, so the highlight marks the mode that
            // was current when the popup opened.
            if (i == selectedIndex) {
                viewHolder.arrow.setVisibility(View.VISIBLE);
                viewHolder.title.setTextColor(viewGroup.getContext().getResources().getColor(R.color.v5_orange_color));
            }
            return convertView;
        }
    }
}
