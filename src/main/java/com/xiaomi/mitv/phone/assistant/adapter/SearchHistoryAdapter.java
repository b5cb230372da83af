/*
 * Shows a search page panel as the adapter's only row: a set of rank tags and a list of past
 * search keys, each section hidden together with its title when its list is null or empty. The
 * lists and click listener are kept by reference from the constructor, and getView rebuilds the
 * whole panel through createView on every call, ignoring convertView, so it always reflects the
 * lists' current contents. One listener serves both sections, and history items carry their key
 * string as the view tag.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.ui.widget.TagsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索历史显示adapter
 */
public final class SearchHistoryAdapter extends BaseAdapter  {
    private ArrayList<String> rankTags;
    private ArrayList<String> historyKeys;
    private View.OnClickListener listener;
    private Context context;

    public SearchHistoryAdapter(Context context, ArrayList<String> historyKeys,
            ArrayList<String> rankTags, View.OnClickListener listener) {
        this.context = context;
        this.historyKeys = historyKeys;
        this.rankTags = rankTags;
        this.listener = listener;
    }

    private static View createView(Context context, ArrayList<String> historyKeys,
            ArrayList<String> rankTags, View.OnClickListener listener) {
        View view = null;
        view = View.inflate(context, R.layout.search_history_view, null);

        // 如果不存在热词标签就直接隐藏
        if (rankTags != null && rankTags.size() > 0) {
            TagsView tags = (TagsView) view.findViewById(R.id.search_rank_tags);
            tags.setOnClickListener(new ForwardingClickListener(listener));
            tags.setTags(rankTags);
        } else {
            view.findViewById(R.id.search_rank_title).setVisibility(View.GONE);
            view.findViewById(R.id.search_rank_tags).setVisibility(View.GONE);
        }

        // 如果不存在历史，则直接隐藏
        if (historyKeys != null && historyKeys.size() > 0) {
            ViewGroup historyKeyList = (ViewGroup) view.findViewById(R.id.search_history_list);
            ArrayList<Map<String, ?>> historys = new ArrayList<Map<String, ?>>();

            for (int i = 0; i < historyKeys.size(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("history_key_item_textview", historyKeys.get(i));
                historys.add(map);
            }
            // SimpleAdapter only produces the item views here: each map binds its single key to
            // the item text view, and getView(i, null, null) inflates a fresh view with no parent.
            SimpleAdapter h_adapter = new SimpleAdapter(context, historys,
                    R.layout.search_page_history_key_item,
                    new String[] { "history_key_item_textview" },
                    new int[] { R.id.history_key_item_textview });

            // Clears the container before adding, so it holds only the generated history items.
            historyKeyList.removeAllViews();
            for (int i = 0; i < h_adapter.getCount(); i++) {
                View item = h_adapter.getView(i, null, null);
                // The key string is set as the tag so the shared listener can read which history
                // entry was tapped.
                item.setTag(historys.get(i).get("history_key_item_textview"));
                item.setOnClickListener(listener);
                historyKeyList.addView(item);
            }
        } else {
            view.findViewById(R.id.search_history_title).setVisibility(View.GONE);
            view.findViewById(R.id.search_history_list).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        // The whole panel is one row, whatever the list sizes.
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        // No per-row data object exists, so callers get null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(context, historyKeys, rankTags, listener);
    }
}
