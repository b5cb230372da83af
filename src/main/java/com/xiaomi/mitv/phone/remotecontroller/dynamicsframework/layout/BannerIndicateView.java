/*
 * Draws a row of page-indicator dots for a banner, one bitmap per page, with the current page
 * drawn using a second bitmap. The dot images, spacing, banner width and vertical offset are
 * static and are loaded from resources by the first instance constructed, so every later instance
 * shares them. Callers set the page count and the current index, and each setter triggers a
 * redraw.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;

public class BannerIndicateView extends View {
    

    /**
     * Shared by all instances and decoded once; the selected dot uses selectedBitmap instead.
     */
    private static Bitmap normalBitmap;
    private static Bitmap selectedBitmap;
    private static int itemSpacing = -1;
    private static int bitmapWidth = -1;

    private static int mediaBannerWidth = -1;
    private static int indicatorY = 0;

    private int indicateCount;
    int curIndex = 0;

    private Context context;

    public BannerIndicateView(Context context) {
    	this(context, null, 0);
    }

    public BannerIndicateView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }

    public BannerIndicateView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	this.context = context;

    	// itemSpacing still at -1 means no instance has loaded the shared values yet, so later
    	// constructions skip the resource reads and reuse the first context's values.
    	if (itemSpacing == -1) {
    		itemSpacing = this.getResources().getDimensionPixelSize(R.dimen.banner_indicate_view_intervalH);
    		normalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.banner_indicate_normal);
            selectedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.banner_indicate_selected);
            normalBitmap.setDensity(this.getResources().getDisplayMetrics().densityDpi);
            bitmapWidth = normalBitmap.getWidth();
            mediaBannerWidth = getResources().getDimensionPixelSize(R.dimen.media_banner_width);
            // 90 is the shown height of the media banner
            indicatorY = 90 - getResources().getDimensionPixelSize(R.dimen.banner_indicate_view_bottom_margin) - bitmapWidth;
    	}
    }

    
    

    @Override
    protected void onDraw(Canvas canvas) {
        // A single page, or none, shows no dots.
        if (indicateCount > 1) {
            for (int i = 0; i < indicateCount; i++){
                // Dots are centred on half the banner width. For example, with banner width 720,
                // spacing 10, dot width 20 and count 3, count/2 is 1, giving x values of 330, 360
                // and 390. Integer division shifts even counts: with count 4 the x values run from
                // 300 to 390.
                int x = mediaBannerWidth/ 2 - (indicateCount / 2 - i) * (itemSpacing + bitmapWidth);
                if (i == curIndex){
                    canvas.drawBitmap(selectedBitmap, x, indicatorY, null);
                } else {
                    canvas.drawBitmap(normalBitmap, x, indicatorY, null);
                }
            }
        }
    }

    /**
     * Any int is accepted; an index outside 0..count-1 leaves every dot unselected.
     */
    public void setCurIndex(int index) {
        this.curIndex = index;
        invalidate();
    }

    public void setIndicateCount(int count) {
        this.indicateCount = count;
        // totalWidth is computed only on the first call, so later count changes do not update it.
        if (totalWidth == -1) {
            totalWidth = bitmapWidth * indicateCount + itemSpacing * (indicateCount + 1);
        }
        invalidate();
    }

    private int totalWidth = -1;
}
