/*
 * Runs the voice-control dialog. A button starts and stops listening through the VoiceController
 * singleton, and wave circles animate over the button while it listens. Each listener callback
 * becomes a numbered message for a VoiceHandler, which makes the view changes for recognized text,
 * answers and errors. Delayed runnables later reset the button or reveal IR tips, and both check
 * the shared speaking flag before acting. Listening starts when the view is created, and the
 * dialog registers as listener on resume, but only when AppConfig reports a Chinese language;
 * otherwise resume dismisses the dialog.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.ai.SpeechResult;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;

import java.util.ArrayList;
import java.util.List;

import miui.util.ImageUtils;

public final class VoiceControlDialog extends DialogFragment implements View.OnClickListener, VoiceController.VoiceListener {
   public static final String TAG = "VoiceControlActivity";
   public static final int MSG_SHOW_IR_TIPS = 2001;
   public static final int MSG_ASR_RESULT = 2002;
   public static final int MSG_ASR_PARTIAL_RESULT = 2003;
   public static final int MSG_SPEECH_ANSWER = 2004;
   public static final int MSG_SPEECH_ERROR = 2005;
   View voiceButton;
   FrameLayout animContainer;
   /**
    * Holds the two wave circles; stays null until the first startWaves call, so hideWaves,
    * animateFirstWave and scheduleWaveHide do nothing before then.
    */
   PulseCircleView[] waveViews;
   TextView successText;
   View successGroup;
   TextView failText;
   TextView resultText;
   ViewGroup irAnimContainer;
   View irPulseView;
   /**
    * True from startVoice until stopVoice, a final result or an error clears it; the delayed
    * reset, the IR tips and the long-press tip all check it first.
    */
   boolean speaking;
   /**
    * Created with the implicit Handler constructor, so it is bound to the looper of the thread
    * that constructs the dialog; every listener callback reaches the views through it.
    */
   Handler handler = new VoiceHandler(this);
   private RecyclerView tipsListView;
   private View tipsTitleView;
   View irControlTips;
   View voiceTipsView;
   private View helpButton;
   private View closeButton;
   /**
    * Built once on first use and then reused, so later tip displays only restart the same fade.
    */
   private LayoutAnimationController tipsLayoutAnimation;
   
   /**
    * Hides every earlier result, answer, error and tip view so a new session starts from an empty
    * screen.
    */
   private void startVoice() {
      VoiceController.getInstance().startListening();
      voiceButton.setSelected(true);
      resultText.setVisibility(View.INVISIBLE);
      successGroup.setVisibility(View.INVISIBLE);
      irControlTips.setVisibility(View.INVISIBLE);
      failText.setVisibility(View.INVISIBLE);
      // The waves start 200 ms later through message 2001; onTextError removes a pending 2001 so
      // an early error does not start them.
      handler.sendEmptyMessageDelayed(2001, 200L);
      speaking = true;
   }
   
   /**
    * Ends the speech through the controller and hides the waves at once; callers that also want
    * the button and IR pulse reset do that themselves.
    */
   private void stopVoice() {
      VoiceController.getInstance().finishSpeech();
      hideWaves();
      speaking = false;
   }
   
   final void hideWaves() {
      if (waveViews != null) {
         if (waveViews.length == 0) {
            return;
         }
         for (int i = 0; i < waveViews.length; i++) {
            waveViews[i].clearAnimation();
            waveViews[i].setVisibility(View.INVISIBLE);
         }
      }
   }
   
   /**
    * Shows the IR container and plays the scale-and-fade animation on the outlined pulse circle,
    * with the success text cleared.
    */
   void showSuccessView() {
      irAnimContainer.setVisibility(View.VISIBLE);
      irPulseView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.voice_ctrl_scale_fade_ir_anim));
      successGroup.setVisibility(View.VISIBLE);
      successText.setText("");
   }
   
   void stopIrPulse() {
      irPulseView.clearAnimation();
   }
   
   void startWaves() {
      // Any exception while building or animating the waves is swallowed, so the dialog simply
      // shows no waves.
      try {
         if (waveViews == null) {
            // The wave circles are laid over the voice button inside the animation container
            int[] location = new int[2];
            voiceButton.getLocationOnScreen(location);
            // Example: a button measured 200 px wide gives 200 x 200 circle views with radius 100,
            // so each circle just fills its view.
            int containerSize = voiceButton.getMeasuredWidth();
            int circleRadius = containerSize / 2;
            waveViews = new PulseCircleView[2];
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(containerSize, containerSize);
            // The button's on-screen position becomes the circles' margins inside animContainer,
            // placing them over the button when animContainer starts at the screen's origin.
            params.topMargin = location[1];
            params.leftMargin = location[0];
            for (int i = 0; i < waveViews.length; i++) {
               // Both circles share one LayoutParams object and start invisible until the loop
               // below shows them.
               PulseCircleView circleView = new PulseCircleView(getContext(), -16749059, circleRadius, true, 0);
               circleView.setVisibility(View.INVISIBLE);
               animContainer.addView(circleView, params);
               waveViews[i] = circleView;
            }
         }
         for (int i = 0; i < waveViews.length; i++) {
            waveViews[i].setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.voice_ctrl_input_anim);
            // Wave 0 starts at once and wave 1 after 300 ms, which staggers the two ripples.
            animation.setStartOffset(i * 300);
            waveViews[i].startAnimation(animation);
         }
      } catch (Exception e) {}
   }
   
   
   
   /**
    * Leaves only the first circle visible and plays the scale-and-fade animation on it; the rest
    * are set GONE.
    */
   void animateFirstWave() {
      if (waveViews != null) {
         if (waveViews.length == 0) {
            return;
         }
         for (int i = 0; i < waveViews.length; i++) {
            if (i == 0) {
               waveViews[i].setVisibility(View.VISIBLE);
               Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.voice_ctrl_scale_fade_anim);
               animation.setStartOffset(i * 300);
               waveViews[i].startAnimation(animation);
            } else {
               waveViews[i].setVisibility(View.GONE);
            }
         }
      }
   }
   
   final void scheduleWaveHide() {
      if (waveViews != null) {
         if (waveViews.length == 0) {
            return;
         }
         // After 2.5 s resetState runs, and it only resets the views if no new session has started
         // by then.
         handler.postDelayed(ResetStateRunnable.create(this), 2500L);
      }
   }
   
   @Override // com.xiaomi.mitv.phone.remotecontroller.voice.VoiceController.VoiceListener
   public final void onListeningStart() {}
   
   @Override // com.xiaomi.mitv.phone.remotecontroller.voice.VoiceController.VoiceListener
   public final void onSpeechResult(SpeechResult asrResult) {
      new StringBuilder("onAsrResult: ").append(asrResult.getAction()).append("\n").append(asrResult.getQuery())
            .append("\n").append(asrResult.getAnswerText()).append("\n").append(asrResult.getAnswer());
      // Passes only the recognized query on, as message 2002; the handler decides whether to show
      // it.
      Message msg = handler.obtainMessage(2002, asrResult.getQuery());
      handler.sendMessage(msg);
   }
   
   @Override // com.xiaomi.mitv.phone.remotecontroller.voice.VoiceController.VoiceListener
   public final void onPartialText(String query) {
      // Reports the text to the controller and then sends it as message 2004, which the handler
      // shows in the success group.
      VoiceController.getInstance().reportVoiceEvent(query);
      Message msg = handler.obtainMessage(2004, query);
      handler.sendMessage(msg);
   }
   
   @Override // com.xiaomi.mitv.phone.remotecontroller.voice.VoiceController.VoiceListener
   public final void onSpeechError(SpeechResult asrResult) {
      new StringBuilder("onAsrPartialResults: ").append(asrResult.getAction()).append("\n").append(asrResult.getQuery())
            .append("\n").append(asrResult.getAnswerText()).append("\n").append(asrResult.getAnswer());
      // Sends the query as message 2003, which the handler only uses to display the recognized
      // text.
      Message msg = handler.obtainMessage(2003, asrResult.getQuery());
      handler.sendMessage(msg);
   }
   
   @Override // com.xiaomi.mitv.phone.remotecontroller.voice.VoiceController.VoiceListener
   public final void onTextError(String errorMessage) {
      VoiceController.getInstance().reportVoiceEvent(errorMessage);
      Message msg = handler.obtainMessage(2005, errorMessage);
      handler.removeMessages(2001);
      handler.sendMessage(msg);
   }
   
   @Override // android.view.View.OnClickListener
   public final void onClick(View v) {
      // The voice button toggles by its selected state: selected means a session is running.
      if (v == voiceButton) {
         if (voiceButton.isSelected()) {
            stopVoice();
            irPulseView.clearAnimation();
            // The reset is delayed 2.5 s so the waves can finish; speaking is already false, so
            // the reset will go through unless the user starts again first.
            scheduleWaveHide();
            voiceButton.setSelected(false);
            successGroup.setVisibility(View.INVISIBLE);
            failText.setVisibility(View.INVISIBLE);
            irControlTips.setVisibility(View.INVISIBLE);
            resultText.setVisibility(View.INVISIBLE);
         } else {
            startVoice();
         }
      } else if (v == closeButton) {
         dismiss();
      } else if (v == helpButton) {
         // A fresh four-item help adapter replaces the example tips, and the tips title is hidden
         // for this list.
         tipsListView.setAdapter(new TipDetailAdapter());
         voiceTipsView.setVisibility(View.VISIBLE);
         tipsTitleView.setVisibility(View.GONE);
         successGroup.setVisibility(View.INVISIBLE);
         failText.setVisibility(View.INVISIBLE);
         resultText.setVisibility(View.INVISIBLE);
         irControlTips.setVisibility(View.INVISIBLE);
      }
   }
   
   @Override // android.support.v4.app.DialogFragment, android.support.v4.app.Fragment
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Applies the light app theme; speaking starts false so the first button tap begins a
      // session.
      setStyle(0, R.style.RCAppThemeLight);
      speaking = false;
   }
   
   @Override // android.support.v4.app.Fragment
   @Nullable
   public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.activity_voice_control, container);
      successGroup = rootView.findViewById(R.id.success_group);
      successGroup.setVisibility(View.INVISIBLE);
      successText = (TextView) rootView.findViewById(R.id.success_text);
      failText = (TextView) rootView.findViewById(R.id.fail_text);
      resultText = (TextView) rootView.findViewById(R.id.result_text);
      resultText.setVisibility(View.INVISIBLE);
      voiceButton = rootView.findViewById(R.id.btn_voice);
      voiceButton.setOnClickListener(this);
      // Long presses are handled apart from taps and always report the press as consumed.
      voiceButton.setOnLongClickListener(VoiceLongClickListener.create(this));
      closeButton = rootView.findViewById(R.id.btn_close);
      closeButton.setOnClickListener(this);
      helpButton = rootView.findViewById(R.id.btn_help);
      helpButton.setOnClickListener(this);
      animContainer = (FrameLayout) rootView.findViewById(R.id.anim_container);
      irControlTips = rootView.findViewById(R.id.ir_control_tips);
      voiceTipsView = rootView.findViewById(R.id.voice_tips_view);
      tipsTitleView = rootView.findViewById(R.id.tips_title_textview);
      tipsListView = (RecyclerView) rootView.findViewById(R.id.tips_list_view);
      // Starts with the plain list of example phrases from the voice_tips array.
      tipsListView.setAdapter(new TipAdapter(getResources().getStringArray(R.array.voice_tips)));
      tipsListView.setLayoutManager(new LinearLayoutManager(getContext()));
      irAnimContainer = (ViewGroup) rootView.findViewById(R.id.ir_anim);
      // One centered, full-size params object is shared by both IR circles, so they overlap
      // exactly.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      // A filled circle of radius 18 forms the static IR marker under the pulse.
      PulseCircleView wave = new PulseCircleView(getContext(), -115914, 18, true, 0);
      irAnimContainer.addView(wave, params);
      // An outlined circle of radius 19 with a 2 px stroke is the view that showSuccessView
      // animates.
      irPulseView = new PulseCircleView(getContext(), -115914, 19, false, 2);
      irAnimContainer.addView(irPulseView, params);
      // Use a blurred snapshot of the activity window as the dialog background
      Window window = getActivity().getWindow();
      View dv = window.getDecorView();
      // Dropping any old cache first makes buildDrawingCache capture the current screen rather
      // than a stale image.
      dv.destroyDrawingCache();
      dv.setDrawingCacheEnabled(true);
      dv.buildDrawingCache();
      Bitmap bitmap = dv.getDrawingCache();
      // getDrawingCache can return null, in which case the container keeps its layout background.
      if (bitmap != null) {
         try {
            Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // Blurs into a new ARGB_8888 bitmap of the same size; a failure is swallowed and the
            // background is left unset.
            ImageUtils.fastBlur(bitmap, outputBitmap, 50);
            BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), outputBitmap);
            animContainer.setBackground(backgroundDrawable);
         } catch (Exception e) {}
      }
      // The blurred copy is a separate bitmap, so the decor view's cache can be released right
      // away.
      dv.destroyDrawingCache();
      return rootView;
   }
   
   @Override // android.support.v4.app.Fragment
   public final void onPause() {
      super.onPause();
      // Removes the listener that onResume registered, so no results reach this dialog until it
      // resumes again.
      VoiceController.getInstance().listener = null;
      stopVoice();
      voiceButton.setSelected(false);
   }
   
   @Override // android.support.v4.app.Fragment
   public final void onResume() {
      super.onResume();
      // A non-Chinese language closes the dialog on every resume, so it is only usable in Chinese.
      if (!AppConfig.isChineseLanguage()) {
         dismiss();
      } else {
         VoiceController.getInstance().listener = this;
      }
   }
   
   @Override // android.support.v4.app.Fragment
   public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Same language check as onResume; when it fails nothing is shown or started here, and
      // onResume then dismisses.
      if (AppConfig.isChineseLanguage()) {
         // Builds the shared fade once: items go from transparent to opaque over 800 ms and stay
         // opaque because of fillAfter.
         if (tipsLayoutAnimation == null) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setFillAfter(true);
            animation.setDuration(800L);
            tipsLayoutAnimation = new LayoutAnimationController(animation);
            tipsListView.setLayoutAnimation(tipsLayoutAnimation);
         }
         voiceTipsView.setVisibility(View.VISIBLE);
         tipsListView.startLayoutAnimation();
         tipsTitleView.setVisibility(View.VISIBLE);
         successGroup.setVisibility(View.INVISIBLE);
         failText.setVisibility(View.INVISIBLE);
         resultText.setVisibility(View.INVISIBLE);
         irControlTips.setVisibility(View.INVISIBLE);
         // Listening starts as soon as the view exists, with the example tips shown under the
         // button.
         startVoice();
      }
   }
   
   /**
    * Shows the example tips with their fade and title and hides every result view; it does not
    * start listening.
    */
   private void showTips() {
      if (tipsLayoutAnimation == null) {
         AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
         animation.setFillAfter(true);
         animation.setDuration(800L);
         tipsLayoutAnimation = new LayoutAnimationController(animation);
         tipsListView.setLayoutAnimation(tipsLayoutAnimation);
      }
      voiceTipsView.setVisibility(View.VISIBLE);
      tipsListView.startLayoutAnimation();
      tipsTitleView.setVisibility(View.VISIBLE);
      successGroup.setVisibility(View.INVISIBLE);
      failText.setVisibility(View.INVISIBLE);
      resultText.setVisibility(View.INVISIBLE);
      irControlTips.setVisibility(View.INVISIBLE);
   }
   
   /**
    * Hides the tips list only if it is showing, so results and errors can call it at any time.
    */
   void hideTips() {
      if (voiceTipsView.getVisibility() == View.VISIBLE) {
         voiceTipsView.setVisibility(View.GONE);
      }
   }
   
   /**
    * Swaps in the help adapter and hides the title and result views, with no fade animation.
    */
   private void showHelpTips() {
      tipsListView.setAdapter(new TipDetailAdapter());
      voiceTipsView.setVisibility(View.VISIBLE);
      tipsTitleView.setVisibility(View.GONE);
      successGroup.setVisibility(View.INVISIBLE);
      failText.setVisibility(View.INVISIBLE);
      resultText.setVisibility(View.INVISIBLE);
      irControlTips.setVisibility(View.INVISIBLE);
   }
   
   /**
    * Runs from the delayed ResetStateRunnable; if a new session has set speaking again, the
    * button, waves and pulse are left alone.
    */
   final void resetState() {
      new StringBuilder("mIsSpeaking = ").append(speaking);
      if (!speaking) {
         voiceButton.setSelected(false);
         hideWaves();
         irPulseView.clearAnimation();
      }
   }
   
   final boolean showLongPressTip() {
      // The toast and a 50 ms vibration only happen while idle; during a session the long press
      // does nothing but is still consumed.
      if (!speaking) {
         Toast toast = Toast.makeText(getContext(), R.string.voice_tips_long_pressed, Toast.LENGTH_SHORT);
         // Shown near the bottom, raised 500 px, so it sits above the voice button area.
         toast.setGravity(Gravity.BOTTOM, 0, 500);
         toast.show();
         ((Vibrator) getContext().getSystemService("vibrator")).vibrate(50L);
      }
      // Returning true consumes the long press, so Android does not also deliver it as a click
      // that would toggle listening.
      return true;
   }
   
   @Override // android.support.v4.app.DialogFragment
   public final void show(FragmentManager manager, String tag) {
      try {
         // An IllegalStateException, for example from showing after the activity has saved its
         // state, is ignored and the dialog is not shown.
         super.show(manager, tag);
      } catch (IllegalStateException e) {}
   }
   
   /**
    * Draws one circle of the given color and radius at the view's center, either filled or as an
    * outline of strokeWidth px.
    */
   private final class PulseCircleView extends View {
      private int color;
      private int radius;
      private boolean filled;
      private int strokeWidth;
      
      @Override // android.view.View
      protected final void onDraw(Canvas canvas) {
         super.onDraw(canvas);
         // Centering on the measured size keeps the circle in the middle however the parent sizes
         // the view.
         int centerX = getMeasuredWidth() / 2;
         int centerY = getMeasuredHeight() / 2;
         Paint paint = new Paint();
         paint.setAntiAlias(true);
         paint.setColor(this.color);
         // Outline mode sets the stroke style; otherwise the Paint's default fill style is used.
         if (!this.filled) {
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
         }
         canvas.drawCircle(centerX, centerY, radius, paint);
      }
      
      public PulseCircleView(Context context, int color, int radius, boolean filled, int strokeWidth) {
         super(context);
         this.color = color;
         this.radius = radius;
         this.filled = filled;
         this.strokeWidth = strokeWidth;
      }
   }
   
   /**
    * Pairs an icon resource with a string-array resource holding that device's help lines.
    */
   private final class TipDetailItem {
      int iconRes;
      int textArrayRes;
      
      TipDetailItem(int iconResId, int textArrayResId) {
         iconRes = iconResId;
         textArrayRes = textArrayResId;
      }
   }
   
   /**
    * Lists four fixed device sections in the order added here: set-top box, air conditioner, TV
    * and fan.
    */
   private final class TipDetailAdapter extends RecyclerView.Adapter<TipDetailAdapter.TipDetailViewHolder> {
      private List<TipDetailItem> items = new ArrayList<>();
      
      public TipDetailAdapter() {
         items.add(new TipDetailItem(R.drawable.ic_voice_help_settopbox, R.array.voice_stb_help));
         items.add(new TipDetailItem(R.drawable.ic_voice_help_aircondition, R.array.voice_ac_help));
         items.add(new TipDetailItem(R.drawable.ic_voice_help_tv, R.array.voice_tv_help));
         items.add(new TipDetailItem(R.drawable.ic_voice_help_fan, R.array.voice_fan_help));
      }
      
      @Override // android.support.v7.widget.RecyclerView.Adapter
      public final void onBindViewHolder(TipDetailViewHolder holder, int position) {
         TipDetailItem item = items.get(position);
         holder.icon.setImageResource(item.iconRes);
         // Example: lines "a" and "b" are built into "a\nb\n", and trim removes the trailing
         // newline to give "a\nb".
         String[] tips = VoiceControlDialog.this.getContext().getResources().getStringArray(item.textArrayRes);
         StringBuilder builder = new StringBuilder();
         for (String tip : tips) {
            builder.append(tip).append("\n");
         }
         holder.text.setText(builder.toString().trim());
      }
      
      @Override // android.support.v7.widget.RecyclerView.Adapter
      public final int getItemCount() {
         return items.size();
      }
      
      @Override // android.support.v7.widget.RecyclerView.Adapter
      public final TipDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_ctrl_tip_detail_item_view, parent, false);
         return new TipDetailViewHolder(view);
      }
      
      final class TipDetailViewHolder extends RecyclerView.ViewHolder {
         private ImageView icon;
         private TextView text;
         
         public TipDetailViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_icon);
            text = (TextView) view.findViewById(R.id.item_text);
         }
      }
   }
   
    
   /**
    * Shows one example phrase per row from the given array; the row count is the array length.
    */
   private final class TipAdapter extends RecyclerView.Adapter<TipAdapter.TipViewHolder> {
      String[] tips;
      
      public TipAdapter(String[] tips) {
         this.tips = tips;
      }
      
      @Override // android.support.v7.widget.RecyclerView.Adapter
      public final void onBindViewHolder(TipViewHolder holder, int position) {
         holder.tipText.setText(tips[position]);
      }
      
      @Override // android.support.v7.widget.RecyclerView.Adapter
      public final int getItemCount() {
         return tips.length;
      }
      
      @Override // android.support.v7.widget.RecyclerView.Adapter
      public final TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // The row view is inflated without a parent, so RecyclerView supplies its layout params
         // when it adds the row.
         View view = View.inflate(parent.getContext(), R.layout.voice_ctrl_tip_item_view, null);
         return new TipViewHolder(view);
      }
      
      final class TipViewHolder extends RecyclerView.ViewHolder {
         TextView tipText;
         
         public TipViewHolder(View itemView) {
            super(itemView);
            tipText = (TextView) itemView.findViewById(R.id.text_view_tip);
         }
      }
   }
}
