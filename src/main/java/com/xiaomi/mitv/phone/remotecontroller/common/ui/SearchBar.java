/*
 * A search bar view that finds its child views when inflated and gives the search field to an
 * EditTextHelper, along with the hints, the length limit and the listeners. Taps, focus changes
 * and editor actions go to the single SearchListener set through setCallback, and until one is set
 * every event is dropped. onFinishInflate must run before the other setters, since it is the only
 * place the helper and child views are assigned.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public class SearchBar extends RelativeLayout {
    private ImageView backIcon;
    public EditText searchEdit;
    private ImageView cancelIcon;
    private TextView titleView;
    public ImageView rightIcon;
    private View searchGroup;
    private EditTextHelper editHelper;
    private TextWatcher textWatcher;
    private SearchListener callback;

    /**
     * Maps the tapped view to a callback: the back icon to onClear, the cancel icon to onCancel
     * and the right icon to onRightIconClick. The search field is registered too but matches no
     * branch, so tapping it reports nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                if (v == backIcon) {
                    callback.onClear();
                } else if (v == cancelIcon) {
                    callback.onCancel();
                } else if (v == rightIcon) {
                    callback.onRightIconClick();
                }
            }
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(android.view.View view, boolean b) {
            // Only focus changes of the search field are forwarded; b is true when it gains focus.
            if (callback != null && view == searchEdit) {
                callback.onFocusChanged(b);
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Runs onSearch for any action id or key event, and returning true consumes the
            // action.
            if(callback != null) {
                callback.onSearch();
            }
            return true;
        }
    };

    public SearchBar(Context context) {
        super(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBar(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
    }

    private void focusSearchEdit() {
        searchEdit.requestFocus();
    }

    public final void clearText() {
        searchEdit.setText("");
    }

    /**
     * Showing changes visibility only when the icon is not already visible. Hiding uses INVISIBLE,
     * so the icon keeps its space in the layout.
     */
    public final void setCancelVisible(boolean flag) {
        if(flag && cancelIcon.getVisibility() != View.VISIBLE) {
            cancelIcon.setVisibility(View.VISIBLE);
        }
        if(!flag) {
            cancelIcon.setVisibility(View.INVISIBLE);
        }
    }

    public String getCurrentWord() {
        return this.searchEdit.getText().toString();
    }

    // 更新搜索框中的text
    public void setCurrentWord(String word) {
        searchEdit.setText(word);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        backIcon = (ImageView) findViewById(R.id.back);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        cancelIcon = (ImageView) findViewById(R.id.edit_cancel);

        editHelper = new EditTextHelper(searchEdit);
        // textWatcher is still null here unless it was assigned earlier, and setTextWatcher cannot
        // run earlier because it dereferences editHelper. It later updates both the field and the
        // helper.
        editHelper.textWatcher = this.textWatcher;
        editHelper.focusChangeListener = this.focusChangeListener;
        editHelper.editorActionListener = this.editorActionListener;

        editHelper.normalHint = getResources().getString(R.string.epg_search_box_hint);
        // Both hints start as the same string; setFocusHint and setUnFocusHint can set them apart.
        editHelper.focusHint =  getResources().getString(R.string.epg_search_box_hint);
        editHelper.maxLength = getResources().getInteger(R.integer.search_box_input_limit);

        titleView = (TextView) findViewById(R.id.search_bar_title);
        rightIcon = (ImageView) findViewById(R.id.search_bar_right_icon);

        searchGroup = findViewById(R.id.search_group);
        backIcon.setOnClickListener(clickListener);
        searchEdit.setOnClickListener(clickListener);
        cancelIcon.setOnClickListener(clickListener);
        // The right icon may be absent from the layout, so it is only wired up when found.
        if(rightIcon != null) {
            rightIcon.setOnClickListener(clickListener);

        }

    }

    public interface SearchListener {
        public void onSearch();
        public void onClear();
        public void onCancel();
        public void onFocusChanged(boolean hasFocus);
        public void onRightIconClick();
    }

    public void setCallback(SearchListener listener) {
        callback = listener;
    }

    public void setFocusHint(String hint) {
            editHelper.focusHint = hint;
    }

    public void setUnFocusHint(String hint) {
        editHelper.normalHint = hint;
    }

    public void setTextWatcher(TextWatcher watcher) {
        this.textWatcher = watcher;
        editHelper.textWatcher = this.textWatcher;
    }

    public void setSelection(int index) {
        this.searchEdit .setSelection(index);
    }

    /**
     * The title and the search group take turns. VISIBLE shows the title and removes the group
     * with GONE, while INVISIBLE or GONE shows the group and moves focus into the search field.
     */
    public void setTitleVisibility(int visibility) {
        this.titleView.setVisibility(visibility);
        if(visibility == View.VISIBLE) {
            searchGroup.setVisibility(View.GONE);
        } else {
            this.searchGroup.setVisibility(View.VISIBLE);
            this.searchEdit.requestFocus();
        }
    }

    public void setRightIconVisibility(int visibility) {
        rightIcon.setVisibility(visibility);
    }

    public void setRightIconRes(int resid) {
        rightIcon.setImageResource(resid);
    }

    public void setTitle(int resid) {
        this.titleView.setText(resid);
    }

    public void setTitle(String resid) {
        this.titleView.setText(resid);
    }
}
