/*
 * Sets up the user data screen. It builds a ViewPagerEx with no overscroll or scroll bars and a
 * PagerTitleV2 styled with the same tab interval and indicator sizes as the week guide. It then
 * creates tab views for booked events and favourite channels. onCreate also stores the
 * EPGBookManager instance in a static field.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.PagerTitleV2;
import com.evlerio.phone.remotecontroller.widget.TouchInterceptor;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.phone.remotecontroller.epg.EPGBookManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.MyTextView;
import com.xiaomi.passport.ui.BaseActivity;

import java.util.ArrayList;

public class UserDataCenterActivity extends BaseActivity {

    private static final String TAG = "UserDataCenterActivity";
    /**
     * Because the field is static, the instance stored in onCreate is shared by every instance of
     * this activity class and outlives any one of them.
     */
    private static EPGBookManager bookManager;

    private PagerAdapter pagerAdapter;
    private ViewPagerEx pager;
    private PagerTitleV2 titleBar;
    /**
     * Positions of the tabs in tabViews: booked events at 0 and favourite channels at 1.
     */
    private static final int TAB_BOOKED = 0;
    private static final int TAB_FAVORITE = 1;
    private static final int TAB_THIRD = 2;
    private int currentTab;
    private ArrayList<View> tabViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg_user_data_center);

        bookManager = EPGBookManager.getInstance();

        pager = (ViewPagerEx) findViewById(R.id.user_data_pageviewer);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // disable scroll bars on the pager
        pager.setVerticalScrollBarEnabled(false);
        pager.setHorizontalScrollBarEnabled(false);
        // This interceptor never claims a touch, leaving swipes to the pager.
        pager.setOnTouchInterceptor(new TouchInterceptor() {
            @Override
            public boolean intercept() {
                return false;
            }

            @Override
            public void release() {

            }
        });

        titleBar = (PagerTitleV2) findViewById(R.id.user_data_title);
        titleBar.setTabInterval(R.dimen.epg_week_tab_view_interval);
        titleBar.setIndicatorInvisible(false);
        int indicatorWidth = getResources().getDimensionPixelSize(R.dimen.epg_week_tab_indicator_width);
        int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.epg_week_tab_indicator_height);
        titleBar.setIndicatorSize(indicatorWidth, indicatorHeight);
        titleBar.bringToFront();

        // The top padding is read once here and shared by both tabs. Unlike the week screen, the
        // lookup has no fallback.
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_40);
        tabViews = new ArrayList<View>();
        // Tabs are added in tab-index order, so tabViews holds the booked-events tab at position 0
        // and the favourite-channel tab at 1.
        MyTextView tab = (MyTextView) View.inflate(getApplicationContext(), R.layout.my_text_view, null);
        tab.setPadding(0, padding, 0, 0);
        tab.setText(getResources().getString(R.string.epg_user_my_booked_events));
        tabViews.add(tab);

        tab = (MyTextView) View.inflate(getApplicationContext(), R.layout.my_text_view, null);
        tab.setPadding(0, padding, 0, 0);
        tab.setText(getResources().getString(R.string.epg_user_my_favorite_channel));
        tabViews.add(tab);
    }
}
