/*
 * Provides a four-box code entry view. Typing a character into a box moves focus to the next box.
 * The result is reported through the public dialogListener when focus moves, not on clicks. Focus
 * reaching the OK button joins the four boxes into aCode and calls the listener with 1; focus
 * reaching the cancel button, or releasing the back key, calls it with 0. Children are looked up
 * in onFinishInflate, so the widget must come from a layout with those ids, and dialogListener
 * must be set before focus reaches a button or back is pressed. After inflation the first box is
 * focused and the keyboard forced open.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

public class AcodeInputWidget extends FrameLayout implements View.OnFocusChangeListener{

	private final String className = AcodeInputWidget.class.getCanonicalName();
	public EditText input1;
	public EditText input2;
	public EditText input3;
	public EditText input4;
	private TextView cancelButton;
	private TextView okButton;
	private int unfocusedTextColor;
	private int focusedTextColor;
	public TextView guideText1;
	public TextView guideText2;
	private InputMethodManager inputMethodManager;
	
	/**
	 * Built only when okButton gains focus; null until then, and rebuilt on every later focus of
	 * okButton.
	 */
	private String aCode;
	public DialogInterface.OnClickListener dialogListener;
	
	public AcodeInputWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void showErrorGuide() {
		// Clearing a box runs its watcher with empty text, which does not move focus, so focus
		// ends on input1 after requestFocus.
		input1.setText("");
		input2.setText("");
		input3.setText("");
		input4.setText("");
		input1.requestFocus();
		String guide = this.getContext().getResources().getString(R.string.error_input_dialogue_guide);
		guideText1.setText(guide);
		guideText2.setText("");
	}
	
	private void setDialogListener(DialogInterface.OnClickListener listener) {
		this.dialogListener = listener;
	}
	
	/**
	 * Same reset as showErrorGuide, but restores the two default guide lines instead of the error
	 * text.
	 */
	private void showDefaultGuide() {
		input1.setText("");
		input2.setText("");
		input3.setText("");
		input4.setText("");
		input1.requestFocus();
		guideText1.setText(R.string.input_dialogue_guide1);
		guideText2.setText(R.string.input_dialogue_guide2);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Every back key event is consumed; only the key-up is reported as which = 0.
			// dialogListener must be set before any key arrives.
			if(event.getAction() == KeyEvent.ACTION_UP)
				dialogListener.onClick(null, 0);
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	public String getACode(){
		return aCode;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		unfocusedTextColor = this.getContext().getResources().getColor(R.color.global_text_6);
		focusedTextColor = this.getContext().getResources().getColor(R.color.white_100_percent);
		
		guideText1 = (TextView) findViewById(R.id.input_guide1);
		// guideText1 matches none of the branches in onFocusChange, so its focus changes have no
		// visible effect.
		guideText1.setOnFocusChangeListener(this);
		guideText2 = (TextView) findViewById(R.id.input_guide2);
		input1 = (EditText) findViewById(R.id.input_1);
		input1.setFocusableInTouchMode(true);
		input1.setFocusable(true);
		input1.setOnFocusChangeListener(this);
		input1.setClickable(true);
		// Any non-empty text moves focus on; input4 has no watcher, so focus stays there after the
		// last character.
		input1.addTextChangedListener(new EmptyTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if(!s.toString().isEmpty())
					input2.requestFocus();
			}
		});
		
		input2 = (EditText) findViewById(R.id.input_2);
		input2.setFocusableInTouchMode(true);
		input2.setFocusable(true);
		input2.setOnFocusChangeListener(this);
		input2.setClickable(true);
		input2.addTextChangedListener(new EmptyTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if(!s.toString().isEmpty())
					input3.requestFocus();
			}
		});
		input3 = (EditText) findViewById(R.id.input_3);
		input3.setFocusableInTouchMode(true);
		input3.setFocusable(true);
		input3.setOnFocusChangeListener(this);
		input3.setClickable(true);
		input3.addTextChangedListener(new EmptyTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if(!s.toString().isEmpty())
					input4.requestFocus();
			}
		});
		input4 = (EditText) findViewById(R.id.input_4);
		input4.setFocusableInTouchMode(true);
		input4.setFocusable(true);
		input4.setOnFocusChangeListener(this);
		input4.setClickable(true);
		
		cancelButton = (TextView) findViewById(R.id.cancel_button);
		cancelButton.setFocusableInTouchMode(true);
		cancelButton.setFocusable(true);
		cancelButton.setOnFocusChangeListener(this);
		cancelButton.setClickable(true);
		
		okButton = (TextView) findViewById(R.id.ok_button);
		okButton.setFocusableInTouchMode(true);
		okButton.setFocusable(true);
		okButton.setOnFocusChangeListener(this);
		okButton.setClickable(true);
		
		inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// After 200 ms the first box takes focus and the keyboard is shown with SHOW_FORCED, which
		// keeps it open until it is hidden explicitly.
		input1.postDelayed(new Runnable() {
            public void run() {
                input1.requestFocus();
                inputMethodManager.showSoftInput(input1, InputMethodManager.SHOW_FORCED);
            }
		}, 200);
	}
	
	/**
	 * No-op base for the watchers above, so each one overrides only afterTextChanged.
	 */
	class EmptyTextWatcher implements TextWatcher
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			if(v == input1||v == input2||v == input3||v == input4) {
				v.setBackgroundResource(R.drawable.input_box_focus);
			} else if(v == cancelButton||v == okButton) {
				v.setBackgroundResource(R.drawable.button_2);
				((TextView)v).setTextColor(focusedTextColor);
				// The result is triggered by focus, not a click; boxes holding "1", "2", "3", "4"
				// give aCode "1234" and which = 1, and an empty box adds nothing, so aCode can be
				// shorter than four.
				if(v == okButton){
					aCode = "" + input1.getText().toString() + input2.getText().toString()
							+ input3.getText().toString() + input4.getText().toString();
					dialogListener.onClick(null, 1);
				}else if(v == cancelButton){
					dialogListener.onClick(null, 0);
				}
			}
		}else {
			// On focus loss, boxes and buttons return to their unfocused background, and buttons
			// also to the unfocused text colour.
			if(v == input1||v == input2||v == input3||v == input4) {
				v.setBackgroundResource(R.drawable.input_box);
			} else if(v == cancelButton||v == okButton) {
				v.setBackgroundResource(R.drawable.button_1);
				((TextView)v).setTextColor(unfocusedTextColor);
			}
		}
	}
	
	

}
