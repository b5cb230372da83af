/*
 * Backs a list of the user's notification items: replies to their comments and votes on them.
 * updateNotification merges each UserNotification's reply and vote lists into one list, keeps it
 * newest first, drops entries already present, then refreshes the view. getView fills a
 * UserNotificationCommentItem row from one item and picks the vote or reply layout by data_type.
 * It also wires the row's reply link to the CommentClickListener. The items list is the state that
 * merging, counting and binding all share.
 */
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
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.DateUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CommentListAdapter extends BaseAdapter
{
    /**
     * Read at click time, not at bind time, so a listener set after rows are bound still gets
     * clicks; while null, reply clicks do nothing.
     */
    public CommentClickListener listener;
    private Context context;
    /**
     * Merged items, ordered by create_time from newest to oldest; mergeComments relies on this
     * order both to place new items and to find duplicates.
     */
    private List<BaseCommentData> items;
    private int layoutResId;
    private UserNotification notification;
    private String defaultUnknown;

    private String labelA;
    private String labelB;
    /**
     * Only the value 0 selects the comment-row layout and its binding in getView.
     */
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

    /**
     * Escapes HTML special characters so nicknames and comment text appear literally after
     * Html.fromHtml; null stays null.
     */
    private static String htmlText(final String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }
    /**
     * Inserts each non-null addition into merged and tags it with data_type. The walk stops at the
     * first existing item older than the addition, which keeps the newest-first order. Items with
     * an equal create_time are passed before that stop, so an existing item with the same id
     * (ignoring case) and the same time is always found, and the addition is skipped. Example:
     * times [300, 200, 100] and an addition at 250 stop at index 1, giving [300, 250, 200, 100].
     * Each addition's _id must be non-null.
     */
    private static void mergeComments(final List<BaseCommentData> merged, final List<? extends BaseCommentData> additions, final int data_type) {
        for (int i = 0; i < additions.size(); ++i) {
            final BaseCommentData added = additions.get(i);
            if (added != null) {
                added.data_type = data_type;
                int index = 0;
                boolean duplicate = false;
                while (index < merged.size()) {
                    final BaseCommentData existing = merged.get(index);
                    if (added._id.equalsIgnoreCase(existing._id) && added.create_time == existing.create_time) {
                        duplicate = true;
                        break;
                    }
                    if (added.create_time > existing.create_time) {
                        break;
                    }
                    ++index;
                }
                if (!duplicate) {
                    // An addition newer than everything lands at index 0; one no newer than
                    // anything ends the loop at merged.size() and is appended.
                    merged.add(index, added);
                }
            }
        }
    }
    /**
     * Replies are merged before votes, so a vote with the same create_time as a reply ends up
     * after it. Both lists must be non-null, since mergeComments calls size() on them.
     */
    private void addNewComments(final UserNotification userNotification) {
        mergeComments(this.items, userNotification.new_reply_comments, BaseCommentData.NOTIFICATION_TYPE_COMMENT);
        mergeComments(this.items, userNotification.new_agree_users, BaseCommentData.NOTIFICATION_TYPE_VOTE);
    }
    
    /**
     * A null notification is ignored. Items build up across calls rather than being replaced; only
     * entries matching an existing id and time are dropped.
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
    public final Object getItem(final int position) {
        return this.items.get(position);
    }
    
    @Override
    public final long getItemId(final int position) {
        // The id is the position, so a row's id shifts when a merge inserts newer items ahead of
        // it.
        return position;
    }
    
    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            if (viewType == 0) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.user_notification_comment_item_view, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.divider = convertView.findViewById(com.xiaomi.passport.R.id.divider);
            viewHolder.replyLink = convertView.findViewById(R.id.reply_link);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        if(viewType == 0) {
            // The root of the inflated layout is the UserNotificationCommentItem, so the row
            // itself is cast and given the item anew on each bind.
            final UserNotificationCommentItem userNotificationCommentItem = (UserNotificationCommentItem)convertView;
            final BaseCommentData commentData = this.items.get(position);
            userNotificationCommentItem.commentData = commentData;
            ImageConfig.Builder builder = ImageLoader.request(userNotificationCommentItem.getContext()).load(userNotificationCommentItem.commentData.user_portrait);
            builder.placeholderRes = R.drawable.pic_portrait_default;
            builder.into(userNotificationCommentItem.userPortrait);
            builder = ImageLoader.request(userNotificationCommentItem.getContext()).load(userNotificationCommentItem.commentData.program_poster);
            builder.placeholderRes = R.drawable.pic_poster_defalt;
            builder.into(userNotificationCommentItem.programPoster);
            userNotificationCommentItem.userNickname.setText(userNotificationCommentItem.commentData.owner_nickname);
            // A time inside the 24 hours (86,400,000 ms) that start at
            // DateUtils.getStartOfDayMillis(0) is shown as DateUtils.formatDuration of that
            // offset. Any other time is shown as month and day, built from localized unit strings.
            // Example: an offset of 3,600,000 ms stays in the window, while a negative offset or
            // one of 90,000,000 ms takes the month-day branch.
            final long offsetMillis = userNotificationCommentItem.commentData.create_time - DateUtils.getStartOfDayMillis(0);
            if (offsetMillis < 0L || offsetMillis >= 86400000L) {
                final String monthText = userNotificationCommentItem.getResources().getString(R.string.month);
                final String dayText = userNotificationCommentItem.getResources().getString(R.string.day_string);
                final DateFormat simpleDateFormat = new SimpleDateFormat("MM" + monthText + "dd" + dayText, Locale.CHINA);
                userNotificationCommentItem.createTime.setText(simpleDateFormat.format(userNotificationCommentItem.commentData.create_time));
            }
            else {
                userNotificationCommentItem.createTime.setText(DateUtils.formatDuration(userNotificationCommentItem.commentData.create_time - DateUtils.getStartOfDayMillis(0)));
            }
            // Votes hide the reply text and show the vote label. Replies show history entry 0 as
            // the reply text, or an empty string when the history is null or empty.
            if (userNotificationCommentItem.commentData.data_type == BaseCommentData.NOTIFICATION_TYPE_VOTE) {
                userNotificationCommentItem.replyContent.setVisibility(View.GONE);
                userNotificationCommentItem.voteText.setVisibility(View.VISIBLE);
            }
            else {
                userNotificationCommentItem.voteText.setVisibility(View.GONE);
                userNotificationCommentItem.replyContent.setVisibility(View.VISIBLE);
                // Every item whose data_type is not NOTIFICATION_TYPE_VOTE must be a
                // UserNotificationComment, or this cast throws.
                final List<UserNotificationComment.UserCommentPair> history_comment = ((UserNotificationComment) commentData).history_comment;
                if (history_comment != null && history_comment.size() > 0) {
                    userNotificationCommentItem.replyContent.setText(history_comment.get(0).content);
                }
                else {
                    userNotificationCommentItem.replyContent.setText("");
                }
            }
            userNotificationCommentItem.channelProgramName.setText(userNotificationCommentItem.commentData.program_name);
            // A new listener replaces the old one on every bind, so a recycled row opens the
            // program of its current item.
            userNotificationCommentItem.programDisplayGroup.setOnClickListener(view -> userNotificationCommentItem.openProgram());
            // Votes get no reply link; if the vote carries text, it is shown after the current
            // account's nickname and a full-width colon, all escaped before Html.fromHtml.
            if (userNotificationCommentItem.commentData.data_type == BaseCommentData.NOTIFICATION_TYPE_VOTE) {
                userNotificationCommentItem.replyLink.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(userNotificationCommentItem.commentData.text_content)) {
                    userNotificationCommentItem.historyContentGroup.setVisibility(View.VISIBLE);
                    final StringBuilder sb = new StringBuilder();
                    sb.append("<font color=\"#1565C0\">").append(htmlText(AccountHelper.getNickname())).append("\uff1a</font>");
                    sb.append(htmlText(userNotificationCommentItem.commentData.text_content));
                    userNotificationCommentItem.historyContent.setText(Html.fromHtml(sb.toString()));
                }
                else {
                    userNotificationCommentItem.historyContentGroup.setVisibility(View.GONE);
                }
            }
            else {
                userNotificationCommentItem.replyLink.setVisibility(View.VISIBLE);
                final List<UserNotificationComment.UserCommentPair> history_comment = ((UserNotificationComment) commentData).history_comment;
                // Entry 0 already shows as the reply text, so the history block starts at entry 1
                // and needs at least two entries. Each entry becomes one line: an optional
                // replied-to nickname plus the row's replyText, then the author's nickname, a
                // colon and the content. Lines are joined by <br/> with none after the last, so
                // three entries give two lines and one break.
                if (history_comment != null && history_comment.size() >= 2) {
                    userNotificationCommentItem.historyContentGroup.setVisibility(View.VISIBLE);
                    final StringBuilder historyHtml = new StringBuilder();
                    for (int i = 1; i < history_comment.size(); ++i) {
                        if (!TextUtils.isEmpty(history_comment.get(i).reply_user_nickname)) {
                            historyHtml.append("<font color=\"#1565C0\">").append(htmlText(history_comment.get(i).reply_user_nickname)).append("</font>").append(userNotificationCommentItem.replyText);
                        }
                        historyHtml.append("<font color=\"#1565C0\">").append(htmlText(history_comment.get(i).user_nickname)).append("\uff1a</font>");
                        historyHtml.append(htmlText(history_comment.get(i).content));
                        if (i != history_comment.size() - 1) {
                            historyHtml.append("<br/>");
                        }
                    }
                    userNotificationCommentItem.historyContent.setText(Html.fromHtml(historyHtml.toString()));
                }
                else {
                    userNotificationCommentItem.historyContentGroup.setVisibility(View.GONE);
                }
            }
        }
        // Set both ways on every bind because rows are recycled; only the final row hides it.
        if (position == this.items.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        }
        else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        // The handler captures this bind's position and looks the item up only when clicked.
        viewHolder.replyLink.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                if (CommentListAdapter.this.listener != null) {
                    CommentListAdapter.this.listener.onReplyClick(CommentListAdapter.this.items.get(position));
                }
            }
        });
        return convertView;
    }
    
    /**
     * Holds the views found when the row was inflated, so rebinding skips findViewById.
     */
    public final class ViewHolder
    {
        View divider;
        View replyLink;
    }
    
    public interface CommentClickListener
    {
        void onReplyClick(BaseCommentData p0);
    }
}
