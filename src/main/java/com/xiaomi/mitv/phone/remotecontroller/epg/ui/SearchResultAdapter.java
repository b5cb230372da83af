/*
 * Adapter that presents programs and channels in search in three modes. In MODE_PROGRAM only
 * programs are counted; in any other mode channels come first, and positions past the channel
 * count index into programs. getView binds an EPGSearchResultItem in MODE_RESULT, and a keyword
 * text with an icon in the program and channel modes. The mode is a public field read on every
 * call.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Program;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultAdapter extends BaseAdapter {
    public static final int MODE_PROGRAM = 1;
    public static final int MODE_CHANNEL = 2;
    public static final int MODE_RESULT = 3;

    public List<Program> programs = new ArrayList<Program>();
    public List<Channel> channels = new ArrayList<Channel>();
    /**
     * Starts at 0, which matches none of the constants: getCount then counts both lists but
     * getView returns rows without binding them.
     */
    public int mode;
    private final int itemLayoutId;

    private final Context context;

    public SearchResultAdapter(Context context, int itemLayoutId) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
    }

    private int getChannelCount() {
        return this.channels.size();
    }

    private void setMode(int i) {
        this.mode = i;
    }

    private int getProgramCount() {
        return this.programs.size();
    }

    /**
     * The list is cleared first, so null leaves it empty; the items are copied rather than kept by
     * reference.
     */
    public final void setPrograms(List<Program> list) {
        this.programs.clear();
        if (list != null) {
            this.programs.addAll(list);
        }
        notifyDataSetChanged();
    }

    public final void setChannels(List<Channel> list) {
        this.channels.clear();
        if (list != null) {
            this.channels.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // For example, with 3 channels and 2 programs, every mode except MODE_PROGRAM gives 5 rows
        // and MODE_PROGRAM gives 2.
        return this.mode == MODE_PROGRAM ? this.programs.size() : this.programs.size() + this.channels.size();
    }

    @Override
    public final Object getItem(int i) {
        Object item;
        if (this.mode == MODE_PROGRAM) {
            item = this.programs.get(i);
        } else {
            // With 3 channels, position 4 maps to programs.get(1).
            if (i < channels.size()) {
                item = this.channels.get(i);
            } else {
                item = this.programs.get(i - this.channels.size());
            }
        }
        return item;
    }

    @Override
    public final long getItemId(int i) {
        // The position is used as the id, so ids are not stable when the lists change.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Recycles the given view; otherwise a new one is inflated from itemLayoutId with no
        // parent.
        if (view == null) {
            view = LayoutInflater.from(this.context)
                    .inflate(this.itemLayoutId, null);
        }

        if (this.mode == MODE_RESULT) {
            // The cast requires the root of itemLayoutId to be an EPGSearchResultItem whenever
            // MODE_RESULT is used.
            EPGSearchResultItem item = (EPGSearchResultItem) view;
            if (i < this.channels.size()) {
                item.setData(this.channels.get(i));
            } else {
                item.setData(this.programs.get(i - this.channels.size()));
            }
        } else {
            if (mode == MODE_PROGRAM) {
                TextView textView = (TextView) view.findViewById(R.id.keyword);
                textView.setText(this.programs.get(i).title);
                ImageView imageView = (ImageView) view.findViewById(co.ralderia.sensy.R.id.image);
                imageView.setVisibility(View.VISIBLE);
                // With 3 programs, rows 0 and 1 get the result icon and row 2 the cancel icon; a
                // single program shows no icon.
                if (i == this.programs.size() - 1) {
                    if (this.programs.size() == 1) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        imageView.setImageResource(R.drawable.ic_search_cancel);
                    }
                } else {
                    imageView.setImageResource(R.drawable.ic_search_result);
                }
            }

            if (this.mode == MODE_CHANNEL) {
                TextView textView = (TextView) view.findViewById(R.id.keyword);
                if (i < channels.size()) {
                    String num = channels.get(i).number;
                    String name = channels.get(i).name;
                    // An empty number shows only the name; otherwise the row shows the number, two
                    // spaces, then the name, e.g. "5  News".
                    if (TextUtils.isEmpty(channels.get(i).number)) {
                        textView.setText(name);
                    } else {
                        textView.setText(num + "  " + name);
                    }
                } else {
                    textView.setText(programs.get(i - channels.size()).title);
                }
                ((ImageView) view.findViewById(co.ralderia.sensy.R.id.image)).setImageResource(R.drawable
                        .ic_search_near);
            }
        }
        return view;
    }
}
