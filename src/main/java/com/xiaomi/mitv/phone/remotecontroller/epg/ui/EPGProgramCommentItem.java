/*
 * Displays one program comment row: avatar, nickname, creation time, like count and like state,
 * the comment text, and an optional quoted reply. onFinishInflate looks up the child views, so the
 * item must be inflated from a layout holding those ids before setData runs. setData then fills
 * every child from a ProgramComment and keeps it for getComment. getAgreeIcon exposes the like
 * icon to callers.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.CircleImageView;
import com.xiaomi.mitv.phone.remotecontroller.utils.DateUtils;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EPGProgramCommentItem extends RelativeLayout {
    private static final String TAG = "ProgramCommentItem";

    private ImageView userPortrait;
    private TextView userNickname;
    private TextView createTime;
    private TextView agreeCount;
    private TextView content;
    private View repliedCommentGroup;
    private TextView replyCommentContent;
    private ImageView agreeIcon;

    private ProgramComment comment;

    public ImageView getAgreeIcon() {
        return agreeIcon;
    }

    public ProgramComment getComment() {
        return comment;
    }

    private ProgramComment pendingComment;

    private View.OnClickListener emptyClickListener = new OnClickListener() {
        @Override
        public final void onClick(View v) {
            // nothing
        }
    };

    public EPGProgramCommentItem(Context context) {
		super(context);
	}

	public EPGProgramCommentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EPGProgramCommentItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The cast requires user_portrait in the layout to be a CircleImageView; any other type
        // throws ClassCastException.
        userPortrait = (CircleImageView) findViewById(R.id.user_portrait);
        userNickname = (TextView) findViewById(R.id.user_nickname);
        createTime = (TextView) findViewById(R.id.create_time);
        agreeCount = (TextView) findViewById(R.id.agree_count);
        content = (TextView) findViewById(R.id.content);
        repliedCommentGroup = findViewById(R.id.replied_comment_group);
        replyCommentContent = (TextView) findViewById(R.id.reply_comment_content);
        agreeIcon = (ImageView) findViewById(R.id.agree_icon);
    }

    /**
     * comment must be non-null, because its fields are read directly. Each conditional below sets
     * both of its states, so a reused row never keeps the visibility, icon or colour of the
     * comment it showed before.
     */
    public final void setData(final ProgramComment comment) {
        this.comment = comment;

        ImageConfig.Builder commentUserPortraitConfig =
                ImageLoader.request(getContext()).load(comment.user_portrait);
        // The placeholder must be set on the builder before into() binds the request to
        // userPortrait.
        commentUserPortraitConfig.placeholderRes = R.drawable.pic_portrait_default;
        commentUserPortraitConfig.into(userPortrait);

        userNickname.setText(comment.owner_nickname);

        // Times from this start value up to 86,400,000 ms (24 hours) later are shown as an offset
        // through formatDuration. For example, start + 3,600,000 gives formatDuration(3600000).
        // Anything earlier or later falls to the month/day pattern.
        long start = DateUtils.getStartOfDayMillis(0);

        if (comment.create_time - start >= 0 &&
                comment.create_time - start < 86400000L) {
            createTime.setText(DateUtils.formatDuration(comment.create_time -
                    DateUtils.getStartOfDayMillis(0)));
        } else {
            String monthString = getResources().getString(R.string.month);
            String dayString = getResources().getString(R.string.day_string);
            // The localized month and day words go into the pattern unquoted. ASCII letters in
            // them would be read by SimpleDateFormat as pattern letters or make the constructor
            // throw.
            final String MONTH_DAY_FORMAT = "MM" + monthString + "dd" + dayString;
            SimpleDateFormat sdf = new SimpleDateFormat(MONTH_DAY_FORMAT, Locale.CHINA);
            // format(Object) treats the long timestamp as epoch milliseconds.
            createTime.setText(sdf.format(comment.create_time));
        }

        // A zero or negative count hides the label instead of showing "0".
        if (comment.agree_count > 0) {
            agreeCount.setVisibility(View.VISIBLE);
            agreeCount.setText(Integer.toString(comment.agree_count));
        } else {
            agreeCount.setVisibility(View.GONE);
        }

        // 点赞的按钮
        if (comment.current_user_agreed) {
            agreeIcon.setImageResource(R.drawable.ic_epgdetail_good_focus);
            agreeIcon.setContentDescription(getResources().getString(R.string.comment_liked));
            agreeCount.setTextColor(0xffe96363);
        } else {
            agreeIcon.setImageResource(R.drawable.ic_epgdetail_good_normal);
            agreeIcon.setContentDescription(getResources().getString(R.string.comment_like));
            agreeCount.setTextColor(0x66000000);
        }

        // 评论的内容
        content.setText(comment.text_content);

        // 回复的评论
        if (comment.i_reply_comment != null &&
                !TextUtils.isEmpty(comment.i_reply_comment.text_content)) {
            repliedCommentGroup.setVisibility(View.VISIBLE);
            String replyName = "@" + comment.i_reply_comment.owner_nickname + ": ";
            replyCommentContent.setText(replyName + comment.i_reply_comment.text_content);
        } else {
            repliedCommentGroup.setVisibility(View.GONE);
        }
    }

}
