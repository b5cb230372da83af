/*
 * A RelativeLayout that inflates the widget_ac_temperature layout into itself and exposes only the
 * text of its TextView. Both constructors run initView, so setText can be called as soon as the
 * object exists.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public class ACTempratureWidget extends RelativeLayout {
    private Context context;
    private TextView textView;

    public ACTempratureWidget(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ACTempratureWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // The layout is inflated with a null root and then added with wrap-content params, which
        // replace any params from the layout's own root.
        View viewInflated = LayoutInflater.from(getContext()).inflate(R.layout.widget_ac_temperature, null);
        addView(viewInflated, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        findTextView();
    }

    private void findTextView() {
        // The search runs in this view's tree, which now holds the inflated layout; setText relies
        // on it having been found.
        textView = (TextView) findViewById(R.id.widget_ac_tempe_textview);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
