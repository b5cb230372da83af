package com.xiaomi.mitv.phone.remotecontroller.notification.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.UserNotificationCommentItem;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.BaseCommentData;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotification;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotificationComment;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper2;
import com.xiaomi.mitv.phone.remotecontroller.utils.DateUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter that merges comment replies and votes into one list, newest first by create_time.
 */
public final class CommentListAdapter extends BaseAdapter
{
    public CommentClickListener listener;
    private Context context;
    private List<BaseCommentData> items;
    private int layoutResId;
    private UserNotification notification;
    private String defaultUnknown;

    private String labelA;
    private String labelB;
    private int viewType;

    public CommentListAdapter(Context context,int layoutResId,int viewType)
    {
        this.items = new ArrayList();
        this.defaultUnknown = "UNKNOWN";
        this.context = context;
        this.layoutResId = layoutResId;
        this.viewType = viewType;
    }

    private List<BaseCommentData> getItems() {
        return this.items;
    }
    
    private void setListener(final CommentClickListener listener) {
        this.listener = listener;
    }

    private static String htmlText(final String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }
    /**
     * Keeps list in descending create_time order. Each non-null entry of list2 is tagged with
     * data_type, then inserted before the first existing entry that is strictly older. Example:
     * times [500, 300] plus 400 gives [500, 400, 300]; a new 300 lands after the existing 300. The
     * duplicate check (same _id ignoring case and same create_time) only scans entries up to that
     * insert point, and _id must be non-null. A skipped duplicate is still retagged.
     */
    private static void mergeComments(final List<BaseCommentData> list, final List<? extends BaseCommentData> list2, final int data_type) {
        for (int i = 0; i < list2.size(); ++i) {
            final BaseCommentData baseCommentData = list2.get(i);
            if (baseCommentData != null) {
                baseCommentData.data_type = data_type;
                int index = 0;
                boolean b = false;
                while (index < list.size()) {
                    final BaseCommentData baseCommentData2 = list.get(index);
                    if (baseCommentData._id.equalsIgnoreCase(baseCommentData2._id) && baseCommentData.create_time == baseCommentData2.create_time) {
                        b = true;
                        break;
                    }
                    if (baseCommentData.create_time > baseCommentData2.create_time) {
                        break;
                    }
                    ++index;
                }
                if (!b) {
                    list.add(index, baseCommentData);
                }
            }
        }
    }
    private void addNewComments(final UserNotification userNotification) {
        // Replies are merged before votes, so at equal timestamps a reply stays ahead of a vote.
        // Both lists must be non-null.
        mergeComments(this.items, userNotification.new_reply_comments, BaseCommentData.NOTIFICATION_TYPE_COMMENT);
        mergeComments(this.items, userNotification.new_agree_users, BaseCommentData.NOTIFICATION_TYPE_VOTE);
    }
    
    /**
     * A null notification is ignored. Repeated updates with overlapping data do not add entries
     * that match on both _id and create_time.
     */
    public final void updateNotification(final UserNotification userNotification) {
        if (userNotification != null) {
            this.notification = userNotification;
            this.addNewComments(this.notification);
            this.notifyDataSetChanged();
        }
    }
    
    @Override
    public final int getCount() {
        return this.items.size();
    }
    
    @Override
    public final Object getItem(final int n) {
        return this.items.get(n);
    }
    
    @Override
    public final long getItemId(final int n) {
        return (long)n;
    }
    
    @Override
    public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (inflate == null) {
            // The root of this layout is used below as a UserNotificationCommentItem.
            if (viewType == 0) {
                inflate = LayoutInflater.from(this.context).inflate(R.layout.user_notification_comment_item_view, (ViewGroup)null);
            }
            viewHolder = new ViewHolder();
            viewHolder.divider = inflate.findViewById(com.xiaomi.passport.R.id.divider);
            viewHolder.replyLink = inflate.findViewById(R.id.reply_link);
            inflate.setTag((Object)viewHolder);
        }
        else {
            viewHolder = (ViewHolder)inflate.getTag();
        }
        if(viewType == 0) {
            final UserNotificationCommentItem userNotificationCommentItem = (UserNotificationCommentItem)inflate;
            final BaseCommentData commentData = this.items.get(n);
            userNotificationCommentItem.commentData = commentData;
            ImageConfig.Builder builder = ImageLoader2.request(userNotificationCommentItem.getContext()).load(userNotificationCommentItem.commentData.user_portrait);
            builder.placeholderRes = R.drawable.pic_portrait_default;
            builder.into(userNotificationCommentItem.userPortrait);
            builder = ImageLoader2.request(userNotificationCommentItem.getContext()).load(userNotificationCommentItem.commentData.program_poster);
            builder.placeholderRes = R.drawable.pic_poster_defalt;
            builder.into(userNotificationCommentItem.programPoster);
            userNotificationCommentItem.userNickname.setText((CharSequence) userNotificationCommentItem.commentData.owner_nickname);
            // Offset of the comment from getStartOfDayMillis(0). Only offsets in [0, 86,400,000),
            // one day in ms, use formatDuration; anything outside uses a month/day date. Example:
            // 90 minutes after that start gives 5,400,000.
            final long n2 = userNotificationCommentItem.commentData.create_time - DateUtils.getStartOfDayMillis(0);
            if (n2 < 0L || n2 >= 86400000L) {
                final String string = userNotificationCommentItem.getResources().getString(R.string.month);
                final String string2 = userNotificationCommentItem.getResources().getString(R.string.day_string);
                // SimpleDateFormat reads unquoted ASCII letters as pattern letters, so the month
                // and day strings must contain none, or the pattern changes or throws
                // IllegalArgumentException.
                final DateFormat simpleDateFormat = new SimpleDateFormat("MM" + string + "dd" + string2, Locale.CHINA);
                userNotificationCommentItem.createTime.setText((CharSequence)simpleDateFormat.format(userNotificationCommentItem.commentData.create_time));
            }
            else {
                userNotificationCommentItem.createTime.setText((CharSequence) DateUtils.formatDuration(userNotificationCommentItem.commentData.create_time - DateUtils.getStartOfDayMillis(0)));
            }
            // Vote rows show the vote text in place of reply content.
            if (userNotificationCommentItem.commentData.data_type == BaseCommentData.NOTIFICATION_TYPE_VOTE) {
                userNotificationCommentItem.replyContent.setVisibility(8);
                userNotificationCommentItem.voteText.setVisibility(0);
            }
            else {
                userNotificationCommentItem.voteText.setVisibility(8);
                userNotificationCommentItem.replyContent.setVisibility(0);
                // Every non-vote entry must be a UserNotificationComment, or this cast throws
                // ClassCastException. Entry 0 of the history is the reply shown in the row.
                final List<UserNotificationComment.UserCommentPair> history_comment = ((UserNotificationComment) commentData).history_comment;
                if (history_comment != null && history_comment.size() > 0) {
                    userNotificationCommentItem.replyContent.setText((CharSequence) history_comment.get(0).content);
                }
                else {
                    userNotificationCommentItem.replyContent.setText((CharSequence) "");
                }
            }
            userNotificationCommentItem.channelProgramName.setText((CharSequence) userNotificationCommentItem.commentData.program_name);
            userNotificationCommentItem.programDisplayGroup.setOnClickListener(view -> userNotificationCommentItem.openProgram());
            if (userNotificationCommentItem.commentData.data_type == BaseCommentData.NOTIFICATION_TYPE_VOTE) {
                userNotificationCommentItem.replyLink.setVisibility(8);
                if (!TextUtils.isEmpty((CharSequence) userNotificationCommentItem.commentData.text_content)) {
                    userNotificationCommentItem.historyContentGroup.setVisibility(0);
                    final StringBuilder sb = new StringBuilder();
                    sb.append("<font color=\"#1565C0\">").append(htmlText(AccountHelper2.getNickname())).append("\uff1a</font>");
                    sb.append(htmlText(userNotificationCommentItem.commentData.text_content));
                    userNotificationCommentItem.historyContent.setText((CharSequence) Html.fromHtml(sb.toString()));
                }
                else {
                    userNotificationCommentItem.historyContentGroup.setVisibility(8);
                }
            }
            else {
                userNotificationCommentItem.replyLink.setVisibility(0);
                final List<UserNotificationComment.UserCommentPair> history_comment = ((UserNotificationComment) commentData).history_comment;
                // Entry 0 is already shown as replyContent, so the history block lists entries 1
                // to the end and needs at least two. Lines are joined with <br/>, with none after
                // the last. Example: three entries give two lines.
                if (history_comment != null && history_comment.size() >= 2) {
                    userNotificationCommentItem.historyContentGroup.setVisibility(0);
                    final StringBuilder sb2 = new StringBuilder();
                    for (int i = 1; i < history_comment.size(); ++i) {
                        if (!TextUtils.isEmpty((CharSequence) history_comment.get(i).reply_user_nickname)) {
                            sb2.append("<font color=\"#1565C0\">").append(htmlText(history_comment.get(i).reply_user_nickname)).append("</font>").append(userNotificationCommentItem.replyText);
                        }
                        sb2.append("<font color=\"#1565C0\">").append(htmlText(history_comment.get(i).user_nickname)).append("\uff1a</font>");
                        sb2.append(htmlText(history_comment.get(i).content));
                        if (i != history_comment.size() - 1) {
                            sb2.append("<br/>");
                        }
                    }
                    userNotificationCommentItem.historyContent.setText((CharSequence)Html.fromHtml(sb2.toString()));
                }
                else {
                    userNotificationCommentItem.historyContentGroup.setVisibility(8);
                }
            }
        }
        if (n == this.items.size() - 1) {
            viewHolder.divider.setVisibility(8);
        }
        else {
            viewHolder.divider.setVisibility(0);
        }
        // Rebound on every bind so the click uses this row's position. The item is looked up when
        // the click happens, and clicks do nothing while no listener is set.
        viewHolder.replyLink.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                if (CommentListAdapter.this.listener != null) {
                    CommentListAdapter.this.listener.onReplyClick(CommentListAdapter.this.items.get(n));
                }
            }
        });
        return inflate;
    }
    
    public final class ViewHolder
    {
        View divider;
        View replyLink;
    }
    
    /**
     * Called when a row's reply link is tapped, with that row's comment data.
     */
    public interface CommentClickListener
    {
        void onReplyClick(BaseCommentData p0);
    }
}
