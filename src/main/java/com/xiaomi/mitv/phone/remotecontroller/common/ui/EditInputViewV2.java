/*
 * Builds a keyboard bar in code: a control group pinned to the bottom, a fixed-height tip strip
 * above it, a hidden volume icon, and an input container that holds an RCEditText, a hint overlay
 * and a remaining-characters counter. A text watcher enforces the maximum length and moves the
 * cursor to the end after setInputText. onMeasure compares the window's visible frame with the
 * first bottom it recorded to detect the soft keyboard opening or closing, changes the input
 * container's bottom padding, and reports each change to the ImeStatusListener. setVolume picks
 * one of six icons by scaling the volume against the configured maximum.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

/**
 * 键盘栏
 */
public class EditInputViewV2 extends RelativeLayout {
  private static final String TAG = "EditInputViewV2";

  /**
   * Hard-coded ids that serve as anchors for the ABOVE rules set up in init.
   */
  private static final int CONTROL_GROUP_ID = 10;
  private static final int COUNTER_ID = 12;
  private static final int TIP_VIEW_ID = 13;
  private static final int VOLUME_VIEW_ID = 14;

  private RelativeLayout inputContainer;
  private RCEditText editText;
  public TextView counterView;
  private TextView hintText;

  private BaseEditInputViewV2 controlGroup;

  private ImeStatusListener imeListener;

  /**
   * Text last passed to setInputText; the watcher clears it once the edit text holds exactly that
   * text, so the cursor moves to the end once per call.
   */
  private String inputText;

  /**
   * Upper bound that the watcher enforces by trimming; it is 10000 until setMaxTextLength changes
   * it.
   */
  private int maxTextLength = 10000;

  private int controlGroupHeight = 0;

  /**
   * Set to the tip strip height in init, and restored as the input container's bottom padding
   * whenever the keyboard hides.
   */
  private int bottomPadding = 0;
  private boolean imeShown = false;

  // 全屏状态键盘没有弹出时的控件底部，可以认为是屏幕大小
  private int fullScreenBottom = 0;
  // 键盘的高度
  private int imeHeight = 0;

  /**
   * Reused on every measure pass to receive the window's visible display frame.
   */
  private Rect visibleFrame = new Rect();

  private TextView volumeIcon;
  /**
   * Divisor in setVolume; setMaxVolume keeps it at 1 or more.
   */
  private int maxVolume = 1;
  private int volume = 0;

  /**
   * Six icons, indexed 0 to 5 by the scaled level in setVolume.
   */
  private int [] volumeIcons = new int[] {
          R.drawable.volume_0,
          R.drawable.volume_1,
          R.drawable.volume_2,
          R.drawable.volume_3,
          R.drawable.volume_4,
          R.drawable.volume_5
  };

  public EditInputViewV2(Context context) {
    super(context);
    init(context, null);
  }

  public EditInputViewV2(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public EditInputViewV2(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    int childId = 0;
    int defoultControlGroupHeight = (int) getResources().getDimension(R.dimen.rcime_view_control_group_height_rc);

    if (attrs != null) {
      // Reads the control group height as an integer from the first attribute of the EditInputView
      // styleable; when attrs is null or the attribute is absent, the dimension default is used.
      TypedArray a = context.obtainStyledAttributes(attrs, com.evlerio.phone.remotecontroller.R.styleable.EditInputView);
      controlGroupHeight = a.getInt(0, defoultControlGroupHeight);
      a.recycle();
    } else {
      controlGroupHeight = defoultControlGroupHeight;
    }

    // 操作区
    int tipHeight = (int) getResources().getDimension(R.dimen.margin_70);
    // Views are added bottom-up so each ABOVE rule names an id already in the layout: the control
    // group at the parent bottom, then the tip strip, then the volume icon and the input container
    // above the strip.
    LayoutParams controlGroupLp = new LayoutParams(LayoutParams.MATCH_PARENT, controlGroupHeight);
    controlGroupLp.addRule(ALIGN_PARENT_BOTTOM);
    controlGroup = new BaseEditInputViewV2(context);

    controlGroup.setId(CONTROL_GROUP_ID);
    addView(controlGroup, controlGroupLp);

    // 提示
    TextView tipView = new TextView(getContext());
    tipView.setId(TIP_VIEW_ID);
    LayoutParams tipLp = new LayoutParams(LayoutParams.MATCH_PARENT, tipHeight);
    tipLp.addRule(ABOVE, CONTROL_GROUP_ID);
    addView(tipView, tipLp);

    // The tip height also serves as the container's resting bottom padding, which onMeasure
    // restores when the keyboard hides.
    bottomPadding = tipHeight;

    LayoutParams volumeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    volumeLp.addRule(ABOVE, TIP_VIEW_ID);
    volumeLp.addRule(CENTER_HORIZONTAL);

    // 音量
    volumeIcon = new TextView(context);
    volumeIcon.setVisibility(GONE);
    volumeIcon.setId(VOLUME_VIEW_ID);
    addView(volumeIcon, volumeLp);

    // 输入容器
    LayoutParams inputContainerlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    inputContainerlp.addRule(ABOVE, TIP_VIEW_ID);
    inputContainer = new RelativeLayout(context);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // childId is still 0 here, so the container gets the tip height as its side padding and no
      // top padding.
      inputContainer.setPaddingRelative(tipHeight, childId, tipHeight, 0);
    } else {
      inputContainer.setPadding(tipHeight, childId, tipHeight, 0);
    }

    addView(inputContainer, inputContainerlp);

    // 输入框提示
    childId = (int) getResources().getDimension(R.dimen.margin_30);
    // 计数器框
    float counterTextSize = getResources().getDimension(R.dimen.text_size_48);
    LayoutParams counterLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    counterLp.addRule(ALIGN_PARENT_RIGHT);
    counterLp.addRule(ALIGN_PARENT_BOTTOM);
    counterView = new TextView(context);
    counterView.setId(COUNTER_ID);
    counterView.setTextColor(Color.parseColor("#525252"));
    counterView.setGravity(Gravity.CENTER);
    counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, counterTextSize);

    counterView.setVisibility(GONE);

    // The counter sits at the bottom right and starts hidden; the edit text is laid out above it.
    inputContainer.addView(counterView, counterLp);
    float textSize = getResources().getDimension(R.dimen.text_size_54);
    // 输入框
    LayoutParams inputLp = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
    inputLp.addRule(ABOVE, COUNTER_ID);

    editText = (RCEditText) LayoutInflater.from(getContext()).inflate(R.layout.rc_edittext, null);

    inputContainer.addView(editText, inputLp);

    hintText = new TextView(context);
    hintText.setGravity(Gravity.CENTER);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      hintText.setPaddingRelative(childId, childId, 0, childId);
    } else {
      hintText.setPadding(childId, childId, 0, childId);
    }
    hintText.setTextColor(Color.parseColor("#525252"));
    hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    // The hint shares the edit text's layout params and is added after it, so it is drawn over the
    // same input area.
    inputContainer.addView(hintText, inputLp);

    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        // Example with the default 10000: a length of 9990 gives 10, shown as the remaining count;
        // an empty field gives the max itself and clears the counter; a length of 10004 gives -4,
        // so the extra four characters are deleted.
        int counter = maxTextLength - s.length();
        if (counter <= 0) {
          counterView.setText("已达最大输入字数");

          // Deleting re-runs this watcher; on that pass the length equals the max and the range to
          // delete is empty.
          s.delete(maxTextLength, s.length());
        } else if (counter == maxTextLength) {
          counterView.setText("");
        } else {
          counterView.setText("还可以输入" + counter + "个字");
        }

        String content = s.toString();
        // Only text set through setInputText matches inputText; the cursor then goes to the end,
        // and inputText is cleared so later typing is not affected.
        if (content != null && content.equals(inputText)) {
          inputText = null;
          editText.setSelection(s.length());
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }
    });
  }

  private void animateHintText(String text, Animator animator) {
    hintText.setText(text);
    hintText.clearAnimation();
    animator.setTarget(hintText);
    animator.start();
  }

  private void notifyImeStatus(boolean imeShown) {
    if (imeListener != null) {
      imeListener.onImeStatusChanged(imeShown);
    }
  }

  private void hideCounter() {
    counterView.setVisibility(GONE);
  }

  public void showVolumeIcon() {
    if (volumeIcon.getVisibility() != VISIBLE) {
      volumeIcon.setVisibility(VISIBLE);
    }
  }

  public void hideVolumeIcon() {
    if (volumeIcon.getVisibility() != GONE) {
      volumeIcon.setVisibility(GONE);
    }
  }

  public TextView getConfirmTextView() {
    return controlGroup.getConfirmTextView();
  }

  public void getControlView() {
    controlGroup.getControlView();
  }

  public EditText getEditText() {
    return editText;
  }

  public String getInputText() {
    return editText.getText() != null ? editText.getText().toString() : null;
  }

  public ImageView getSwitchImageView() {
    return controlGroup.getSwitchImageView();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The first nonzero visible bottom is taken as the keyboard-hidden screen bottom, so detection
    // relies on the first measure happening with the keyboard closed.
    getWindowVisibleDisplayFrame(visibleFrame);

    if (fullScreenBottom == 0 && visibleFrame.bottom != 0) {
      fullScreenBottom = visibleFrame.bottom;
    }

    // A visible bottom above the recorded full-screen bottom means the keyboard is up; the
    // imeShown check makes each transition run once.
    if (visibleFrame.bottom < fullScreenBottom && !imeShown) {
      // 键盘弹出
      imeShown = true;

      // Only the first keyboard height is kept; later openings reuse it even if the visible frame
      // differs.
      if (imeHeight == 0) {
        // 便于第一次弹出之后显示效果的恢复
        imeHeight = fullScreenBottom - visibleFrame.bottom;
      }
      int paddingHeight;

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // Example: with a view height of 1800, a keyboard of 800, a control group of 200 and a tip
        // strip of 70, the bottom padding becomes 730. getHeight returns the size from the last
        // layout, not from this pass.
        paddingHeight = getHeight() - imeHeight - controlGroupHeight - bottomPadding;
        inputContainer.setPaddingRelative(inputContainer.getPaddingLeft(), inputContainer.getPaddingTop(),
                inputContainer.getPaddingRight(), paddingHeight);
      } else {
        paddingHeight = getHeight() - imeHeight - controlGroupHeight - bottomPadding;
        inputContainer.setPadding(inputContainer.getPaddingLeft(), inputContainer.getPaddingTop(),
                inputContainer.getPaddingRight(), paddingHeight);
      }

      notifyImeStatus(imeShown);
    } else if (visibleFrame.bottom == fullScreenBottom && imeShown) {
      // 键盘回收
      imeShown = false;
      // The visible bottom is back at the full-screen value: restore the resting bottom padding
      // and report the keyboard as hidden.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        inputContainer.setPaddingRelative(inputContainer.getPaddingLeft(), inputContainer.getPaddingTop(),
                inputContainer.getPaddingRight(), bottomPadding);
      } else {
        inputContainer.setPadding(inputContainer.getPaddingLeft(), inputContainer.getPaddingTop(),
                inputContainer.getPaddingRight(), bottomPadding);
      }

      notifyImeStatus(imeShown);
    }

    // Padding is changed before the superclass measures, so the new bottom padding takes effect in
    // this same pass.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setControlView(View view) {
    controlGroup.setControlView(view);
  }

  /**
   * 设置提示文本
   */
  public void setHintText(String hint) {
    hintText.setText(hint);
  }

  /**
   * 设置键盘状态监听器
   */
  public void setIMEStatusChangeListener(ImeStatusListener listener) {
    this.imeListener = listener;
  }

  /**
   * 设置输入框文本
   */
  public void setInputText(String text) {
    // Stored before setText because the watcher runs during setText and must recognise this text
    // to move the cursor to its end.
    inputText = text;
    editText.setText(text);
  }

  public void setMaxTextLength(int length) {
    this.maxTextLength = length;
  }

  public void setMaxVolume(int maxVolume) {
    // Clamped to at least 1 so setVolume never divides by zero.
    if (maxVolume <= 1) {
      maxVolume = 1;
    }
    this.maxVolume = maxVolume;
  }

  public void setSelection(int index) {
    editText.setSelection(index);
  }

  public void setVolume(int voulume) {
    // The level is the volume times 5, divided by the maximum and capped at 5. Example: with
    // maxVolume 15, a volume of 7 gives 35 / 15 = 2 (volume_2), and 15 gives 75 / 15 = 5
    // (volume_5).
    this.volume = voulume * 5;

    int vLevel = volume / maxVolume;

    if (vLevel >= volumeIcons.length) {
      vLevel = volumeIcons.length - 1;
    }

    volumeIcon.setBackgroundResource(volumeIcons[vLevel]);
  }

  /**
   * Told by onMeasure when the soft keyboard opens (true) or closes (false).
   */
  public interface ImeStatusListener {
    void onImeStatusChanged(boolean visible);
  }
}
