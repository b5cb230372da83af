/*
 * Row view for a user notification about a comment. After inflation it looks up its child views,
 * and setData fills them from a BaseCommentData. A vote notification shows the vote text and, if
 * present, the AccountHelper nickname with the item's text. Any other notification is treated as a
 * UserNotificationComment whose first history entry is the reply shown and whose later entries
 * form a thread. Tapping the program area calls openProgram. User-supplied text is HTML-escaped
 * before being wrapped in colored markup.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.activity.VideoDetailActivity;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.BaseCommentData;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.UserNotificationComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EPGDetailActivityV53;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.CircleImageView;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.phone.remotecontroller.utils.DateUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class UserNotificationCommentItem extends RelativeLayout {

  private static final String TAG = "ProgramCommentItem";

  public BaseCommentData commentData;
  public String replyText;

  public UserNotificationCommentItem(Context context) {
    super(context);
  }

  public UserNotificationCommentItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public UserNotificationCommentItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public ImageView userPortrait;
  public TextView userNickname;
  public TextView createTime;


  public TextView replyContent;
  public View voteText;

  public View historyContentGroup;
  public TextView historyContent;

  public View programDisplayGroup;
  public ImageView programPoster;
  public TextView channelProgramName;

  public TextView replyLink;

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Each id must be present in the layout, and the portrait must be a CircleImageView or this
    // cast fails; setData dereferences all of these views.
    userPortrait = (CircleImageView) findViewById(R.id.user_portrait);
    userNickname = (TextView)findViewById(R.id.user_nickname);
    createTime = (TextView)findViewById(R.id.create_time);

    replyContent = (TextView)findViewById(R.id.reply_content);
    historyContentGroup = findViewById(R.id.history_content_group);
    historyContent = (TextView)findViewById(R.id.history_content);

    programDisplayGroup = findViewById(R.id.program_display_group);
    programPoster = (ImageView)findViewById(R.id.program_poster);
    channelProgramName = (TextView)findViewById(R.id.channel_program_name);

    replyLink = (TextView)findViewById(R.id.reply_link);
    voteText = findViewById(R.id.vote_text);

    // Read once here and inserted between two nicknames when a thread entry answers someone.
    replyText  = getContext().getString(R.string.epg_comment_reply);
  }

  /**
   * Must be called after inflation, since it uses the views found in onFinishInflate.
   */
  public final void setData(BaseCommentData data) {

    commentData = data;
    ImageConfig.Builder portraitRequest = ImageLoader.request(getContext()).load(data.user_portrait);
    // Each image request gets its placeholder resource set on the builder before into() binds it
    // to the view.
    portraitRequest.placeholderRes = R.drawable.pic_portrait_default;
    portraitRequest.into(userPortrait);
    ImageConfig.Builder posterRequest = ImageLoader.request(getContext()).load(data.program_poster);
    posterRequest.placeholderRes = R.drawable.pic_poster_defalt;
    posterRequest.into(programPoster);

    userNickname.setText(data.owner_nickname);

    // For a comment made one hour after the value returned by getStartOfDayMillis(0), delta is
    // 3600000 and the relative form is used. A negative delta or one of 86400000 or more falls
    // back to the date.
    final long delta = data.create_time - DateUtils.getStartOfDayMillis(0);

    // Within the current day show a relative time, otherwise a month/day date
    if (delta >= 0 && delta < 86400000L) {
      createTime.setText(DateUtils.formatDuration(data.create_time - DateUtils.getStartOfDayMillis(0)));
    } else {
      String monthStr = getResources().getString(R.string.month);
      String dayStr = getResources().getString(R.string.day_string);
      // The month and day labels come from resources and sit after the two-digit month and day
      // numbers.
      DateFormat df = new SimpleDateFormat("MM" + monthStr + "dd" + dayStr, Locale.CHINA);
      createTime.setText(df.format(data.create_time));
    }

    if (commentData.data_type == BaseCommentData.NOTIFICATION_TYPE_VOTE) {
      replyContent.setVisibility(GONE);
      voteText.setVisibility(VISIBLE);
    } else {
      voteText.setVisibility(GONE);
      replyContent.setVisibility(VISIBLE);
      // Non-vote data must be a UserNotificationComment, or this cast throws. With no history the
      // reply text is left unchanged.
      List<UserNotificationComment.UserCommentPair> history = ((UserNotificationComment) data).history_comment;
      if (history != null && history.size() > 0) {
        replyContent.setText(history.get(0).content);
      }
    }

    channelProgramName.setText(commentData.program_name);

    // Replaced on every bind, so a reused row never keeps an older click handler.
    programDisplayGroup.setOnClickListener(view -> openProgram());

    if (commentData.data_type == BaseCommentData.NOTIFICATION_TYPE_VOTE) {
      replyLink.setVisibility(GONE);
      // A vote with no text hides the history area entirely.
      if (!TextUtils.isEmpty(data.text_content)) {

        historyContentGroup.setVisibility(VISIBLE);
        StringBuilder stringBuilder = new StringBuilder();
        // Escaping makes any markup in nicknames or comment text display literally instead of
        // being parsed by Html.fromHtml. A null value comes back null and is appended by
        // StringBuilder as the text null.
        stringBuilder.append("<font color=\"#038bf4\">").append(escapeHtml(AccountHelper.getNickname())).append("：</font>");
        stringBuilder.append(escapeHtml(data.text_content));
        historyContent.setText(Html.fromHtml(stringBuilder.toString()));
      } else {
        historyContentGroup.setVisibility(GONE);
      }
    } else {
      replyLink.setVisibility(VISIBLE);
      List<UserNotificationComment.UserCommentPair> history = ((UserNotificationComment) data).history_comment;
      // At least two entries are needed because entry 0 is already shown as the reply. For 3
      // entries, lines are built for entries 1 and 2.
      if (history != null && history.size() >= 2) {
        historyContentGroup.setVisibility(VISIBLE);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 1; i < history.size(); i++) {
          // When an entry answers someone, the line reads as that person's nickname, the reply
          // label, then the author's nickname and text.
          if (!TextUtils.isEmpty(history.get(i).reply_user_nickname)) {
            stringBuilder.append("<font color=\"#038bf4\">").append(escapeHtml(history.get(i).reply_user_nickname)).append("</font>").append(replyText);
          }
          stringBuilder.append("<font color=\"#038bf4\">").append(escapeHtml(history.get(i).user_nickname)).append("：</font>");
          stringBuilder.append(escapeHtml(history.get(i).content));
          // Breaks go only between lines, so the thread has no trailing blank line.
          if (i != history.size()-1) stringBuilder.append("<br/>");
        }
        historyContent.setText(Html.fromHtml(stringBuilder.toString()));
      } else {
        historyContentGroup.setVisibility(GONE);
      }
    }
  }

  public final void openProgram() {
    // The program area's click (setData, CommentListAdapter). Reads commentData at click time, so
    // a row that is bound again opens its latest item. Type 0 with ott 0 goes to the EPG detail
    // screen; anything else goes to the video detail screen by mediaID.
    if (commentData.type == 0 && commentData.ott == 0) {
      Intent intent = new Intent(getContext(), EPGDetailActivityV53.class);
      intent.putExtra("PROGRAM_ID", commentData.programid);
      intent.putExtra("PROGRAM_NAME", commentData.program_name);
      intent.putExtra("PROGRAM_POSTER", commentData.program_poster);
      getContext().startActivity(intent);
    } else {
      Intent intent = new Intent(getContext(), VideoDetailActivity.class);
      intent.putExtra("mediaID", commentData.programid);
      getContext().startActivity(intent);
    }

    // Recorded after either screen is started.
    Analytics2.dispatch(new ActionEvents.ClickEvent("EnterProgram"));
  }

  private static String escapeHtml(String s) {
    // Encodes HTML special characters so the result can be embedded in markup.
    return s == null ? null : TextUtils.htmlEncode(s);
  }
}
