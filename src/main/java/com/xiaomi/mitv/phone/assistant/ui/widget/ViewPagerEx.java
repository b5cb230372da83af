/*
 * Ad banner carousel: a ViewPager of AdBannerView pages with one dot indicator per banner and an
 * optional timed advance. setBanners creates all banner views at once, has the listener bind
 * content into each, and the adapter serves those same objects by position. A click is reported
 * with the view's index in that list. reset() removes the dots, stops the advance and installs a
 * zero-page adapter. The advance uses one Handler: setAutoMove posts a task, each task posts its
 * successor, and a touch press or release cancels or reschedules it.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdBannerView;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerEx extends FrameLayout {

    private final static String TAG = "ViewPagerEx";
    private Context context;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private List<View> indicators;
    private Handler handler;

    private boolean autoMoveEnabled = false;
    private ViewPagerExAutoMoveTask autoMoveTask;
    private int autoMoveDelay;

    /**
     * Stored by setBanners and returned by getListener.
     */
    private ViewPagerExListener listener;

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        handler = new Handler();
        indicators = new ArrayList<View>();
        viewPager = new ViewPager(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, layoutParams);

    }

    public ViewPagerEx(Context context) {
        super(context);
        this.context = context;
        handler = new Handler();
        indicators = new ArrayList<View>();
        viewPager = new ViewPager(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, layoutParams);

    }

    /**
     * A zero-page adapter, as after reset(), posts nothing. A missing adapter counts as 1 page,
     * which makes the target (current + 1) % 1 = 0.
     */
    private void scheduleAutoMove() {
        stopAutoMove();
        PagerAdapter pagerAdapter = viewPager.getAdapter();
        int count = pagerAdapter == null ? 1 : pagerAdapter.getCount();
        if (count == 0)
            return;
        autoMoveTask = new ViewPagerExAutoMoveTask((viewPager.getCurrentItem() + 1) % count);
        handler.postDelayed(autoMoveTask, autoMoveDelay);
    }

    private void stopAutoMove() {
        handler.removeCallbacks(autoMoveTask);
    }

    private void hideIndicators() {
        indicatorLayout.setVisibility(View.INVISIBLE);
    }

    private void showIndicators() {
        indicatorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the listener stored by the last setBanners call, or null before any call.
     */
    private static ViewPagerExListener getListener(ViewPagerEx ex) {
        return ex.listener;
    }

    /**
     * Removes the dot row and stops the advance. The zero-page adapter makes the pager drop its
     * current banner views.
     */
    public final void reset() {
        if (indicatorLayout != null) {
            removeView(indicatorLayout);
        }
        indicators.clear();
        stopAutoMove();
        autoMoveEnabled = false;
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return 0;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        });
    }

    /**
     * barnnerListener must be non-null when count > 0, because onBindBanner is called on it
     * directly. style must be non-null.
     */
    public final void setBanners(final int count, final ViewPagerExIndicatorStyle style, final ViewPagerExListener barnnerListener) {

        this.listener = barnnerListener;

        final List<View> temp = new ArrayList<View>();
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (barnnerListener != null) {
                    // Position in the same list that indexes pages and onBindBanner calls, so the
                    // reported index equals the page index.
                    int index = temp.indexOf(v);
                    barnnerListener.onBannerClick(index);
                }
            }
        };


        // Every banner view is created and bound once here; the pager adds and removes these same
        // instances as pages come and go.
        for (int i = 0; i < count; i++) {
            AdBannerView view = new AdBannerView(context);
            view.setOnClickListener(onClickListener);
            view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            barnnerListener.onBindBanner(i, view);
            temp.add(view);
        }
        // set indicator layout
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        List<View> indicatorsTemp = new ArrayList<View>(count);
        // Unlike a multi-banner grid, there is one dot per banner, because each page holds a
        // single banner.
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(context);
            indicatorsTemp.add(view);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageResource(style.selectorRes);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = i == 0 ? 0 : style.spacing;
            linearLayout.addView(view, layoutParams);
            if (i == 0) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
        }

        FrameLayout.LayoutParams layoutParamss = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParamss.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParamss.bottomMargin = style.bottomMargin;

        // clear old data
        removeView(indicatorLayout);
        indicators.clear();

        stopAutoMove();
        autoMoveEnabled = false;

        // attach new data
        indicators = indicatorsTemp;
        indicatorLayout = linearLayout;

        addView(indicatorLayout, layoutParamss);

        // attach the pager adapter
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed at call time; temp always holds exactly this many views.
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // The container is the ViewPager. The view leaves the pager but stays in temp, so it
            // can be added again later with its bound content.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(temp.get(position));
            }

            @Override
            public Object instantiateItem(View convertView, int position) {
                ((ViewPager) convertView).addView(temp.get(position), 0);
                // The view itself is the page key, which matches the identity check in
                // isViewFromObject.
                return temp.get(position);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int lastPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position != lastPosition) {
                    lastPosition = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Reads the indicators field when the event fires, so it always uses the dots from
                // the latest setBanners.
                int size = indicators.size();
                for (int i = 0; i < size; i++) {
                    indicators.get(i).setEnabled(position == i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                stopAutoMove();
                break;
            case MotionEvent.ACTION_UP:
                scheduleAutoMove();
                break;

        }
        super.onTouchEvent(ev);
        return false;
    }

    /**
     * Enabling uses a fixed 4000 ms interval, moves to the first banner and schedules the move to
     * the second.
     */
    public final void setAutoMove(boolean enabled) {
        autoMoveEnabled = enabled;
        if (autoMoveEnabled) {
            stopAutoMove();
            autoMoveDelay = 4 * 1000;
            viewPager.setCurrentItem(0);
            scheduleAutoMove();
        } else {
            stopAutoMove();
        }
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * Moves only if its target is still the page after the current one. Otherwise it re-aims at
     * the new next page without moving. Example with 4 banners: a task for 2 running on page 3
     * posts a task for 0.
     */
    private final class ViewPagerExAutoMoveTask implements Runnable {
        private int position;

        public ViewPagerExAutoMoveTask(int position) {
            this.position = position;
        }

        @Override
        public final void run() {
            PagerAdapter pagerAdapter = viewPager.getAdapter();
            int count = pagerAdapter == null ? 1 : pagerAdapter.getCount();
            // With zero or one banner the chain ends and nothing is posted.
            if (1 < count) {
                if ((viewPager.getCurrentItem() + 1) % count == position) {
                    viewPager.setCurrentItem(position);
                    autoMoveTask = new ViewPagerExAutoMoveTask((position + 1) % count);
                    handler.postDelayed(autoMoveTask, autoMoveDelay);
                } else {
                    autoMoveTask = new ViewPagerExAutoMoveTask((viewPager.getCurrentItem() + 1) % count);
                    handler.postDelayed(autoMoveTask, autoMoveDelay);
                }
            }
        }
    }


    /**
     * onBindBanner is called once per index during setBanners, and onBannerClick receives the
     * clicked banner's page index.
     */
    public static interface ViewPagerExListener {
        void onBindBanner(int index, View bannerView);

        void onBannerClick(int index);

        void onReset();
    }

    /**
     * Dot styling read by setBanners; spacing and bottomMargin are pixel margins.
     */
    public static final class ViewPagerExIndicatorStyle {
        final int selectorRes;
        final int spacing;
        final int bottomMargin;

        public ViewPagerExIndicatorStyle(int spacing, int bottomMargin) {

            this.selectorRes = R.drawable.splash_screen_point_selector;
            this.spacing = spacing;
            this.bottomMargin = bottomMargin;
        }
    }

}
