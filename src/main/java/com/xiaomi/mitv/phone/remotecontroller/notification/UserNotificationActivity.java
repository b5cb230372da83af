/*
 * Runs the notices screen: a pager of NotificationListView pages, one per entry of
 * user_notification_tab, under a strip of titles, with a ReplyBar for answering a comment from the
 * replies page. onCreate builds the titles, pager, listeners and bar; onResume queries the current
 * page, selects it and draws a red dot on the first two titles while their new-notice counts stay
 * above zero. Selecting a tab through selectTab zeroes its count, and back returns the counts left
 * as the activity's result. Title taps and swipes keep pager and strip in step through two
 * listeners.
 */
package com.xiaomi.mitv.phone.remotecontroller.notification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.PagerTitle;
import com.evlerio.phone.remotecontroller.widget.TouchInterceptor;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.BaseMultiTabActivity;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.CommentInputHelper;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgCommentManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.BaseCommentData;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.MyTextView;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.ProgressView;
import com.xiaomi.mitv.phone.remotecontroller.notification.adapter.CommentListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.ActionEvents;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.socialtv.common.ui.ViewPager;

import java.util.ArrayList;

public class UserNotificationActivity extends
        BaseMultiTabActivity implements CommentListAdapter.CommentClickListener {

    private static final String TAG = "UserNoteActivity";
    protected PagerTitle pagerTitle;

    /**
     * The reply input bar of a list of replies to the user's comments (this page's, and the message
     * centre's first page), added at the foot of a frame and hidden until a Reply is tapped.
     */
    public static final class ReplyBar implements CommentInputHelper.CommentHelperListener, CommentListAdapter.CommentClickListener {
        private final Activity activity;
        private final ProgressView progressView;
        /**
         * Package-visible so the activity can close the helper's keyboard when the tab changes.
         */
        final CommentInputHelper commentInputHelper;

        /**
         * The reply's target, set by onReplyClick and read when Send is tapped; all four stay null
         * until a Reply is tapped.
         */
        private String programId;
        private String eventId;
        private String programPoster;
        private String programName;

        /**
         * The fields are read at click time, so a send goes to the program and event of the latest
         * Reply tapped.
         */
        private View.OnClickListener sendClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                commentInputHelper.sendComment(
                        programId,
                        eventId,
                        programName,
                        programPoster);
            }
        };

        public ReplyBar(Activity activity, ViewGroup frame) {
            this.activity = activity;
            progressView = new ProgressView(activity);
            progressView.setVisibility(View.GONE);
            progressView.setBackgroundColor(android.graphics.Color.WHITE); // a ground of its own: the list under it doesn't show through
            // FrameLayout params put the bar at the bottom, full width and only as tall as its
            // content, laid over the list.
            frame.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // The helper works inside progressView and reports sends and login needs back to this
            // bar through listener.
            commentInputHelper = new CommentInputHelper(progressView);
            commentInputHelper.listener = this;

            commentInputHelper.setOnSendClickListener(sendClickListener);
        }

        @Override
        public final void onReplyClick(BaseCommentData commentData) {
            // The bar is shown before the helper fills it for the comment; the four program fields
            // are then kept for the send.
            progressView.setVisibility(View.VISIBLE);
            commentInputHelper.showReplyTo(commentData);
            programId = commentData.programid;
            eventId = commentData.eventid;
            programName = commentData.program_name;
            programPoster = commentData.program_poster;
            Analytics2.dispatch(new ActionEvents.ClickEvent("ClickReply"));
        }

        @Override
        public final void onSendComment(String programId, String eventId) {
            // After a send the bar hides, and EpgCommentManager clears the comment cache it keeps
            // for that program and event.
            progressView.setVisibility(View.GONE);
            EpgCommentManager.getInstance().clearProgramCommentCache(programId, eventId);
            Analytics2.dispatch(new ActionEvents.ClickEvent("SendReply"));
        }

        @Override
        public final void onLoginRequired() {
            // Login is handed to UiUtils with this activity and request code 60001.
            UiUtils.startWxEntry(60001, activity);
        }
    }

    @Override
    public final void selectTab(int index, boolean animate) {
        // An index below zero, or greater than the tab count or the pager's count, returns with
        // nothing changed.
        if (index < 0 || index > tabViews.size()) {
            return;
        }

        if (index > pagerAdapter.getCount()) {
            return;
        }

        if (currentTab != index) {
            pagerAdapter.getCachedView(currentTab);
        }

        // Selecting a tab counts its notices as read: tab 0 zeroes the reply count, any other tab
        // the system count, and the tab's red dot is removed.
        currentTab = index;

        TextView tv = (TextView) tabViews.get(currentTab);
        tv.setCompoundDrawables(null, null, null, null);
        if(currentTab == 0) userNewCount = 0;
        else sysNewCount = 0;

        // The keyboard of an open reply is closed, the index is also written to the shared
        // ChannelManager, and the pager moves, animated only if asked.
        replyBar.commentInputHelper.hideKeyboard();
        channelManager.currentIndex = index;
        viewPager.setCurrentItem(index, animate);
        // Exactly one title, the selected one, is marked selected.
        for (int i = 0; i < tabViews.size(); i++) {
            MyTextView tb = (MyTextView) tabViews.get(i);
            tb.setSelected(i == index ? true : false);
        }
    }

    @Override
    public final boolean isCurrentTab(int index) {
        return currentTab == index;
    }

    private void selectTabInternal(int tab) {
        selectTab(tab, true);
    }

    @Override
    public final void onFocusChanged(boolean hasFocus) {
    }

    @Override
    public final void onClear() {
        hideKeyboard();
        finish();
    }

    @Override
    public final void onSearch() {
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onRightIconClick() {
    }

    /**
     * Each page is made on demand as a NotificationListView for its index, wired to the base
     * class's refresh listener, and starts its query at once.
     */
    private final class TabPagerAdapter extends BaseMultiTabActivity.TabPagerAdapter {

        @Override
        public final View createView(int index) {
            NotificationListView view = new NotificationListView(hostActivity, loadingCallback, index);
            view.setRefreshListener(refreshListener);
            view.getData();
            return view;
        }

        public TabPagerAdapter(Activity hostActivity, int size) {
            super(hostActivity, size);
        }
    }

    /**
     * Static, so it is shared by every instance of this screen; onCreate sets it before selectTab
     * writes into it.
     */
    private static ChannelManager channelManager;

    @Override
    public final void onReplyClick(BaseCommentData commentData) {
        replyBar.onReplyClick(commentData);
    }

    /**
     * Replays data only if the pager holds a cached view at index 4; otherwise nothing happens.
     */
    @Override
    public final void refreshTabFour() {
        NotificationListView view = (NotificationListView) pagerAdapter.getCachedView(4);
        if (view != null) {
            view.refreshData();
        }
    }

    @Override
    public final void loadData(boolean animationEnabled) {
        // Only the current page queries again, and only if its view has been made already.
        NotificationListView view = (NotificationListView) pagerAdapter.getCachedView(currentTab);
        if (view != null) {
            view.getData();
        }
    }

    @Override
    public final void setLoadingState(boolean loading) {
    }

    /**
     * One drawable shared by both titles; its bounds are set before each use, since
     * setCompoundDrawables draws a drawable at the bounds it already has.
     */
    Drawable reddot;

    public static final String DEFAULT_TAB_KEY = "default_tab";

    @Override
    public void onBackPressed() {
        // The result carries the counts still unread; any tab selected through selectTab here has
        // had its count zeroed.
        Intent intent = new Intent();
        intent.putExtra("USER_NEW_NOTIFICATION_COUNT", userNewCount);
        intent.putExtra("SYS_NEW_NOTIFICATION_COUNT", sysNewCount);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private ReplyBar replyBar;

    /**
     * New-notice counts taken from the starting intent, zeroed when their tab is selected and
     * returned on back.
     */
    private int userNewCount = 0;
    private int sysNewCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_notification);

        // Set before onResume's selectTab, which writes the current index into it.
        channelManager = (ChannelManager) AppConfig.getEpgManager();

        mBaseActionBar.setTitle(R.string.my_notification);
        reddot = getResources().getDrawable(R.drawable.ic_notify_reddot);
        viewPager = (ViewPagerEx) findViewById(R.id.user_notification_pageviewer);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setVerticalScrollBarEnabled(false);
        viewPager.setHorizontalScrollBarEnabled(false);
        viewPager.setOnTouchInterceptor(new TouchInterceptor() {

            @Override
            public final boolean intercept() {
                return false;
            }

            @Override
            public final void release() {
            }
        });
        pagerTitle = (PagerTitle) findViewById(R.id.user_notification_page_title);
        pagerTitle.setIndicatorInvisible(false);
        pagerTitle.setEvenLayout(true);

        int secondIndicatorWidth = getResources().getDimensionPixelSize(R.dimen.margin_72);
        int indicatorIntensity = getResources().getDimensionPixelSize(R.dimen.margin_6);
        // The selection indicator is margin_72 wide and margin_6 thick, in pixels.
        pagerTitle.setIndicatorSize(secondIndicatorWidth, indicatorIntensity);

        pagerTitle.bringToFront();
        // titles and subtitles load the same array; one title view is made per entry, and
        // onResume's fixed indices 0 and 1 need at least two.
        titles = getResources().getTextArray(R.array.user_notification_tab);
        subtitles = getResources().getTextArray(R.array.user_notification_tab);
        tabViews = new ArrayList<View>();

        int txtSize = (int) getResources().getDimensionPixelSize(R.dimen.margin_40);
        for (int i = 0; i < subtitles.length; i++) {
            MyTextView textView = (MyTextView) View.inflate(getApplicationContext(),
                    R.layout.my_text_view, null);
            // Top padding is txtSize and bottom padding 9 pixels less: if the dimension came to 40
            // px, that is 40 above and 31 below.
            textView.setPadding(0, txtSize, 0, txtSize - 9);
            textView.setText(subtitles[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tabViews.add(textView);
        }

        pagerTitle.setTabs(tabViews);
        // A tap on a title goes through selectTab; a swipe reaches the pager listener below.
        pagerTitle.setOnPagerTitleListener(new TabSelectListener(this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public final void onPageSelected(int position) {
                // A swipe moves the title strip and marks one title selected, clearing every red
                // dot, but leaves both counts as they are; only selectTab zeroes them.
                pagerTitle.setCurrentTab(position);
                replyBar.progressView.setVisibility(View.GONE); // a reply's input bar belongs to the replies page left
                for(int i = 0; i < tabViews.size(); i++) {
                    MyTextView tb = (MyTextView) tabViews.get(i);
                    tb.setSelected(i == position);
                    tb.setCompoundDrawables(null, null, null, null);
                }
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pagerTitle.onPageScrolled(position, positionOffsetPixels);
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
                pagerTitle.onPageScrollStateChanged(state);
            }
        });

        // The adapter gets one page per title view.
        pagerAdapter = new TabPagerAdapter(this, tabViews.size());
        viewPager.setAdapter(pagerAdapter);

        final Intent intent = getIntent();
        // The starting tab comes from the intent, 0 by default; it is first selected in onResume.
        currentTab = intent.getIntExtra(DEFAULT_TAB_KEY, 0);

        userNewCount = intent.getIntExtra("USER_NEW_NOTIFICATION_COUNT", 0);
        sysNewCount = intent.getIntExtra("SYS_NEW_NOTIFICATION_COUNT", 0);

        // The bar must exist before onResume, whose selectTab reaches commentInputHelper through
        // it.
        replyBar = new ReplyBar(this, (ViewGroup) findViewById(android.R.id.content)); // the input bar, at the window's foot
        switchActionBar(null);

        ActionEvents.ReadyEvent re = new ActionEvents.ReadyEvent();
        Analytics2.dispatch(re);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before,
            int count) {
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The current page queries before it is selected, and the selection's count reset happens
        // before the dots below are drawn.
        this.loadData(false);
        selectTab(currentTab, false);

        TextView tv1 = (TextView) tabViews.get(0);
        TextView tv2 = (TextView) tabViews.get(1);
        // Worked case: starting on tab 0 with 3 reply and 2 system notices, selectTab has already
        // zeroed the reply count, so only the second title gets the dot. Bounds (0, -16, 16, 0)
        // give a 16-pixel square raised by its own height.
        if(userNewCount > 0) {
            reddot.setBounds(0, -16, 16, 0);
            tv1.setCompoundDrawables(null, null, reddot, null);
        }
        else {
            tv1.setCompoundDrawables(null, null, null, null);
        }

        if(sysNewCount > 0) {
            reddot.setBounds(0, -16, 16, 0);
            tv2.setCompoundDrawables(null, null, reddot, null);
        }
        else {
            tv2.setCompoundDrawables(null, null, null, null);
        }
    }
}
