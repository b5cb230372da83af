/*
 * Binds one option row: the constructor looks up the title, subtitle and selector views in the
 * container, tags the container with the id and attaches the click listener. The selected and
 * enabled flags are tracked here and drive the looks. Selected shows the selector with
 * text_selected colors, unselected hides it with full black, and disabled hides it with 30 percent
 * black. setEnabled(true) reapplies the stored selection through setSelected.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;

public final class OptionItem {
    public ViewGroup container;
    public boolean enabled;
    public TextView titleView;
    public TextView subtitleView;
    public boolean selected;
    public ImageView selectorView;

    public OptionItem(int id, ViewGroup container, View.OnClickListener clickListener) {
        this.selected = false;
        this.enabled = true;
        this.container = container;
        // With a null container every view stays null, and all setters below leave the UI
        // untouched.
        if (this.container != null) {
            this.titleView = (TextView) this.container.findViewById(R.id.option_title);
            this.subtitleView = (TextView) this.container.findViewById(R.id.option_subtitle);
            this.selectorView = (ImageView) this.container.findViewById(R.id.option_selector);
            // Tagging with the id lets one shared click listener tell rows apart through the
            // clicked view's getTag.
            this.container.setTag(id);
            this.container.setOnClickListener(clickListener);
        }
    }

    private String getTitle() {
        if (this.titleView != null) {
            return String.valueOf(this.titleView.getText());
        }
        return null;
    }

    private void setTitle(String title) {
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    public final void setTitle(int resId) {
        if (this.titleView != null) {
            this.titleView.setText(resId);
        }
    }

    public final void setSelected(boolean isSelected) {
        // While disabled the call is ignored and selected is not updated, so a selection change
        // made then is lost when the row is enabled again.
        if (this.enabled) {
            this.selected = isSelected;
            if (isSelected) {
                if (this.selectorView != null) {
                    this.selectorView.setVisibility(View.VISIBLE);
                }
                if (this.titleView != null) {
                    this.titleView.setTextColor(XMRCApplication.getInstance().getApplicationContext().getResources().getColor(R.color.text_selected));
                }
                if (this.subtitleView != null) {
                    this.subtitleView.setTextColor(XMRCApplication.getInstance().getApplicationContext().getResources().getColor(R.color.text_selected));
                }
                // The return skips the unselected styling below.
                return;
            }
            if (this.selectorView != null) {
                this.selectorView.setVisibility(View.INVISIBLE);
            }
            if (this.titleView != null) {
                this.titleView.setTextColor(XMRCApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black_100_percent));
            }
            if (this.subtitleView != null) {
                this.subtitleView.setTextColor(XMRCApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black_100_percent));
            }
        }
    }

    public final void setSubtitle(String subtitle) {
        if (this.subtitleView != null) {
            // Setting a subtitle also undoes the GONE set by hideSubtitle.
            this.subtitleView.setText(subtitle);
            this.subtitleView.setVisibility(View.VISIBLE);
        }
    }

    public final void setSubtitle(int resId) {
        if (this.subtitleView != null) {
            this.subtitleView.setText(resId);
            this.subtitleView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isSelected() {
        return this.selected;
    }

    private void hideSubtitle() {
        if (this.subtitleView != null) {
            // GONE rather than INVISIBLE, so the hidden subtitle takes no space in the row.
            this.subtitleView.setVisibility(View.GONE);
        }
    }

    private boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enable) {
        this.enabled = enable;
        if (this.enabled) {
            // Reapplies the stored selection, turning the disabled grey back into selected or
            // normal colors.
            setSelected(this.selected);
            return;
        }
        // selected is left as it is, so re-enabling the row restores it.
        if (this.selectorView != null) {
            this.selectorView.setVisibility(View.INVISIBLE);
        }
        if (this.titleView != null) {
            this.titleView.setTextColor(XMRCApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black_30_percent));
        }
        if (this.subtitleView != null) {
            this.subtitleView.setTextColor(XMRCApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black_30_percent));
        }
    }
}
