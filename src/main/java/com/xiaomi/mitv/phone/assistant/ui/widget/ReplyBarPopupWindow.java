/*
 * A full-screen, transparent popup that holds a reply bar inflated from a layout. A tap outside
 * the bar dismisses the popup, while taps on the bar itself are absorbed. The edit field clears
 * its hint when touched and shows it again when it loses focus while empty. showReplyBar places
 * the popup at the bottom, focuses the field and toggles the soft keyboard. getReplyText reads the
 * typed text. The helper methods catch every exception, so a failed view lookup leaves them with
 * no effect instead of throwing.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public final class ReplyBarPopupWindow extends PopupWindow {

	private static final String TAG = "ScreenShotShowReplyBar";

	/**
	 * The root of the inflated layout; all later view lookups go through it.
	 */
	public View contentView = null;

	public Context context = null;

	public ReplyBarPopupWindow(Context context) {
		// Inflating with a null parent drops the root's XML layout params, so the size is set
		// explicitly below.
		super(LayoutInflater.from(context).inflate(R.layout.screenshot_show_replybar, null));
		// Resizing the window when the keyboard opens keeps the bottom-aligned bar above the
		// keyboard.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		contentView = this.getContentView();
		this.context = context;
		// With MATCH_PARENT in both directions the popup covers the screen, so taps outside the
		// bar land on the root view.
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// The popup must be focusable for the edit field inside it to receive keyboard input.
		setFocusable(true);
		setTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));

		// The root view only gets clicks that fall outside the bar, and such a click closes the
		// popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		View text = contentView.findViewById(R.id.ss_show_comment_reply_bar_content_layout);
		text.setFocusable(true);
		text.setFocusableInTouchMode(true);
		// An empty listener still makes the bar clickable, so the bar consumes taps on it and they
		// never reach the root's dismiss handler.
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		EditText exitEdittext = (EditText) contentView.findViewById(R.id.ss_show_comment_reply_bar_exit_textview);
		exitEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				// The hint is restored only when focus is lost and the field is empty, so it never
				// covers typed text.
				if (!hasFocus && TextUtils.isEmpty(et.getText())) {
					et.setHint(ReplyBarPopupWindow.this.context.getResources().getString(R.string.screen_shot_submit_hint));
				}
			}
		});
		exitEdittext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText et = (EditText) v;
				et.setHint("");
				// Returning false lets the EditText still handle the touch normally, such as focus
				// and cursor placement.
				return false;
			}
		});
	}

	/**
	 * @brief set replybar  cancel button click listener
	 * @param onClickListener listener for cancel
	 * @return void
	 */
	private void setCancelBtnClickListener(View.OnClickListener onClickListener) {
		try {
			TextView cancel = (TextView) this.contentView.findViewById(R.id.ss_show_comment_reply_bar_cancel_textview);
			cancel.setOnClickListener(onClickListener);
		} catch (Exception e) {
			new StringBuilder("setCancelBtnClickListener exception:").append(e);
		}
	}

	/**
	 * @brief show the reply bar at the bottom and open the soft keyboard
	 * @param contentView the anchor view
	 * @return void
	 */
	private void showReplyBar(View contentView) {
		try {
			// The anchor view only supplies the window to attach to; Gravity.BOTTOM with zero
			// offsets pins the bar to the bottom edge.
			showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

			TextView et = (TextView) this.contentView.findViewById(R.id.ss_show_comment_reply_bar_exit_textview);
			et.setFocusable(true);
			et.setFocusableInTouchMode(true);
			// The field takes focus before the keyboard toggle so that typed input goes to it.
			et.requestFocus();

			InputMethodManager inputMethodManager = (InputMethodManager) context
			        .getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's state, so if the keyboard is already showing
			// this call can close it.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		} catch (Exception e) {
			new StringBuilder("setShareFriendCancelBtnClickListener exception:").append(e);
		}
	}

	/**
	 * @brief set replybar deliver button click listener
	 * @param onClickListener listener for deliver
	 * @return void
	 */
	private void setDeliverBtnClickListener(View.OnClickListener onClickListener) {
		try {
			TextView deliver = (TextView) this.contentView
			        .findViewById(R.id.ss_show_comment_reply_bar_deliver_textview);
			deliver.setOnClickListener(onClickListener);
		} catch (Exception e) {
			new StringBuilder("setDeliverCircleBtnClickListener exception:").append(e);
		}
	}

	/**
	 * @brief get replybar editText input text
	 * @return the input text, or null on failure
	 */
	public final String getReplyText() {
		// Stays null if the lookup or cast fails. It becomes an empty string when nothing has been
		// typed.
		String replyText = null;
		try {
			replyText = ((TextView) this.contentView
			                .findViewById(R.id.ss_show_comment_reply_bar_exit_textview))
			        .getText().toString();
		} catch (Exception e) {
			new StringBuilder("setShareFriendCancelBtnClickListener exception:").append(e);
		}

		return replyText;
	}
}
