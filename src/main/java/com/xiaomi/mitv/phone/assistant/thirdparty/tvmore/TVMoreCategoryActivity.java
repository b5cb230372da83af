/*
 * Shows one family of categories as a strip of filter tabs above a pager that holds one
 * TvMoreVideoListFragment per category. onCreate picks the category table from the intent's
 * category name, builds one tab per table row and then sets the pager adapter. Tab clicks move the
 * pager and page changes scroll the tab strip, and both paths keep filterIndex and the tab colours
 * in step. In each table row, index 0 is the tab label and indexes 1 and 2 are the category id and
 * type that getItem passes to the fragment.
 */
package com.xiaomi.mitv.phone.assistant.thirdparty.tvmore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.ui.dialog.RcEntryPopup;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;

public class TVMoreCategoryActivity extends BaseActivity {
    private static final String TAG = TVMoreCategoryActivity.class.getSimpleName();
    public static final String EXTRA_CATEGORY_NAME = "categoryName";
    private String categoryName;

    private ViewPager pager;
    protected LinearLayout filterList;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * Stays null when the extra is neither "movie" nor "tv". In that case no tabs are built and
     * the pager gets no adapter.
     */
    private String[][] categories;
    private  HorizontalScrollView filterScroll;

    /**
     * Index of the highlighted tab. Starting at 0 highlights the first tab after buildFilterTabs.
     */
    private int filterIndex;
    private int lastIndex;
    private RcEntryPopup loadingDialog;

    final class FilterTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the boxed tab position set in buildFilterTabs.
            filterIndex = (Integer)v.getTag();
            new StringBuilder("mFilterIndex = ").append(filterIndex);
            TVMoreCategoryActivity.this.pager.setCurrentItem(filterIndex, true);
            // Colours the tab at once, which matters when the tapped page is already current,
            // because the pager then does not call onPageSelected.
            updateFilterTabs();
        }
    }

    private void initTitle() {
        setTitle("电视猫视频");
    }

    private void buildFilterTabs() {
        // A third of the window a tab (the longest name fits with its padding), as high as the strip (a finger): the strip shows whole tabs, as it does
        // when a page scrolls its tab to the strip's start.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / 3, LinearLayout.LayoutParams.MATCH_PARENT);
        // The same padding is applied on both sides of each tab label.
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_45);
        for (int i = 0; i < categories.length; ++i) {
            TextView textView = new TextView(getBaseContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.blue_focus_global_9));
            textView.setFocusable(true);
            textView.setClickable(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_42));
            textView.setText(categories[i][0]);
            // Stores the position that FilterTabClickListener reads back.
            textView.setTag(i);
            textView.setPadding(padding, 0, padding, 0);
            textView.setLayoutParams(layoutParams);
            textView.setOnClickListener(new FilterTabClickListener());
            filterList.addView(textView);
        }
        // Highlights the tab at filterIndex, which is 0 at this point.
        updateFilterTabs();
    }

    /**
     * Resets every tab to the normal colour and then marks the tab at filterIndex as selected.
     * filterIndex must be below the child count, because getChildAt returns null otherwise.
     */
    protected void updateFilterTabs() {
        int count = filterList.getChildCount();
        TextView selectedTabView = (TextView)filterList.getChildAt(filterIndex);
        for (int i = 0; i < count; ++i) {
            TextView textView = (TextView)filterList.getChildAt(i);
            textView.setTextColor(getResources().getColor(R.color.blue_focus_global_9));
        }
        selectedTabView.setTextColor(getResources().getColor(R.color.v5_blue_color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_thirdparty_category);
        initTitle();
        filterList = (LinearLayout)findViewById(R.id.video_categrory_list_filter_list);
        filterScroll = (HorizontalScrollView)findViewById(R.id.video_categrory_list_scroll);
        pager = (ViewPager)findViewById(R.id.video_pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                View view = filterList.getChildAt(position);
                // Skips positions that have no matching tab.
                if (view != null) {
                    // Scrolls the strip so that the selected tab's left edge sits at the strip's
                    // start.
                    filterScroll.smoothScrollTo(view.getLeft(), view.getTop());

                    filterIndex = position;
                    updateFilterTabs();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pager.setCurrentItem(0);
        categoryName = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
        // "movie" and "tv" select their tables. A missing extra defaults to the movie table, while
        // any other value leaves categories null.
        if(categoryName != null) {
            if (categoryName.equals("movie")) {
                categories = TVMoreCategories.MOVIE_CATEGORIES;
                setTitle("电视猫电影");
            } else if(categoryName.equals("tv")) {
                categories = TVMoreCategories.TV_CATEGORIES;
                setTitle("电视猫电视剧");
            }
        } else {
            categories = TVMoreCategories.MOVIE_CATEGORIES;
            setTitle("电视猫视频");
        }
        // Tabs are built before the adapter is set, so updateFilterTabs always finds the children
        // it indexes.
        if (categories != null) {
            buildFilterTabs();
            pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && loadingDialog == null) {
            loadingDialog = new RcEntryPopup(this);
            loadingDialog.showAtAnchor(getWindow().getDecorView());
        }
    }

    final class CategoryPagerAdapter extends FragmentPagerAdapter {
        private static final String TAG = "TVMoreCategoryPagerAdapter";

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        /**
         * Each fragment receives its row's category id and type plus the family name, which lets
         * it load its own list.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new TvMoreVideoListFragment();
            Bundle args = new Bundle();
            args.putString("categoryId", categories[i][1]);
            args.putString(EXTRA_CATEGORY_NAME, categoryName);
            args.putString("categoryType", categories[i][2]);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
