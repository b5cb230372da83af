/*
 * Builds a two-page message screen: a PagerTitleV2 tab strip above a ViewPager whose pages are a
 * UserNotificationFragment and a MessageFragment. initTabs must look up contentPager before
 * creating TabPagerAdapter, because the adapter's constructor attaches itself to that pager as
 * both adapter and page-change listener. Swipes update the strip through onPageSelected and
 * onPageScrolled, and tab selections come back through MessageCenterPageListener to selectPage, so
 * each side keeps the other in step.
 */
package com.xiaomi.mitv.phone.remotecontroller.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.PagerTitleV2;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseTrackingFragment;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail.EpgCommentFragment;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.MyTextView;

import java.util.ArrayList;

public class MessageCenterActivity extends BaseActivity {
    protected PagerTitleV2 pagerTitle;
    protected ViewPager contentPager;
    private TabPagerAdapter pagerAdapter;
    public static final String USER_NEW_NOTIFICATION_COUNT_KEY = "USER_NEW_NOTIFICATION_COUNT";
    public static final String SYS_NEW_NOTIFICATION_COUNT_KEY = "SYS_NEW_NOTIFICATION_COUNT";

    /**
     * Moves the pager only when updateIndex is true; tab clicks do nothing here.
     */
    private class MessageCenterPageListener implements PagerTitleV2.OnPagerTitleListener {

        @Override
        public void onTabSelected(int index, View view, boolean updateIndex) {
            if (updateIndex) {
                selectPage(index);
            }
        }

        @Override
        public void onTabClicked(int index, View view) {

        }
    }

    /**
     * Creates the page fragments on demand and keeps each one in fragments under its position, so
     * onPageSelected can reach a created page.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private SparseArray<BaseTrackingFragment> fragments = new SparseArray<BaseTrackingFragment>();

        public TabPagerAdapter() {
            super(getSupportFragmentManager());
            contentPager.setAdapter(this);
            contentPager.addOnPageChangeListener(this);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab strip on the page the user swiped to.
            pagerTitle.setCurrentTab(position);
            // A reply's input bar goes with the replies page, so the keyboard closes too (as ReplyBar's helper closes it).
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentPager.getWindowToken(), 0);
            // Any exception from looking up and casting the stored fragment is printed rather than
            // thrown.
            try {
                ((EpgCommentFragment) fragments.get(2)).setLoadingVisible(position == 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Passes the page index and pixel offset so the indicator follows the swipe as it
            // happens.
            pagerTitle.scrollIndicator(position, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public Fragment getItem(int position) {
            BaseTrackingFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new UserNotificationFragment();
                    break;
                case 1:
                    fragment = new MessageFragment();
                    break;
            }
            // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
            // for that page yet, so the map holds the fragment most recently created for each
            // position.
            fragments.put(position, fragment);
            return fragment;
        }
    }

    void selectPage(int index) {
        // Exceptions from setCurrentItem are printed and otherwise ignored.
        try {
            contentPager.setCurrentItem(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTabs() {
        setTitle(R.string.my_notification);
        setContentView(R.layout.activity_message_center);

        pagerTitle = (PagerTitleV2) findViewById(R.id.pager_title);
        // Tab spacing, indicator padding and line width come from dimension resources and are
        // given to the strip in pixels.
        pagerTitle.setTabInterval(R.dimen.margin_220);
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_72);
        int lineWidth = getResources().getDimensionPixelSize(R.dimen.margin_6);
        pagerTitle.setIndicatorSize(padding, lineWidth);


        // Draws the tab strip above its sibling views in the shared parent, including the pager.
        pagerTitle.bringToFront();
        contentPager = (ViewPager) findViewById(R.id.content_pager);
        pagerAdapter = new TabPagerAdapter();

        ArrayList<View> tabs = new ArrayList<View>();
        final int pad = getResources().getDimensionPixelSize(R.dimen.margin_40);
        final CharSequence[] labels = getResources().getTextArray(R.array.user_notification_tab);
        // The number of tabs comes from the user_notification_tab array, while the page count is
        // fixed at two in getCount.
        for (int i = 0; i < labels.length; i++) {
            MyTextView tab = (MyTextView) View.inflate(this, R.layout.my_text_view, null);
            tab.setPadding(0, pad, 0, pad - 9);
            tab.setText(labels[i]);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tabs.add(tab);
        }
        // The first tab starts selected to match the pager's initial page 0.
        tabs.get(0).setSelected(true);
        pagerTitle.setTabs(tabs);
        pagerTitle.setOnPagerTitleListener(new MessageCenterPageListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs();
    }
}
