/*
 * Shows topic banners in a ViewPager, four per page in a 2x2 grid, with a row of dot indicators
 * along the bottom and an optional timed advance between pages. setBanners builds the indicator
 * row and the adapter from the same array, so there are ceil(banners.length / 4) pages and the
 * same number of dots. The page-change listener enables only the dot whose index matches the
 * selected page. The timed advance runs on one Handler: setAutoMove jumps to page 0 and posts an
 * AutoMoveTask, each task posts its successor, and a touch press or release stops or reschedules
 * it. Tapping a banner's image or title opens ScreenShotShowActivity with that banner's title as
 * the "topic" extra.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.activity.ScreenShotShowActivity;
import com.xiaomi.mitv.phone.assistant.request.model.TopicBanner;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame holding the full-size ViewPager, with the indicator row that setBanners adds drawn on top
 * of it.
 */
public class TopicsPager extends FrameLayout {
    /**
     * Banners per page and the divisor for the page and dot counts; the grid placement in
     * instantiateItem only tells apart slots 0 to 3.
     */
    private static final int ITEMS_PER_PAGE = 4;
    private final static String TAG = "ViewPagerEx";
    public boolean autoMoveEnabled = false;
    public Context context;
    public ViewPager viewPager;
    public LinearLayout indicatorLayout;
    /**
     * One dot per page, with list index equal to page index; setBanners replaces the whole list.
     */
    public List<View> indicators;
    /**
     * Created in the constructor, so it posts to the constructing thread's Looper, which is where
     * the auto-move tasks run.
     */
    private Handler handler;
    /**
     * The most recently posted task; stopAutoMove cancels only this one, so every reschedule must
     * store its new task here.
     */
    private AutoMoveTask autoMoveTask;
    /**
     * Milliseconds between automatic advances; zero until setAutoMove(true) sets it to 4000.
     */
    private int autoMoveDelay;


    /**
     * Inflation constructor; only the pager is added here, and the indicator row comes later from
     * setBanners.
     */
    public TopicsPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        handler = new Handler();
        indicators = new ArrayList<View>();
        viewPager = new ViewPager(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(viewPager, layoutParams);

    }

    public TopicsPager(Context context) {
        super(context);
        this.context = context;
        handler = new Handler();
        indicators = new ArrayList<View>();
        viewPager = new ViewPager(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(viewPager, layoutParams);

    }


    /**
     * Replaces all content; banners and each of its elements must be non-null. Any running
     * auto-advance is stopped and stays off until setAutoMove(true) is called again. An empty
     * array gives no pages and no dots.
     */
    public void setBanners(final TopicBanner[] banners, IndicatorStyle stylee) {

        final IndicatorStyle style = stylee;

        // set indicator layout, one indicator per page of four banners
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        List<View> indicatorsTemp = new ArrayList<View>(banners.length);
        // Ceiling division: 9 banners give (9 + 3) / 4 = 3 dots, 8 give 2, and 0 give none.
        for (int i = 0; i < (banners.length + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE; i++) {
            ImageView view = new ImageView(context);
            indicatorsTemp.add(view);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageResource(style.selectorRes);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = i == 0 ? 0 : style.spacing;
            linearLayout.addView(view, layoutParams);
            // Only the enabled flag marks the current page; the first dot starts enabled to match
            // page 0.
            if (i == 0) {
                view.setEnabled(true);
            } else {
                view.setEnabled(false);
            }
        }

        LayoutParams layoutParamss = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dot row is centred at the bottom edge and raised by the style's bottomMargin.
        layoutParamss.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParamss.bottomMargin = style.bottomMargin;

        // clear old data
        removeView(indicatorLayout);
        indicators.clear();

        // Cancels any pending advance before the adapter is swapped, so that no old task moves the
        // new pages.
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
                // Same ceiling division as the dot count, so every page has exactly one dot.
                return (banners.length + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE;
            }

            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view == object;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // Builds a fresh page each time the pager asks for one; nothing is reused, so poster
            // loads are requested again whenever a page is recreated.
            public Object instantiateItem(ViewGroup container, int position) {

                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                // Zero-size invisible anchor at the centre of the page; the four cells are placed
                // around it with ABOVE, BELOW, LEFT_OF and RIGHT_OF rules.
                View centerView = new View(getContext());
                centerView.setId(R.id.topic_center_view);
                centerView.setVisibility(INVISIBLE);
                RelativeLayout.LayoutParams centerViewParams = new RelativeLayout.LayoutParams(0, 0);
                centerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                relativeLayout.addView(centerView, centerViewParams);

                // up to four banners per page, laid out in a 2x2 grid around the center view
                int start = position * ITEMS_PER_PAGE;
                // Example with 9 banners on page 2: start = 8 and end = min(12, 9) = 9, so the
                // page holds one banner in slot k = 0.
                int end = start + ITEMS_PER_PAGE > banners.length ? banners.length : start + ITEMS_PER_PAGE;
                for (int i = start, k = 0; i < end; i++, k++) {
                    // The absolute banner index is captured so the click listener reads the right
                    // element later.
                    final int pos = i;
                    RelativeLayout item = new RelativeLayout(getContext());
                    item.setBackgroundColor(Color.DKGRAY);
                    ImageView image = new ImageView(context);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ViewGroup.LayoutParams imagLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    image.setLayoutParams(imagLayoutParams);
                    image.setColorFilter(0xaa444444);
                    // If the load throws, the error is printed and the cell still shows its title
                    // on the dark gray background.
                    try {
                        ImageLoader.request(context).load(banners[i].poster()).into(image);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    item.addView(image, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    TextView textView = new TextView(getContext());
                    textView.setTextSize(18f);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.WHITE);
                    textView.setText(banners[i].title());
                    item.addView(textView, titleParams);

                    RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.margin_516), LayoutParams.WRAP_CONTENT);
                    // Slot mapping: k = 0 is top-left, 1 is top-right, 2 is bottom-right and 3 is
                    // bottom-left. The 1 px margins leave a 2 px gap between cells.
                    if (k == 0 || k == 3) {
                        itemParams.addRule(RelativeLayout.LEFT_OF, R.id.topic_center_view);
                        itemParams.rightMargin = 1;
                    } else {
                        itemParams.addRule(RelativeLayout.RIGHT_OF, R.id.topic_center_view);
                        itemParams.leftMargin = 1;
                    }

                    if (k < 2) {
                        itemParams.addRule(RelativeLayout.ABOVE, R.id.topic_center_view);
                        itemParams.bottomMargin = 1;
                    } else {
                        itemParams.addRule(RelativeLayout.BELOW, R.id.topic_center_view);
                        itemParams.topMargin = 1;
                    }
                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopicBanner banner = banners[pos];
                            Intent intent = new Intent(getContext(), ScreenShotShowActivity.class);
                            String title = banner.title();
                            // A title such as "#news#" becomes "news"; replaceAll removes every
                            // '#', including inner ones, so "#a#b#" becomes "ab". The title must
                            // be non-null.
                            if (title.startsWith("#") && title.endsWith("#")) {
                                title = title.replaceAll("#", "");
                            }
                            intent.putExtra("topic", title);
                            getContext().startActivity(intent);
                        }
                    };
                    // Both views get the listener; the title is added after the image and fills
                    // the cell, so it lies on top of it.
                    textView.setOnClickListener(onClickListener);
                    image.setOnClickListener(onClickListener);
                    relativeLayout.addView(item, itemParams);

                }
                // The container is the ViewPager; the page returned below is also the key checked
                // by isViewFromObject.
                container.addView(relativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return relativeLayout;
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
                // Reads the indicators field when the event fires, so after a later setBanners it
                // uses the new dots.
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
     * Cancels first, so at most one advance task is pending on the handler.
     */
    private void scheduleAutoMove() {
        stopAutoMove();
        PagerAdapter adapter = viewPager.getAdapter();
        int itemCount = adapter == null || adapter.getCount() == 0 ? 1 : adapter.getCount();
        // The next page wraps around: with 3 pages, page 2 goes to 0. Without an adapter or pages
        // the count is taken as 1, which makes the target 0.
        int position = (viewPager.getCurrentItem() + 1) % itemCount;
        autoMoveTask = new AutoMoveTask(position);
        handler.postDelayed(autoMoveTask, autoMoveDelay);
    }

    public final void stopAutoMove() {
        handler.removeCallbacks(autoMoveTask);
    }

    /**
     * Requires setBanners to have run, because indicatorLayout is null until then.
     */
    private void hideIndicators() {
        indicatorLayout.setVisibility(View.INVISIBLE);
    }

    private void showIndicators() {
        indicatorLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Enabling uses a fixed 4000 ms interval, moves to page 0 and schedules a move to page 1. With
     * only one page the first task runs but posts no successor.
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

    /**
     * Before moving, the task checks that its target is still the page after the current one.
     * Example with 3 pages: a task for page 1 running on page 0 moves to 1 and posts a task for 2.
     * If the user had swiped to page 2, then (2 + 1) % 3 = 0 ≠ 1, so it posts a task for page 0
     * without moving.
     */
    private final class AutoMoveTask implements Runnable {
        private int position;

        public AutoMoveTask(int position) {
            this.position = position;
        }

        @Override
        public final void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            int itemCount = adapter == null ? 1 : adapter.getCount();
            // With zero or one page the chain ends here and nothing more is posted.
            if (1 < itemCount) {
                if ((viewPager.getCurrentItem() + 1) % itemCount == position) {
                    viewPager.setCurrentItem(position);
                    autoMoveTask = new AutoMoveTask((position + 1) % itemCount);
                    handler.postDelayed(autoMoveTask, autoMoveDelay);
                } else {
                    autoMoveTask = new AutoMoveTask((viewPager.getCurrentItem() + 1) % itemCount);
                    handler.postDelayed(autoMoveTask, autoMoveDelay);
                }
            }
        }
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int index) {
        viewPager.setCurrentItem(index);
    }

    public static interface PageListener {
        void onPagesCleared();

        void onPageHidden();

        void onPageShown();
    }

    /**
     * Dot styling; spacing and bottomMargin are used directly as layout margins, so they are in
     * pixels.
     */
    public static final class IndicatorStyle {
        public final int selectorRes;
        public final int spacing;
        public final int bottomMargin;

        public IndicatorStyle(int spacing, int bottomMargin) {
            this.selectorRes = R.drawable.splash_screen_point_selector;
            this.spacing = spacing;
            this.bottomMargin = bottomMargin;
        }
    }


}
