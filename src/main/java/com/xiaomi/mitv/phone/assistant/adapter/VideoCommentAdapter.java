/*
 * Renders ProgramComment entries from BaseListAdapter into EPGProgramCommentItem rows. Taps on a
 * whole row and on its agree_group go to two optional CommentClickListener fields. An optional
 * background resource is applied to newly inflated rows. The divider is hidden on the last row.
 */
package com.xiaomi.mitv.phone.assistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.model.VideoCommentAdapterData;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BaseListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;

public final class VideoCommentAdapter extends BaseListAdapter<VideoCommentAdapterData> {

    public CommentClickListener itemClickListener;
    public CommentClickListener agreeClickListener;
    /**
     * 0 means no background; only positive resource ids are applied.
     */
    private int backgroundRes = 0;

    public VideoCommentAdapter(Context context) {
        super(context);
    }
    public VideoCommentAdapter(Context context, int res) {
        super(context);
        backgroundRes = res;
    }

    public interface CommentClickListener {
        /**
         * Receives the row view rather than the comment, so handlers read from the item.
         */
        void onClick(EPGProgramCommentItem v);
    }

    private void setItemClickListener(CommentClickListener clickListener) {
        itemClickListener = clickListener;
    }

    private void setAgreeClickListener(CommentClickListener clickListener) {
        agreeClickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EPGProgramCommentItem item;
        ProgramComment data = getItem(position);
        if (convertView == null) {
            item = (EPGProgramCommentItem)LayoutInflater.from(getContext2()).inflate(R.layout.epg_program_comment_item_view, null);
            // Both handlers read the listener fields at click time, so listeners assigned after a
            // row was created still take effect.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) itemClickListener.onClick(item);
                }
            });

            View agreeGroup = item.findViewById(R.id.agree_group);
            agreeGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (agreeClickListener != null) agreeClickListener.onClick(item);
                }
            });
            // Applied only at inflation; recycled rows keep the background, which is the same for
            // every row of this adapter.
            if (backgroundRes > 0)
            {
                item.setBackgroundResource(backgroundRes);
                item.findViewById(R.id.divider);
            }
        } else {
            item = (EPGProgramCommentItem) convertView;
        }
        // Each bind sets data again because recycled rows previously showed other comments.
        item.setData(data);
        View divider = item.findViewById(R.id.divider);
        // The divider is set visible again on other rows, because a recycled last row had it gone.
        if (position == getCount()-1)
        {
            divider.setVisibility(View.GONE);
        }
        else
        {
            divider.setVisibility(View.VISIBLE);
        }
        return item;
    }
}
