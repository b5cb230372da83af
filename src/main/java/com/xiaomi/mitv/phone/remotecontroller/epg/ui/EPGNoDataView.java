/*
 * Builds, entirely in code, a vertically centered placeholder of an image above one line of text
 * for empty EPG lists. Every constructor ends in setupLayout. In setupLayout a negative argument
 * picks a default: the list_program_default image, a 40 top margin and the no_program text. Only
 * the (Context, int) constructor supplies its own image, text and margin.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public class EPGNoDataView extends LinearLayout {
	private ImageView imageView;
	private TextView textView;

	public EPGNoDataView(Context context) {
		super(context);
		setupLayout(-1, -1, -1);
	}

    public EPGNoDataView(Context context, int textId) {
        super(context);
        setupLayout(R.drawable.pic_notify_default, textId, 271);
    }

	public EPGNoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
        setupLayout(-1, -1, -1);
	}

	public EPGNoDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setupLayout(-1, -1, -1);
	}

	/**
	 * iconType and textId are resource ids, and textMarginTop is in pixels. For example, (-1, -1,
	 * -1) gives list_program_default, no_program and a 40 px margin, while (pic_notify_default,
	 * textId, 271) uses all three values as given.
	 */
	private void setupLayout(int iconType, int textId, int textMarginTop) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

		imageView = new ImageView(getContext());
        if (iconType < 0) {
            imageView.setImageResource(R.drawable.list_program_default);
        } else {
            imageView.setImageResource(iconType);
        }
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(imageView, params);

		textView = new TextView(getContext());
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The style is applied before the text is set and applies in both text branches.
        textView.setTextAppearance(getContext(), R.style.loading_retry_textstyle);
        if (textMarginTop < 0) {
            // LayoutParams margins are raw pixels, so the 40 and 271 values are not scaled for
            // screen density.
            textViewParams.setMargins(0, 40, 0, 0);
        } else {
            textViewParams.setMargins(0, textMarginTop, 0, 0);
        }
		addView(textView, textViewParams);

        if (textId < 0) {
            textView.setText(R.string.no_program);
        } else {
            textView.setText(textId);
        }

	}
}
