/*
 * A settings row that looks up its title, subtitle, switch image and divider children by id once
 * inflation finishes. It offers setters that fill them in. Each setter except setDividerVisible
 * skips the update when its child was not found, and the subtitle and switch setters also make
 * their views visible.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public class SettingItem extends RelativeLayout {
    /**
     * Last value given to setSwitch. It is updated even when there is no switch image.
     */
    public boolean switchOn;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView switchView;
    private View dividerView;

    public SettingItem(Context context) {
        super(context);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private boolean isSwitchOn() {
        return switchOn;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when the view is inflated from XML. If the row is built in code, these stay
        // null and the null-checked setters do nothing.
        titleView = (TextView)findViewById(R.id.item_title);
        subTitleView = (TextView)findViewById(R.id.item_subtitle);
        switchView = (ImageView)findViewById(R.id.item_switch);
        dividerView = findViewById(R.id.item_divider);
    }

    public void setDividerVisible(boolean visible) {
        // No null check, so this needs the item_divider child and a finished inflation.
        dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSubTitle(int textId) {
        // Showing text makes the subtitle visible, and nothing here hides it again.
        if (subTitleView != null) {
            subTitleView.setText(textId);
            subTitleView.setVisibility(View.VISIBLE);
        }
    }

    public void setSubTitle(String text) {
        if (subTitleView != null) {
            subTitleView.setText(text);
            subTitleView.setVisibility(View.VISIBLE);
        }
    }

    public void setSwitch(boolean on) {
        switchOn = on;
        // The image and the accessibility description both follow the state, and the switch is
        // made visible on every call.
        if (switchView != null) {
            if (switchOn) {
                switchView.setImageResource(R.drawable.switch_normal);
                switchView.setContentDescription(getResources().getText(R.string.on));
            } else {
                switchView.setImageResource(R.drawable.switch_disable);
                switchView.setContentDescription(getResources().getText(R.string.off));
            }
            switchView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(int title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
