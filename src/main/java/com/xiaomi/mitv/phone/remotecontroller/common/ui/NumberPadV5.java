/*
 * Builds a 3-by-4 grid of twelve text buttons in code and sends an infrared key when one is
 * tapped. Buttons 0 to 8 are digits 1 to 9, button 10 is 0, and buttons 9 and 11 are the left and
 * right function keys, so digit keys read irDatas and function keys read functionIrDatas. Each
 * button's click listener looks up its key by index at tap time, so the key arrays can be swapped
 * after construction, and a sent key also notifies the NumberPadListener.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPTextView;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;

/**
 * Number pad 3 * 4
 */
public class NumberPadV5 extends RelativeLayout {

  /**
   * Index is grid position in reading order: buttons[9] and buttons[11] are the function keys,
   * buttons[10] is 0.
   */
  private LPTextView[] buttons = new LPTextView[12];
  /**
   * Indexed by digit value: irDatas[0] is the 0 key and irDatas[1] to irDatas[9] are keys 1 to 9.
   */
  private IrKey[] irDatas = new IrKey[10];

  private NumberPadListener numberListener;

  private String[] functionLabels = new String[2];
  private IrKey[] functionIrDatas = new IrKey[2];

  public NumberPadV5(Context context, AttributeSet attrs) {
    super(context, attrs);
    initButtons();
  }

  /**
   * Labels come from the view id (index + 1): ids 1 to 9 show their digit, id 11 shows 0, and ids
   * 10 and 12 show "10" and "12" until setFunctionButtons or clearButtonTexts replaces them.
   */
  private static String getButtonLabel(int index){
    return index<10?String.valueOf(index):(index==11?"0":String.valueOf(index));
  }
  
  private void initButtons() {
    final int length = buttons.length;
    for(int i=0 ; i< length ; i++){
      LPTextView button = new LPTextView(getContext());
      button.setBackgroundResource(R.drawable.btn_ir_numberpad_stb_button_v3);
      buttons[i] = button;
      // Ids run 1 to 12 and serve as the anchors of the BELOW rules further down.
      button.setId(i + 1);
      button.setText(getButtonLabel(button.getId()));
      button.setTextAppearance(getContext(), R.style.v49_ir_pad_number_textstyle);
      button.setGravity(Gravity.CENTER);
      button.setOnClickListener(new ButtonClickListener(i));
      button.setContentDescription(getButtonLabel(button.getId()));
      button.setFocusable(true);
      LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      // Column 0 keeps the default left placement, column 1 is centred and column 2 sits on the
      // right edge; e.g. i = 7 is row 2, column 1, so it is centred.
      int horizontalIndex = i % 3;
      int verticalIndex = i / 3;
      if(horizontalIndex >0){
        int index = (verticalIndex)*3 + horizontalIndex;
        Log.e("NumberPadV3", "i: " + i + " right of: " + index);
        if(horizontalIndex == 1){
          params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }else{
          params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
      }
      if(verticalIndex > 0){
        int index = (verticalIndex-1)*3 + horizontalIndex;
        Log.e("NumberPadV3", "i: " + i + " below of: " + index);
        // Every button in a row sits below the first button of the row above: for i = 7, row 2,
        // the anchor id is 4, which is buttons[3].
        params.addRule(RelativeLayout.BELOW,(verticalIndex - 1)*3 + 1);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_45);
      }
      addView(button, params);
    }
  }


  public final void clearButtonTexts() {
    for (LPTextView lpButton : buttons) {
      lpButton.setText("");
    }
  }

  /**
   * Both arrays are stored as given and need at least two entries; index 0 is the left key,
   * buttons[9], and index 1 the right key, buttons[11].
   */
  public final void setFunctionButtons(String[] functionLabels, IrKey[] functionIrDatas) {
    this.functionLabels = functionLabels;
    this.functionIrDatas = functionIrDatas;
    this.buttons[9].setText(functionLabels[0]);
    this.buttons[11].setText(functionLabels[1]);
  }

  /**
   * Returns the stored array itself, so changes the caller makes to it reach the pad.
   */
  public IrKey[] getIRDatas() {
    return this.irDatas;
  }

  public void setButtonsBackground(Drawable drawable) {
    for (LPTextView lpButton : buttons) {
      lpButton.setBackgroundDrawable(drawable);
    }
  }

  public void setButtonsBackgroundResource(int resId) {
    for (LPTextView lpButton : buttons) {
      lpButton.setBackgroundResource(resId);
    }
  }

  public void setButtonsTextAppearance(int styleResId) {
    for (LPTextView lpButton : buttons) {
      lpButton.setTextAppearance(getContext(), styleResId);
    }
  }

  public void setFunctionTextAppearance(int styleResId) {
    this.buttons[9].setTextAppearance(getContext(), styleResId);
    this.buttons[11].setTextAppearance(getContext(), styleResId);
  }

  public void setFunctionVisible(boolean visible) {
    int visibility = visible ? View.VISIBLE : View.INVISIBLE;
    this.buttons[9].setVisibility(visibility);
    this.buttons[11].setVisibility(visibility);
  }

  public void setLeftFuncBackgroundResource(int resId) {
    this.buttons[9].setBackgroundResource(resId);
  }

  public void setLeftFuncContentDescription(@StringRes int stringResId) {
    this.buttons[9].setContentDescription(getContext().getString(stringResId));
  }

  /**
   * resIds[0] is the 0 key's background and resIds[1] to resIds[9] go to keys 1 to 9; with ten
   * entries the loop covers i = 0 to 9 and skips i = 9, so the left function key keeps its
   * background.
   */
  public void setNumberButtonBackgroundResId(int[] resIds) {
    this.buttons[10].setBackgroundResource(resIds[0]);
    for (int i = 0; i < resIds.length; i++) {
      if (i != 9) {
        this.buttons[i].setBackgroundResource(resIds[(i + 1)]);
      }
    }
  }

  public void setNumberIRDatas(IrKey[] irDatas) {
    this.irDatas = irDatas;
  }

  public void setNumberOnClickListener(NumberPadListener listener) {
    numberListener = listener;
  }

  public void setRightFuncBackgroundResource(int resId) {
    // Index 11 is the right function key.
    this.buttons[(-1 + buttons.length)].setBackgroundResource(resId);
  }

  public void setRightFuncCoontentDescription(@StringRes int stringResId) {
    this.buttons[(-1 + buttons.length)].setContentDescription(getContext().getString(stringResId));
  }

  private final class ButtonClickListener implements View.OnClickListener {

    private int buttonIndex;

    public ButtonClickListener(int buttonIndex) {
      this.buttonIndex = buttonIndex;
    }

    @Override
    public final void onClick(View view) {
      if (irDatas == null) {
        Log.e("NumberPad", "IR Datas is null");
      } else {
        IrKey module = null;
        // Buttons 0 to 8 map to irDatas[1] to irDatas[9], e.g. button 4 (label 5) sends
        // irDatas[5]; button 10 (label 0) sends irDatas[0].
        if (this.buttonIndex < 9) {
          module = irDatas[(this.buttonIndex + 1)];
        } else if (this.buttonIndex == 10) {
          module = irDatas[0];
        } else if (this.buttonIndex == 9) {
          module = functionIrDatas[0];
        } else if (this.buttonIndex == 11) {
          module = functionIrDatas[1];
        }
        // The key is sent and any NumberPadListener is notified; a null entry sends nothing.
        // Before setFunctionButtons the function entries are null.
        if (module != null) {
          AppConfig.getIrController().sendKey(module);
          if (NumberPadV5.this.numberListener != null) {
            NumberPadV5.this.numberListener.onNumberClick();
          }
        }
      }
    }
  }

  public static interface NumberPadListener {

    void onNumberClick();

  }
}
