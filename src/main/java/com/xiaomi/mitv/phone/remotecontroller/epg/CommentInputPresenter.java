/*
 * Runs the comment box of an InputPopupWindow, with its state fields public. A TextWatcher enables
 * send only for text beyond a bare reply prefix. showReplyTo loads the reply fields and prefix
 * into the box. sendComment strips the prefix, builds an EPGProgramComment and saves it through
 * EpgCommentManager, with an inline callback that reports onCommentSent to the listener or empties
 * the box. The reply fields are reset by the watcher when the user deletes into the prefix, and by
 * sendComment once the comment is built.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents.CommentActionEvent;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.BaseCommentData;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.EPGProgramComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.InputPopupWindow;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import org.json.JSONObject;

/**
 * EPG节目评论输入框的实现
 *
 */
public final class CommentInputPresenter  {

    /**
     * 输入框控件
     */
    public InputPopupWindow view;

    /**
     * 输入框
     */
    public EditText inputEdit;

    /**
     * 当前的回复前缀名称
     */
    public String replyPrefix = "";

    /**
     * 前缀长度
     */
    public int prefixLength = 0;

    /**
     * 当前回复的评论
     */
    public String replyCommentId = "";
    /**
     * The comment being answered, sent as i_reply_comment; it is null for a new comment.
     */
    public BaseCommentData replyComment = null;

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
            // Text shorter than the prefix but not empty means part of the prefix was deleted:
            // reply mode is dropped and the box emptied. Example: a 9-character prefix cut to 8
            // characters lands here.
            if (s.length() > 0 && s.length() < prefixLength) {
                // Removed so the setText("") below does not call back into this method; post
                // re-adds it on a later pass of the UI queue.
                inputEdit.removeTextChangedListener(textWatcher);
                replyPrefix = "";
                replyCommentId = "";
                replyComment = null;
                prefixLength = 0;
                inputEdit.setText("");
                view.setSendEnabled(false);
                inputEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        inputEdit.addTextChangedListener(textWatcher);
                    }
                });
            } else {
                if (s.length() > 0) {
                    // Only the bare prefix, in any letter case, or an empty box keeps send
                    // disabled; anything else enables it.
                    if (TextUtils.isEmpty(replyPrefix) || !replyPrefix.equalsIgnoreCase(s.toString())) {
                        view.setSendEnabled(true);
                    } else {
                        view.setSendEnabled(false);
                    }
                } else {
                    view.setSendEnabled(false);
                }
            }
        }
    };

    public CommentInputPresenter(InputPopupWindow view) {
        this.view = view;
        this.inputEdit = view.inputEdit;
        // Attached once; only the reset branch in afterTextChanged removes it, and then only
        // briefly.
        inputEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Hides the keyboard when the view says it is shown; the send button is not touched.
     */
    private void refreshSendState() {
        if (view.keyboardShown) {
            view.hideKeyboard();
        }
    }

    private void setOnSendClickListener(View.OnClickListener listener) {
        view.onSendClickListener = listener;
    }

    /**
     * 设置评论监听器
     */
    public CommentInputListener listener;

    private void setListener(CommentInputListener listener) {
        this.listener = listener;
    }

    public interface CommentInputListener {

        /**
         * 当用户已登陆时，发送评论
         */
        void onCommentSent();

        /**
         * 当用户未登陆时，发送评论时的回调
         */
        void onLoginRequired();
    }

    private <T extends BaseCommentData> void showReplyTo(T baseCommentData) {
        // clearInput here only shows the keyboard; the text itself is replaced by the setText
        // below.
        clearInput();
        replyPrefix = XMRCApplication.getInstance().getResources()
                .getString(R.string.epg_reply_comment_prefix) + baseCommentData.owner_nickname + ": ";
        prefixLength = replyPrefix.length();
        replyCommentId = baseCommentData._id;
        replyComment = baseCommentData;
        // Setting prefixLength and replyPrefix first lets the watcher see text equal to the
        // prefix, not shorter than it, so it disables send instead of resetting the reply.
        inputEdit.setText(replyPrefix);
        inputEdit.setSelection(prefixLength);
    }

    /**
     * 发送评论
     */
    private void sendComment(final String programId, final String eventId, final String programName
            , final String posterPath) {

        if (AccountHelper.isLoggedIn()) {

            // 评论的内容
            String text = inputEdit.getText().toString();
            String comment = text;
            {
                if (prefixLength > 0) {
                    // The first prefixLength characters are cut whatever they now hold, and the
                    // rest is trimmed to test for an empty body.
                    comment = comment.substring(prefixLength);
                }
            }
            String content = comment.trim();

            // 评论框内容为空，弹出提示
            if (content.length() == 0) {

                Toast.makeText(XMRCApplication.getInstance(), R.string.video_comment_reply_empty
                        , Toast.LENGTH_SHORT).show();

            } else {

                // For a reply, the stored text is the prefix plus the trimmed body; for a new
                // comment, it is the text exactly as typed.
                if (prefixLength > 0) {
                    content = replyPrefix + content;
                } else {
                    content = text;
                }

                EPGProgramComment commentData = new EPGProgramComment();

                // using id to identify user
                commentData.owner_id = AccountHelper.getStoredUserKey();
                commentData.owner_nickname = AccountHelper.getNickname();
                commentData.user_portrait = AccountHelper.getHeadImgUrl();
                // Cutting prefixLength leaves the body alone. Example: a 6-character prefix
                // followed by " ok " gives "ok"; with no reply, " ok " is kept untrimmed.
                commentData.text_content = content.substring(prefixLength);
                commentData.programid = programId;
                commentData.program_name = programName;
                commentData.program_poster = posterPath;
                commentData.eventid = eventId;
                // Copied before the reset below, so the later publish/reply choice reads them from
                // commentData.
                commentData.i_reply_comment_id = replyCommentId;
                commentData.i_reply_comment = replyComment;

                // Clearing fires the watcher with empty text, which disables send. The reply
                // fields are reset as well.
                replyPrefix = "";
                replyCommentId = "";
                replyComment = null;
                prefixLength = 0;
                inputEdit.setText("");
                // The anonymous callback reaches the presenter's listener and inputEdit, so it
                // keeps the presenter strongly until the save answers.
                EpgCommentManager.getInstance().saveComment(commentData, new RemoteDataManager.DataCallback() {

                    @Override
                    public void onData(HttpResult.ResultCode resultCode, JSONObject jo) {
                        if (listener != null) {
                            listener.onCommentSent();
                        }
                    }

                    @Override
                    public void onDataOnly(JSONObject object) {
                        inputEdit.setText("");
                    }
                });

                // The keyboard is hidden only when the view reports it as shown.
                if (view.keyboardShown) {
                    view.hideKeyboard();
                }

                String type;
                // An empty reply id counts as "publish" for analytics, and any other id as
                // "reply".
                if (TextUtils.isEmpty(commentData.i_reply_comment_id)) {
                    type = "publish";
                } else {
                    type = "reply";
                }
                Analytics2.dispatch(new CommentActionEvent(type, programName));
            }

        } else {
            // When not logged in, nothing is sent or cleared, and the listener handles login.
            listener.onLoginRequired();
        }
    }

    private void clearInput() {
        // Only asks the view to show the keyboard; the text in the box is left as it is.
        view.showKeyboard();
    }

    /** A posted comment's answer for the presenter: the listener hears of it, the box is emptied. */
    public static final class CommentSendCallback implements RemoteDataManager.DataCallback {
        /**
         * Held strongly, so the presenter stays reachable for as long as this callback does.
         */
        private final CommentInputPresenter presenter;
        final String programId;
        final String eventId;

        public CommentSendCallback(CommentInputPresenter presenter, String programId, String eventId) {
            this.presenter = presenter;
            this.programId = programId;
            this.eventId = eventId;
        }

        @Override
        public void onData(HttpResult.ResultCode resultCode, JSONObject jo) {
            if (presenter.listener != null) {
                presenter.listener.onCommentSent();
            }
        }

        @Override
        public void onDataOnly(JSONObject object) {
            presenter.inputEdit.setText("");
        }
    }
}
