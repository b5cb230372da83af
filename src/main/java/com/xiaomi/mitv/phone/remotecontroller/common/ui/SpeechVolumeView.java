/*
 * Draws a four-bar level meter: a translucent rounded square holding four stacked, horizontally
 * centered bars that fill from the bottom as the volume rises. setVolume turns the level into a
 * filled height across all bars and redraws. onDraw fills whole bars, then fills part of the next
 * bar up from its bottom edge. setMaxVolume should come before setVolume, because it neither
 * recomputes that height nor redraws.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;

public class SpeechVolumeView
  extends View
{
  private float width1;
  private float width2;
  private float width3;
  private float width4;
  private float barHeight;
  private float borderWidth;
  private float cornerRadius;
  private Paint backgroundPaint;
  private Paint idlePaint;
  private Paint activePaint;
  private RectF bar1Rect;
  private RectF bar2Rect;
  private RectF bar3Rect;
  private RectF bar4Rect;
  private RectF[] barRects;
  private RectF backgroundRect;
  private int volume = 0;
  private float volumeToPixel = 0;
  private int maxVolume = 1;
  
  public SpeechVolumeView(Context context)
  {
    super(context);
    init();
  }
  
  public SpeechVolumeView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }
  
  public SpeechVolumeView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();
  }
  
  private void init()
  {
    width1 = getResources().getDimension(R.dimen.speech_volum_1);
    width2 = getResources().getDimension(R.dimen.speech_volum_2);
    width3 = getResources().getDimension(R.dimen.speech_volum_3);
    width4 = getResources().getDimension(R.dimen.speech_volum_4);
    barHeight = getResources().getDimension(R.dimen.speech_volum_height);
    borderWidth = getResources().getDimension(R.dimen.speech_volum_border);
    cornerRadius = getResources().getDimension(R.dimen.speech_volum_radius);
    
    backgroundPaint = new Paint();
    backgroundPaint.setColor(Color.parseColor("#000000"));
    backgroundPaint.setAlpha(76);
    backgroundRect = new RectF(0, 0, borderWidth, borderWidth);
    
    // The left values are used as top edges. Four bars plus three gaps of a third of a bar make
    // five bar heights, centered in the square. With borderWidth 100 and barHeight 12 the gap is 4
    // and the tops are 20, 36, 52 and 68, so bar4 is on top and bar1 sits at the bottom, ending at
    // 80.
    float offset = barHeight/3;
    float left4 = (borderWidth - barHeight*5)/2;
    float left3 = left4+barHeight+offset;
    float left2 = left3+barHeight+offset;
    float left1 = left2+barHeight+offset;
    
    bar1Rect = new RectF((borderWidth - width1)/2, left1, (borderWidth + width1)/2, left1+barHeight);
    bar2Rect = new RectF((borderWidth - width2)/2, left2, (borderWidth + width2)/2, left2+barHeight);
    bar3Rect = new RectF((borderWidth - width3)/2, left3, (borderWidth + width3)/2, left3+barHeight);
    bar4Rect = new RectF((borderWidth - width4)/2, left4, (borderWidth + width4)/2, left4+barHeight);
    
    // Index 0 is the bottom bar, so filling by rising index fills upward.
    barRects = new RectF[4];
    barRects[0] = bar1Rect;
    barRects[1] = bar2Rect;
    barRects[2] = bar3Rect;
    barRects[3] = bar4Rect;
    for(int i=0; i<4; i++) {
        new StringBuilder().append("i :").append(i).append(",left :").append(barRects[i].left).append(",right :").append(barRects[i].right)
            .append(",top :").append(barRects[i].top).append(",bottom :").append(barRects[i].bottom);
    }
    
    idlePaint = new Paint();
    idlePaint.setColor(Color.parseColor("#555555"));
    idlePaint.setAlpha(255);
    
    activePaint = new Paint();
    activePaint.setColor(Color.parseColor("#1155ee"));
    activePaint.setAlpha(255);
    
    
  }
  
  protected void onDraw(Canvas canvas)
  {
    canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
    
    for(int i=0; i<barRects.length; i++)
        canvas.drawRect(barRects[i], idlePaint);
    
    float remain = volumeToPixel;
    new StringBuilder().append("volumetopix :").append(volumeToPixel).append(",volume :").append(volume);
    int i=0;
    // Integer division gives the count of full bars, and the rest of volumeToPixel becomes a
    // partial fill. With maxVolume 10, volume 6 and barHeight 12, 24 / 10 gives 2 full bars, and
    // 28.8 - 24 leaves 4.8 px of the third bar. The count must stay at most 4 and maxVolume must
    // not be zero.
    for(i=0; i<volume*4/maxVolume; i++) {
        canvas.drawRect(barRects[i], activePaint);
        remain-=barHeight;
    }
    new StringBuilder().append("remain :").append(remain).append(",index :").append(i);
    if(remain>0&&i<4) {
        canvas.drawRect(barRects[i].left, barRects[i].bottom-remain, barRects[i].right, barRects[i].bottom, activePaint);
    }
    
    super.onDraw(canvas);
  }
  
  public void setMaxVolume(int maxVolume) {
      this.maxVolume = maxVolume;
  }
  
  public void setVolume(int volume) {
      this.volume = volume;
      // Total filled height over the four bars. The float barHeight keeps the division fractional,
      // unlike the full-bar count in onDraw.
      volumeToPixel = this.volume * 4 * barHeight/maxVolume;
      invalidate();
  }
}
