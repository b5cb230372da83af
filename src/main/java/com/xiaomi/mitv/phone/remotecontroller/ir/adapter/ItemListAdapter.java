/*
 * Backs a list view with rows that each show one text label, which a subclass supplies through
 * getLabel for a position. Rows are inflated once and then reused through a view holder kept in
 * the row's tag. Each row's content group carries its position as an Integer tag, so the one
 * shared click listener can tell which row was tapped.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {
    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * Read by getCount and getItem; setItems replaces its contents, and a null list just empties
     * it before the view is told to refresh.
     */
    public List<T> items = new ArrayList();

    public ItemListAdapter(Context context2, View.OnClickListener clickListener) {
        this.context = context2.getApplicationContext();
        this.onClickListener = clickListener;
    }

    private void setItems(List<T> list) {
        this.items.clear();
        if (list != null) {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public abstract String getLabel(int i);

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public T getItem(int i) {
        // Positions out of range, negative ones included, give null instead of throwing.
        if (i < 0 || i >= this.items.size()) {
            return null;
        }
        return this.items.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        return 0;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemViewHolder itemViewHolder;
        if (view == null) {
            view = View.inflate(this.context, R.layout.name_list_item, null);
            itemViewHolder = new ItemViewHolder((byte) 0);
            itemViewHolder.nameText = (TextView) view.findViewById(R.id.item_cnname);
            itemViewHolder.contentGroup = view.findViewById(R.id.content_group);
            // The listener is attached only when a row is inflated; recycled rows keep the one
            // they already have.
            itemViewHolder.contentGroup.setOnClickListener(this.onClickListener);
            view.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) view.getTag();
        }
        itemViewHolder.nameText.setText(getLabel(i));
        // The position is set again on every bind because a recycled row may have shown a
        // different position before.
        itemViewHolder.contentGroup.setTag(Integer.valueOf(i));
        return view;
    }

    private final class ItemViewHolder {
        TextView nameText;
        View contentGroup;

        private ItemViewHolder() {
        }

        ItemViewHolder(byte b) {
            this();
        }
    }
}
