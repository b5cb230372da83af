/*
 * Drives the comment box inside a ProgressView. A TextWatcher keeps the send button and a
 * 140-character countdown in step with the text. showReplyTo fills the box with a reply prefix
 * naming the author being answered. sendComment strips that prefix, builds an EPGProgramComment
 * and hands it to EpgCommentManager. The reply fields replyPrefix, prefixLength, replyCommentId
 * and replyComment are shared state: showReplyTo sets them, and both the watcher and sendComment
 * reset them. The save callback holds the helper weakly and either tells the listener of the
 * result or empties the box.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents.CommentActionEvent;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.BaseCommentData;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.ProgressView;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * EPG节目评论输入框的实现
 * Helper class to handle comment input fields and send events
 */
public final class CommentInputHelper {

    /**
     * 输入框控件
     */
    ProgressView view;

    /**
     * 输入框
     */
    EditText inputEdit;

    /**
     * 当前的回复前缀名称
     */
    String replyPrefix = "";

    /**
     * 前缀长度
     */
    int prefixLength = 0;

    /**
     * 当前回复的评论
     */
    String replyCommentId = "";
    /**
     * The comment being answered, sent along as i_reply_comment; it is null while writing a new
     * comment rather than a reply.
     */
    BaseCommentData replyComment = null;

    /**
     * 设置评论监听器
     */
    public CommentHelperListener listener;

    /**
     * 输入监听
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A length from 1 up to one less than the prefix means the user deleted into the reply
            // prefix, so reply mode is dropped and the box emptied. Example: with a 12-character
            // prefix and 11 characters left, this branch runs; an empty box skips it.
            if (s.length() > 0 && s.length() < prefixLength) {
                // Detached so the setText below does not re-enter this method; post attaches it
                // again on a later pass of the UI queue, after this change is handled.
                inputEdit.removeTextChangedListener(textWatcher);
                replyPrefix = "";
                replyCommentId = "";
                replyComment = null;
                prefixLength = 0;
                inputEdit.setText("");
                view.setSendEnabled(false);
                inputEdit.post(() -> inputEdit.addTextChangedListener(textWatcher));
            } else {
                if (s.length() > 0) {
                    // Send is enabled for any non-empty text except the bare reply prefix,
                    // compared case-insensitively, so a reply with nothing typed after it cannot
                    // be sent.
                    if (TextUtils.isEmpty(replyPrefix) || !replyPrefix.equalsIgnoreCase(s.toString())) {
                        view.setSendEnabled(true);
                    } else {
                        view.setSendEnabled(false);
                    }
                } else {
                    view.setSendEnabled(false);
                }
                // Counts down from 140 and includes the prefix characters: a 10-character prefix
                // plus 5 typed characters shows 125. The reset branch above leaves the counter
                // unchanged.
                view.wordCountView.setText(140 - s.length() + "");
            }
        }
    };

    /**
     * Constructor - takes a progress view that contains comment input
     * @param view the progress view containing the input
     */
    public CommentInputHelper(ProgressView view) {
        this.view = view;
        this.inputEdit = view.getInputEdit();
        // Attached once here; only the reset branch in afterTextChanged takes it off and puts it
        // back.
        inputEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Public method to hide the keyboard
     */
    public void hideKeyboard() {
        // The input method manager is asked only when the view reports the keyboard as shown;
        // "input_method" is the Context.INPUT_METHOD_SERVICE name.
        if (view.keyboardShown) {
            try {
                ((InputMethodManager) view.context.getSystemService("input_method"))
                        .hideSoftInputFromWindow(view.contentView.getWindowToken(), 0);
            } catch (Exception e) {
                // A failure to hide the keyboard is only printed and not passed on.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the on send click listener
     * @param listener the listener
     */
    public void setOnSendClickListener(View.OnClickListener listener) {
        view.setOnSendClickListener(listener);
    }

    /**
     * Sets the internal comment helper listener
     * @param listener the comment helper listener
     */
    private void setListener(CommentHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Interface to handle comment helper callbacks
     */
    public interface CommentHelperListener {
        void onSendComment(String programId, String eventId);
        void onLoginRequired();
    }

    /**
     * Called from the save callback with the program and event of the posted comment; does nothing
     * without a listener.
     */
    private void notifyListener(String programId, String eventId) {
        if (listener != null) {
            listener.onSendComment(programId, eventId);
        }
    }

    private void showKeyboard() {
        view.showKeyboard();
    }

    /**
     * 当前回复评论
     */
    public <T extends BaseCommentData> void showReplyTo(T baseCommentData) {
        view.showKeyboard();
        replyPrefix = XMRCApplication.getInstance().getResources()
                .getString(R.string.epg_reply_comment_prefix) + baseCommentData.owner_nickname + ": ";
        prefixLength = replyPrefix.length();
        replyCommentId = baseCommentData._id;
        replyComment = baseCommentData;
        // replyPrefix and prefixLength are set before setText, so the watcher sees text equal to
        // the prefix, with length not below prefixLength, and disables send instead of resetting
        // reply mode.
        inputEdit.setText(replyPrefix);
        // The cursor goes after the prefix so typing extends it.
        inputEdit.setSelection(prefixLength);
    }

    /**
     * 发送评论
     */
    public void sendComment(final String programId, final String eventId, final String programName
            , final String posterPath) {

        if (AccountHelper.isLoggedIn()) {

            // 评论的内容
            String text = inputEdit.getText().toString();
            // tmp first holds only the part after the reply prefix, trimmed, to decide whether
            // anything was written; the first prefixLength characters are cut whatever they now
            // hold.
            String tmp = text;
            {
                if (prefixLength > 0) {
                    tmp = tmp.substring(prefixLength);
                }
            }
            tmp = tmp.trim();

            // 评论框内容为空，弹出提示
            if (tmp.length() == 0) {

                Toast.makeText(XMRCApplication.getInstance(), R.string.video_comment_reply_empty
                        , Toast.LENGTH_SHORT).show();

            } else {

                // The stored text is rebuilt: for a reply it is the prefix plus the trimmed body,
                // otherwise the untrimmed original.
                if (prefixLength > 0) {
                    tmp = replyPrefix + tmp;
                } else {
                    tmp = text;
                }

                EPGProgramComment comment = new EPGProgramComment();

                // using id to identify user
                comment.owner_id = AccountHelper.getStoredUserKey();
                comment.owner_nickname = AccountHelper.getNickname();
                comment.user_portrait = AccountHelper.getHeadImgUrl();
                // Cutting prefixLength again leaves only the body. Example: with an 8-character
                // prefix, prefix + "  hi " becomes "hi"; with no reply, prefixLength is 0 and "
                // hi " is stored as typed.
                comment.text_content = tmp.substring(prefixLength);
                comment.programid = programId;
                comment.program_name = programName;
                comment.program_poster = posterPath;
                comment.eventid = eventId;
                // These are read before the reset below; the comment keeps them, so the later
                // publish/reply check reads the comment, not the fields.
                comment.i_reply_comment_id = replyCommentId;
                comment.i_reply_comment = replyComment;

                // Clearing fires the watcher with empty text, which disables send. The reply
                // fields are reset.
                replyPrefix = "";
                replyCommentId = "";
                replyComment = null;
                prefixLength = 0;
                clearInput();
                // The callback holds the helper only weakly, so a pending save does not keep it
                // alive; its programId and eventId go back to the listener.
                EpgCommentManager.getInstance().saveComment(comment, new HelperCommentSendCallback(this, programId, eventId));
                hideKeyboard();

                String type;
                // An empty reply id marks a new comment ("publish"); otherwise the analytics event
                // is logged as a reply.
                if (TextUtils.isEmpty(comment.i_reply_comment_id)) {
                    type = "publish";
                } else {
                    type = "reply";
                }
                Analytics2.dispatch(new CommentActionEvent(type, programName));
            }

        } else {
            // When not logged in, nothing is built or cleared, and the listener is asked to handle
            // login.
            listener.onLoginRequired();
        }
    }

    private void clearInput() {
        inputEdit.setText("");
    }

    /**
     * Answers the save request: onData reports to the helper's listener and onDataOnly empties the
     * input, and both do nothing once the helper has been collected.
     */
    private static final class HelperCommentSendCallback implements RemoteDataManager.DataCallback {

        WeakReference<CommentInputHelper> helper;
        private String programId;
        private String eventId;

        HelperCommentSendCallback(CommentInputHelper helper, String programId, String eventId) {
            this.helper = new WeakReference<>(helper);
            this.programId = programId;
            this.eventId = eventId;
        }

        @Override
        public void onData(HttpResult.ResultCode resultCode, JSONObject jo) {
            if (helper != null && helper.get() != null) {
                helper.get().notifyListener(programId, eventId);
            }
        }

        @Override
        public void onDataOnly(JSONObject object) {
            if (helper != null && helper.get() != null) {
                helper.get().clearInput();
            }
        }
    }
}
