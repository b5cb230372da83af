/*
 * Shows the current program's episodes in groups of five, with a horizontal strip of range tabs
 * above a pager whose pages each list one group's episode descriptions. onCreate checks that there
 * is a program with episodes and then calls initViews, which loads the poster, wires the pager
 * listener and sizes the sliding indicator. After that, populateEpisodes builds the tab views and
 * pager pages from EpisodeAdapter. The pager listener moves the indicator in titleContainer as
 * pages scroll and settle. selectPage recolours the tab labels, scrolls the tab strip and switches
 * the pager, so the tab lists and the pager pages must hold the same number of entries.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.EpisodePagerAdapter;
import com.evlerio.phone.remotecontroller.widget.TouchInterceptor;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.epg.model.Program;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EpisodeListView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.MyHorizontalScrollView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.PagerTitleDouble;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import miui.util.ImageUtils;

public class EPGEpisodeActivity extends BaseActivity {
    private final String className = EPGEpisodeActivity.class.getCanonicalName();

    /**
     * Colours and pixel sizes are read once in initViews; itemWidth and itemHeight size both the
     * tabs and the indicator, so the indicator covers exactly one tab.
     */
    private int textColor;
    private int selectedTextColor;
    private int tabSpacing;
    private int itemWidth;
    private int itemHeight;
    private int tabPaddingLeft;

    MyHorizontalScrollView titleScrollView;
    PagerTitleDouble titleContainer;
    private ViewPagerEx episodePager;
    private ImageView posterView;

    private EpisodeAdapter episodeAdapter;
    private EpisodePagerAdapter pagerAdapter;

    /**
     * Two parallel lists built from the same adapter positions: tabViews keeps background copies
     * with their text cleared, indicatorViews keeps label copies with their background removed.
     * Index i in either list is pager page i.
     */
    private ArrayList<View> tabViews = new ArrayList<View>();
    ArrayList<View> indicatorViews = new ArrayList<View>();

    /**
     * Group size used by EpisodeAdapter for both the page count and the tab labels; for example,
     * 12 episodes give 3 pages.
     */
    private static final int ITEMS_PER_PAGE = 5;


    /**
     * Must run before populateEpisodes, because it creates both adapters and reads the dimensions
     * used to lay out the tabs. The current program is known to be non-null here because onCreate
     * checks it first.
     */
    private void initViews() {
        this.setContentView(R.layout.activity_epg_episode);
        Resources resources = getResources();
        this.textColor = resources.getColor(R.color.episode_text_view_text_color);
        this.selectedTextColor = this.getResources().getColor(R.color.white_100_percent);
        this.tabSpacing = resources.getDimensionPixelSize(R.dimen.epg_episode_tab_internal);
        this.itemWidth = resources.getDimensionPixelSize(R.dimen.epg_episode_item_width);
        this.itemHeight = resources.getDimensionPixelSize(R.dimen.epg_episode_item_height);
        Program program = AppConfig.getCurrentProgram();
        this.posterView = (ImageView)this.findViewById(R.id.episode_poster_image_view);
        this.setTitle(program.title);
        disableActionDivider();
        setBackIcon(R.drawable.btn_back_light_v5); // its bar is transparent over the platform's dark bar
        if (program.poster != null) {
            // The poster is loaded asynchronously with a placeholder, and EpisodeImageLoadListener
            // is registered as the callback for the load result.
            ImageConfig.Builder builder = ImageLoader.request(this).load(program.poster);
            builder.placeholderRes = R.drawable.pic_poster_defalt;
            builder.callback = new EpisodeImageLoadListener(this);
            builder.into(this.posterView);
        }
        this.episodePager = (ViewPagerEx)this.findViewById(R.id.episode_view_pager);
        this.episodePager.setOverScrollMode(2);
        this.episodePager.setVerticalScrollBarEnabled(false);
        this.episodePager.setHorizontalScrollBarEnabled(false);
        // This interceptor never claims touches and does nothing on release.
        this.episodePager.setOnTouchInterceptor(new TouchInterceptor() {
            @Override
            public final boolean intercept() {
                return false;
            }

            @Override
            public final void release() {
            }
        });
        this.episodePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
                PagerTitleDouble container = titleContainer;
                // Any state other than 1 resets lastScrollOffset to -1, so the next onPageScrolled
                // records a fresh baseline instead of taking a delta from a stale offset.
                if (state != 1) {
                    container.lastScrollOffset = -1;
                    // Runs only while no indicator animation is in progress and currentTab is a
                    // valid index into titleViews.
                    if (!container.scroller.computeScrollOffset() && container.currentTab >= 0
                            && container.currentTab < container.titleViews.size()) {
                        View view = container.titleViews.get(container.currentTab);
                        int indicatorCenter = container.indicator.getLeft() + container.indicatorWidth / 2;
                        int left = view.getLeft();
                        int viewCenter = view.getWidth() / 2 + left;
                        // Move the indicator under the current tab once the pager settles
                        if (viewCenter != indicatorCenter) {
                            // With animation enabled, an indicator centred at 100 under a tab
                            // centred at 250 scrolls from 100 by 150, and lastScrollX starts
                            // tracking at 100; otherwise it jumps straight there.
                            if (container.indicatorScrollEnabled) {
                                container.scrolling = true;
                                container.lastScrollX = indicatorCenter;
                                container.scroller.startScroll(indicatorCenter, 0, viewCenter - indicatorCenter, 0);
                            } else {
                                container.indicator.offsetLeftAndRight(viewCenter - indicatorCenter);
                            }
                            container.invalidate();
                        }
                    }
                }
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int offset) {
                int delta = 0;
                PagerTitleDouble container = titleContainer;
                // Does nothing while the scroller is still animating or when position has no title
                // view.
                if (!container.scroller.computeScrollOffset() && position >= 0
                        && position < container.titleViews.size()) {
                    // An offset of 0 means the page sits exactly in place, so the indicator snaps
                    // to the tab's centre.
                    if (offset == 0) {
                        View view = container.titleViews.get(position);
                        int left = view.getLeft();
                        int viewCenter = view.getWidth() / 2 + left;
                        int indicatorCenter = container.indicator.getLeft() + container.indicatorWidth / 2;
                        if (viewCenter != indicatorCenter) {
                            container.indicator.offsetLeftAndRight(viewCenter - indicatorCenter);
                        }
                    } else if (container.indicatorScrollEnabled) {
                        // The first callback after a reset only stores the offset as the baseline,
                        // in the else branch below.
                        if (container.lastScrollOffset != -1) {
                            View view = container.titleViews.get(position);
                            int viewCenter = view.getLeft() + view.getWidth() / 2;
                            int left = container.indicator.getLeft();
                            int indicatorCenter = container.indicatorWidth / 2 + left;
                            int targetCenter;
                            // Follow the scroll towards the next tab, proportionally to the page offset
                            if (offset - container.lastScrollOffset > 0) {
                                if (position < container.titleViews.size() - 1) {
                                    View next = container.titleViews.get(position + 1);
                                    int nextLeft = next.getLeft();
                                    targetCenter = next.getWidth() / 2 + nextLeft;
                                    delta = (int) ((float) (offset - container.lastScrollOffset)
                                            / container.getWidth() * (targetCenter - viewCenter));
                                } else {
                                    // On the last tab there is no next tab, so delta stays 0 and
                                    // the indicator does not move.
                                    targetCenter = 0;
                                }
                            } else if (offset - container.lastScrollOffset < 0
                                    && position < container.titleViews.size() - 1) {
                                View next = container.titleViews.get(position + 1);
                                int nextLeft = next.getLeft();
                                delta = (int) ((viewCenter - (next.getWidth() / 2 + nextLeft))
                                        * ((float) (container.lastScrollOffset - offset) / container.getWidth()));
                                targetCenter = viewCenter;
                            } else {
                                targetCenter = 0;
                            }
                            if (delta != 0) {
                                // The step is clamped so the indicator never passes targetCenter;
                                // a delta of 10 with only 6 px left moves it 6.
                                int step = delta > 0 ? Math.min(targetCenter - indicatorCenter, delta)
                                        : Math.max(targetCenter - indicatorCenter, delta);
                                container.indicator.offsetLeftAndRight(step);
                                // The baseline advances only when the indicator actually moved, so
                                // small offset changes that truncate to a delta of 0 add up until
                                // they produce a step.
                                container.lastScrollOffset = offset;
                            }
                        } else {
                            container.lastScrollOffset = offset;
                        }
                    }
                }
            }

            @Override
            public final void onPageSelected(int position) {
                // Updates the title container's current tab, then recolours the labels and
                // smooth-scrolls the strip.
                titleContainer.setCurrentTab(position);
                EPGEpisodeActivity.this.selectPage(position, true);
            }
        });
        this.pagerAdapter = new EpisodePagerAdapter(this.getApplicationContext());
        this.episodePager.setAdapter(this.pagerAdapter);
        this.titleScrollView = (MyHorizontalScrollView)this.findViewById(R.id.episode_title_scroll_view);
        this.tabPaddingLeft = ((int)this.getResources().getDimension(R.dimen.epg_episode_tab_padding_left));
        // The edge width equals the first tab's left margin set in populateEpisodes.
        this.titleScrollView.setEdgeWidth(this.tabPaddingLeft);
        this.titleScrollView.bringToFront();
        this.titleContainer = (PagerTitleDouble)this.findViewById(R.id.episode_title_container);
        int paddingTop = ((int)this.getResources().getDimension(R.dimen.epg_episode_tab_padding_top));
        this.titleContainer.setPadding(0, paddingTop, tabPaddingLeft, paddingTop);
        this.episodeAdapter = new EpisodeAdapter();
        this.titleContainer.setIndicatorInvisible(false);
        PagerTitleDouble container = this.titleContainer;
        int width = this.itemWidth;
        int height = this.itemHeight;
        // The indicator gets the item's size, so it matches one tab's footprint.
        container.indicator.setBackgroundResource(R.drawable.btn_programdetail_setnum_pressed);
        container.indicatorWidth = width;
        container.indicatorHeight = height;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(container.indicatorWidth,
                container.indicatorHeight);
        container.indicator.setLayoutParams(params);
        container.requestLayout();
        this.titleContainer.setOnPagerTitleListener(new EpisodePageChangeListener(this));
        // Blurs whatever bitmap the poster view shows at this moment; if that is not a
        // BitmapDrawable, nothing changes.
        this.blurPoster();
    }

    @SuppressLint("NewApi")
    private void populateEpisodes(int position) {
        this.tabViews.clear();
        this.indicatorViews.clear();
        int i;
        for (i = 0; i < this.episodeAdapter.getCount(); ++i) {
            // Passing a null convertView inflates a fresh view on each call, so the two lists
            // never share view objects.
            View view = this.episodeAdapter.getView(i, null, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.itemWidth,
                    this.itemHeight);
            // The first tab is offset by the strip's left padding, and each later tab is offset by
            // the tab spacing.
            if (i != 0) {
                params.leftMargin = this.tabSpacing;
            } else {
                params.leftMargin = this.tabPaddingLeft;
            }
            ((TextView) view.getTag()).setText(null);
            view.setLayoutParams(params);
            this.tabViews.add(view);
        }

        for (i = 0; i < this.episodeAdapter.getCount(); ++i) {
            View view = this.episodeAdapter.getView(i, null, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.itemWidth,
                    this.itemHeight);
            if (i != 0) {
                params.leftMargin = this.tabSpacing;
            } else {
                params.leftMargin = this.tabPaddingLeft;
            }
            view.setBackground(null);
            view.setLayoutParams(params);
            this.indicatorViews.add(view);
        }
        PagerTitleDouble container = this.titleContainer;
        ArrayList<View> titles = this.indicatorViews;
        ArrayList<View> backgrounds = this.tabViews;
        // Both loops run to the same adapter count, so the sizes always match here and the
        // container's lists are replaced together.
        if (titles != null && backgrounds != null && titles.size() == backgrounds.size()) {
            container.titleViews.clear();
            container.titleViews.addAll(titles);
            container.tabViews.clear();
            container.tabViews.addAll(backgrounds);
            container.refreshTabs();
        }
        View[] tmp = new View[episodeAdapter.getCount()];
        for (i = 0; i < episodeAdapter.getCount(); ++i) {
            EpisodeListView epView = new EpisodeListView(getApplicationContext());
            ArrayList<String> episodes = (ArrayList<String>)episodeAdapter.getItem(i);
            // getItem returns null only out of range, so inside this loop every page is filled.
            if (episodes != null) {
                epView.page = i;
                epView.episodes.clear();
                epView.episodes.addAll(episodes);
                epView.refresh();
            }
            tmp[i] = epView;
        }
        this.pagerAdapter.setPages(tmp);
        // A position outside the page range is ignored by selectPage's guard.
        selectPage(position, false);
    }

    /**
     * Returns without any change if position is not a valid index for both the tab lists and the
     * pager; for example, position 7 with 3 pages does nothing.
     */
    final void selectPage(final int position, final boolean flags) {
        if (position < 0 || position >= this.indicatorViews.size() || position >= pagerAdapter.getPageCount()) {
            return;
        }
        // Only the selected page's label gets the selected colour; every other label is reset.
        for (int i = 0; i < this.indicatorViews.size(); ++i) {
            TextView tv = (TextView)this.indicatorViews.get(i).getTag();
            if (i == position) {
                tv.setTextColor(this.selectedTextColor);
            } else {
                tv.setTextColor(this.textColor);
            }
        }
        // A non-smooth selection scrolls the title strip after 1000 ms. A smooth selection instead
        // posts EpisodeScrollRunnable after 200 ms, which scrolls the strip.
        if (!flags) {
            this.titleScrollView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    titleScrollView.scrollToView(indicatorViews.get(position), flags);
                }
            }, 1000L);
        } else {
            this.titleScrollView.postDelayed(
                    EpisodeScrollRunnable.create(this, position, flags), 200L);
        }
        // flags also chooses whether the pager animates to the page.
        this.episodePager.setCurrentItem(position, flags);
    }

    @SuppressLint("NewApi")
    final void blurPoster() {
        Drawable drawable = this.posterView.getDrawable();
        if ((drawable != null) && (drawable instanceof BitmapDrawable)) {
            Bitmap src = ((BitmapDrawable)drawable).getBitmap();
            try {
                int screenwidth = getResources().getDisplayMetrics().widthPixels;
                int postervalue = getResources().getDimensionPixelSize(R.dimen.epg_detail_image_height);
                Bitmap inBitmap = Bitmap.createScaledBitmap(src, screenwidth, postervalue, false);
                Bitmap outBitmap = Bitmap.createBitmap(screenwidth, postervalue, Bitmap.Config.ARGB_8888);
                ImageUtils.fastBlur(inBitmap, outBitmap, 100);
                this.posterView.setImageBitmap(outBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads AppConfig.getCurrentProgram() on every call, so counts and contents follow whichever
     * program is current.
     */
    private final class EpisodeAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            Program program = AppConfig.getCurrentProgram();
            // Ceiling division: 12 episodes give 2 full groups plus 1 for the remainder, so 3; 10
            // episodes give exactly 2.
            int value = program.episodes.length / ITEMS_PER_PAGE;
            value += (((program.episodes.length % ITEMS_PER_PAGE) > 0) ? 1 : 0);
            return value;
        }

        @Override
        public final Object getItem(int position) {
            // Out-of-range positions return null.
            ArrayList<String> temp = null;
            if (position >= 0 && position < this.getCount()) {
                Program program = AppConfig.getCurrentProgram();
                temp = new ArrayList<String>();
                // For page 2 of 12 episodes, start is 10 and last is 15 clipped to 12, so the page
                // gets the descriptions at indexes 10 and 11.
                int start = position * ITEMS_PER_PAGE;
                int last = (position + 1) * ITEMS_PER_PAGE;
                if (last > program.episodes.length) {
                    last = program.episodes.length;
                }
                for (; start < last; ++start) {
                    temp.add(program.episodes[start].description);
                }
            }
            return temp;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.epg_episode_grid_item_view, null);
                tv = (TextView)convertView.findViewById(R.id.episode_text_view);
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }
            // Labels are one-based; position 1 gives start 6 and last 10, shown as "6 — 10".
            int start = position * ITEMS_PER_PAGE + 1;
            int last = start + ITEMS_PER_PAGE - 1;
            tv.setText(start + " \u2014 " + last);
            return convertView;
        }
    }


    /**
     * Shorthand for an animated page selection.
     */
    void selectPageSmooth(int position) {
        selectPage(position, true);
    }

    /**
     * position must be a valid index into indicatorViews, since there is no bounds check here.
     */
    void scrollToTab(int position, boolean smooth) {
        titleScrollView.scrollToView(indicatorViews.get(position), smooth);
    }

    private void reblurPoster() {
        blurPoster();
    }

    private static String getClassName(EPGEpisodeActivity activity) {
        return activity.className;
    }


    @Override
    protected boolean isTransparentActionBar() {
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent == null) {
            this.finish();
            return;
        }
        Program program = AppConfig.getCurrentProgram();
        if ((program == null) || (program.episodes == null) || (program.episodes.length == 0)) {
            this.finish();
            return;
        }
        this.initViews();
        // The extra defaults to 0 and is used as a page index, not an episode index.
        int position = intent.getIntExtra("EPISODE_POSITION", 0);
        this.populateEpisodes(position);
    }
}
