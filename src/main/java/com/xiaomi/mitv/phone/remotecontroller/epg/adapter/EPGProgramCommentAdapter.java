/*
 * Binds a list of program comments to list rows, and turns a tap on a row's user-info area into an
 * agree or un-agree vote. updateComments replaces the whole list and loadMoreComments appends a
 * page, skipping entries that overlap the current tail. getView recycles rows through ViewHolder,
 * whose boundComment lets a late vote answer tell whether the row still shows the voted comment. A
 * successful vote clears the cached comments for the channelId and date last passed to
 * updateComments, updates the comment object and reports through listener.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGProgramCommentItem;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class EPGProgramCommentAdapter extends BaseAdapter {
    /**
     * updateComments replaces this by reference, so the adapter then shares the caller's list.
     * getView, getCount and the vote callback all read whichever list is current.
     */
    public List<EPGProgramComment> comments = new ArrayList();
    private Context context;
    /**
     * Called on every content tap and every successful vote with no null check, so it must be
     * assigned before rows can be tapped.
     */
    public OnCommentActionListener listener;
    public String sourceName = "UNKNOWN";
    public String entrySource =  "";
    public boolean showReplyGroup = true;
    /**
     * date and channelId are set only by updateComments. They are read when a vote answer arrives,
     * to clear the comment cache.
     */
    private String date;
    private String channelId;

    public interface OnCommentActionListener {
        void onCommentClick(EPGProgramComment comment);

        void onAgreeToggled(EPGProgramComment comment, boolean toggledAgree);
    }

    public EPGProgramCommentAdapter(Context context) {
        this.context = context;
    }

    private void setListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    private List<EPGProgramComment> getComments() {
        return comments;
    }

    private void setSourceName(String name) {
        this.sourceName = name;
    }

    private void disableReplyGroup() {
        this.showReplyGroup = false;
    }

    private void setEntrySource(final String source) {
        this.entrySource = source;
    }

    /**
     * Treats the first entry of the new page as an anchor and searches for it from the end of the
     * current list by case-insensitive _id. With a, b, c, d, e held and d, e, f, g arriving, the
     * anchor d is at index 3, so copying starts at 5 - 3 = 2 and only f and g are added. An absent
     * anchor appends the whole page. An empty page throws at get(0).
     */
    public final void loadMoreComments(final List<EPGProgramComment> moreComments){

        int anchorIndex = comments.size() - 1;
        EPGProgramComment anchorComment = moreComments.get(0);
        while(anchorIndex >= 0 && !comments.get(anchorIndex)._id.equalsIgnoreCase(anchorComment._id)){
            anchorIndex --;
        }
        if(anchorIndex >= 0){
            // skip the entries that overlap the current tail and append the rest
            for(int i = comments.size() - anchorIndex; i < moreComments.size(); i++){
                comments.add(moreComments.get(i));
            }
        } else {
            comments.addAll(moreComments);
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the new list, but redraws only when the ids differ from the held ones in count or
     * order. A list with the same ids and changed fields, such as agree_count, is stored without a
     * redraw, so visible rows keep their old values until they are rebound.
     */
    public final void updateComments(final List<EPGProgramComment> comments, final String channelId, final String date) {
        boolean isSameWithLastComments = true;
        if(comments.size() == this.comments.size()){
            for (int i = 0; i < comments.size() && i < this.comments.size(); i++ ){
                if(!this.comments.get(i)._id.equalsIgnoreCase(comments.get(i)._id)){
                    isSameWithLastComments = false;
                    break;
                }
            }
        } else {
            isSameWithLastComments = false;
        }
        this.comments = comments;
        this.channelId = channelId;
        this.date = date;
        if (!isSameWithLastComments) {
            notifyDataSetChanged();
        }
    }

    public final int getCount() {
        return comments.size();
    }

    public final Object getItem(int position) {
        return comments.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    /**
     * Listeners are reattached on every bind, so each closure captures this position's comment
     * rather than one from an earlier use of the recycled view.
     */
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            // The layout's root must be an EPGProgramCommentItem, because it is cast to that type
            // below for setData.
            view = LayoutInflater.from(context).inflate(R.layout.epg_program_comment_item_view, null);
            viewHolder = new ViewHolder();
            viewHolder.agreeIcon = (ImageView) view.findViewById(R.id.agree_icon);
            viewHolder.agreeCount = (TextView) view.findViewById(R.id.agree_count);
            viewHolder.divider = view.findViewById(com.xiaomi.passport.R.id.divider);
            viewHolder.repliedGroup = view.findViewById(R.id.replied_comment_group);
            viewHolder.userInfoMask = view.findViewById(R.id.user_info_line_mask);
            viewHolder.contentGroup = view.findViewById(R.id.content_group);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        final EPGProgramComment comment = comments.get(position);
        // Lets the vote callback detect that this holder was rebound to another comment while the
        // request was pending.
        viewHolder.boundComment = comment;
        ((EPGProgramCommentItem) view).setData(comment);
        // Only the last row hides its divider. The other branch restores it, because a recycled
        // view may have been the last row before.
        if (position == comments.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        // The replied group is only hidden here. When showReplyGroup is true its visibility is
        // left as it already is.
        if (!showReplyGroup) {
            viewHolder.repliedGroup.setVisibility(View.GONE);
        }
        viewHolder.contentGroup.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                listener.onCommentClick(comment);
            }
        });
        // Re-enabled on each bind because a pending vote from an earlier use of this view may have
        // left it unclickable.
        viewHolder.userInfoMask.setClickable(true);
        viewHolder.userInfoMask.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (AccountHelper.isLoggedIn()) {
                    // The vote flips the current state, so a comment the user already agreed with
                    // gets un-agreed.
                    final boolean agree = !comment.current_user_agreed ;
                    // Blocks further taps on this row until an answer arrives or the row is
                    // rebound, so repeated taps do not send overlapping requests.
                    viewHolder.userInfoMask.setClickable(false);
                    EpgCommentManager.getInstance().voteComment(comment._id, agree, new RemoteDataManager.DataCallback() {
                        public final void onDataOnly(JSONObject response) {
                            viewHolder.userInfoMask.setClickable(true);
                        }

                        public final void onData(HttpResult.ResultCode resultCode, JSONObject response) {
                            viewHolder.userInfoMask.setClickable(true);
                            // Uses the comment bound at click time, whatever list the adapter holds
                            // when the answer arrives.
                            EPGProgramComment currentComment = comment;
                            // Runs before the result code is checked, so even a failed vote drops
                            // the cached list for the current channel and date.
                            EpgCommentManager.getInstance().clearProgramCommentCache(channelId, date);
                            if (resultCode != HttpResult.ResultCode.OK) {
                                return;
                            }
                            // The holder now shows a different comment, so only the model is
                            // changed and the listener told. The row's views belong to the other
                            // comment and are left alone.
                            if (viewHolder.boundComment != currentComment) {
                                currentComment.current_user_agreed = agree;
                                currentComment.agree_count += agree ? 1 : -1;
                                listener.onAgreeToggled(comment, agree);
                                return;
                            }
                            if (agree) {
                                viewHolder.agreeIcon.setImageResource(R.drawable.ic_epgdetail_good_focus);
                                viewHolder.agreeIcon.setContentDescription(viewHolder.agreeIcon.getResources().getString(R.string.comment_liked));
                                viewHolder.agreeCount.setTextColor(-1481885);
                                viewHolder.agreeCount.setVisibility(View.VISIBLE);
                                // The label is computed before the model changes: with agree_count
                                // 3 it shows 4, and then the count becomes 4.
                                viewHolder.agreeCount.setText(Integer.toString(currentComment.agree_count + 1));
                                currentComment.current_user_agreed = true;
                                currentComment.agree_count ++;
                            } else {
                                viewHolder.agreeIcon.setImageResource(R.drawable.ic_epgdetail_good_normal);
                                viewHolder.agreeIcon.setContentDescription(viewHolder.agreeIcon.getResources().getString(R.string.comment_like));
                                // Going from 1 to 0 hides the count label. A larger count stays
                                // visible and shows the decreased value, for example 5 shows 4.
                                if(currentComment.agree_count <= 1) {
                                    viewHolder.agreeCount.setVisibility(View.GONE);
                                }
                                viewHolder.agreeCount.setTextColor(1711276032);
                                viewHolder.agreeCount.setText(Integer.toString(currentComment.agree_count - 1));
                                currentComment.current_user_agreed = false;
                                currentComment.agree_count --;
                            }
                            listener.onAgreeToggled(comment, agree);
                        }
                    });
                    // Sent when the request is issued rather than when it succeeds, so votes that
                    // later fail are counted as well.
                    Analytics2.dispatch(new ActionEvents.CommentActionEvent("vote", sourceName));
                    return;
                }
                // When no user is logged in, no vote is sent. The context must then be an
                // Activity, or the cast throws ClassCastException.
                UiUtils.startWxEntry(60001, (Activity) context);
            }
        });
        return view;
    }

    /**
     * Child views of one row, stored as the row's tag so a recycled view skips the findViewById
     * lookups.
     */
    public final class ViewHolder {
        ImageView agreeIcon;
        TextView agreeCount;
        View divider;
        View repliedGroup;
        View userInfoMask;
        View contentGroup;
        EPGProgramComment boundComment;
    }
}
