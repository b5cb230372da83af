/*
 * Shows a list of extra key names and reports which one is tapped. After inflation,
 * onFinishInflate looks up the AbsListView. setExtraKeys then stores the key list, attaches an
 * adapter that labels each row through KeyLabelUtils.translate, and installs a click handler. That
 * handler maps the tapped position back to the raw key string and passes it to the listener
 * registered through setOnKeyClickListener.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyLabelUtils;

import java.util.ArrayList;
import java.util.List;

public class ExtraKeyPad extends RelativeLayout {
    private AbsListView listView;
    private List<String> extraKeys = new ArrayList<>();

    public ExtraKeyPad(Context context) {
        super(context);
    }

    public ExtraKeyPad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtraKeyPad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated content must hold an AbsListView with this id. setExtraKeys depends on
        // listView being set here, so it only works after inflation.
        listView = (AbsListView) findViewById(R.id.extra_key_list);
    }

    public void setExtraKeys(List<String> extraKeys) {
        // The given list is kept by reference, not copied, and a new adapter is attached on every
        // call.
        this.extraKeys = extraKeys;
        listView.setAdapter(new ExtraKeyAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (keyClickListener != null) {
                    try {
                        // Reads the key from the current list at the clicked position. Any
                        // exception from the lookup or from the listener is printed and swallowed.
                        keyClickListener.onKeyClick(ExtraKeyPad.this.extraKeys.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private OnExtraKeyClickListener keyClickListener;

    public void setOnKeyClickListener(OnExtraKeyClickListener listener) {
        this.keyClickListener = listener;
    }

    public interface OnExtraKeyClickListener {
        void onKeyClick(String key);
    }

    /**
     * Rows are identified only by position. getItem and getItemId return placeholders, so the
     * position must be used with extraKeys instead.
     */
    final class ExtraKeyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return extraKeys.size();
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
            TextView textView;
            if (convertView == null) {
                // The extra_key_item layout root must be a TextView because of this cast. Recycled
                // rows are reused as they are, with only their text reset.
                textView = (TextView) View.inflate(getContext(), R.layout.extra_key_item, null);
            } else {
                textView = (TextView) convertView;
            }
            String key = extraKeys.get(position);
            textView.setText(KeyLabelUtils.translate(key));
            return textView;
        }
    }
}
