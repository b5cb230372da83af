// Stand-in for the lapism SearchView library (not served by any registry): a search bar of a navigation icon and a
// text field with only the members the app's co.ralderia.sensy.view.SearchView wrapper calls. Focusing the field
// opens the bar and leaving it closes it, each telling the open/close listener.
package com.lapism.searchview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.View;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public interface OnOpenCloseListener {
        boolean onClose();

        boolean onOpen();
    }

    private final ImageView navigation;
    private final EditText field;
    private OnOpenCloseListener openCloseListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        navigation = new ImageView(context);
        field = new EditText(context);
        field.setSingleLine(true);
        addView(navigation);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        field.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (openCloseListener != null) {
                    if (hasFocus) {
                        openCloseListener.onOpen();
                    } else {
                        openCloseListener.onClose();
                    }
                }
            }
        });
    }

    public void setNavigationIcon(Drawable icon) {
        navigation.setImageDrawable(icon);
    }

    public void setHint(CharSequence hint) {
        field.setHint(hint);
    }

    /** This bar has no voice button. */
    public void setVoice(boolean voice) {
    }

    /** This bar opens and closes without animation. */
    public void setAnimationDuration(long duration) {
    }

    public void setIconColor(int color) {
        navigation.setColorFilter(color);
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        this.openCloseListener = listener;
    }
}
