/*
 * Builds the assistant home screen as a FrameLayout that holds either a three-page tabbed pager
 * (video, screenshots, apps) or, outside the mainland China region, the video page alone, with
 * back and search buttons layered on top. Page indexes 0, 1 and 2 map to the video, screenshot and
 * app views throughout. onPageSelected stops the page being left and refreshes the current one.
 * onResume and onPause pass the host's lifecycle on to the pages. A DeviceInfo can arrive only
 * through the third constructor, and the screenshot page is built from it.
 */
package com.xiaomi.mitv.phone.assistant.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.assistant.ui.widget.PagerView;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

public class AssistantHomeView extends FrameLayout {

    private static final String TAG = "AssistantHomeView";

    /**
     * Whichever region-specific video page createVideoView built; both layout paths create it, and
     * onResume and onPause read it.
     */
    public VideoHomeView videoView;
    /**
     * Set only on the pager path, so this and cardView stay null in single-page mode; onPause
     * checks for that.
     */
    AppHomeView appView;

    ScreenshotHomeView cardView;
    /**
     * Created only in initPager, so it is null in single-page mode, which onResume checks to pick
     * its path.
     */
    PagerView pageView;

    /**
     * Set only by the DeviceInfo constructor; the XML-inflation constructors leave it null, and
     * createCardView passes it to the screenshot page as it is.
     */
    private DeviceInfo model;

    /**
     * Back and search buttons from addControls, exposed through getLeftView and getRightView; no
     * listeners are attached here.
     */
    private View leftView;
    private View rightView;

    public AssistantHomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public AssistantHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AssistantHomeView(Context context, DeviceInfo deviceInfo) {
        super(context);
        // Assigned before initViews because initViews reaches createCardView, which reads model.
        this.model = deviceInfo;
        initViews(context);
    }

    /**
     * Resources.getColor(int, Theme) exists only from API 23; older releases use the
     * single-argument form. Same body as resolveColorRes.
     */
    private int resolveColor(int resId) {
        int color = 0;
        // 判断版本号，如果小于M则不使用新方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(resId, null);
        } else {
            color = getResources().getColor(resId);
        }
        return color;
    }

    /**
     * oldPage is the page left and newPage the new one. The tabs are the TextViews built in
     * createTabViews: the new tab turns blue and the old one gets the unselected colour back.
     */
    public final void onPageSelected(int oldPage, int newPage, View newTab) {
        new StringBuilder().append("page select old position:").append(oldPage).append(",new postion:").append(newPage);

        // The indexes follow the order of pageViews in initPager: 0 video, 1 screenshots, 2 apps;
        // these stops match pausePage.
        if (oldPage == 0) {
            ((VideoHomeView) getVideoView()).stopPlayback();
        } else if (oldPage == 1) {
            cardView.stopAutoMove();
        } else if (oldPage == 2) {
            appView.stopBannerAutoMove();
        }
        // Refreshes the pager's current page rather than newPage, so the two are expected to agree
        // when this runs.
        refreshPage(pageView.getCurPage());
        if (newTab instanceof TextView) {
            ((TextView) newTab).setTextColor(resolveColor(R.color.v5_blue_color));
        }
        // The cast holds because every tab comes from createTabViews; a null tab is skipped.
        TextView oldTab = (TextView) pageView.getTabView(oldPage);
        if (oldTab != null) {
            oldTab.setTextColor(resolveColor(R.color.blue_focus_40_black));
        }

    }

    private void initViews(Context context) {

        setBackgroundResource(R.color.v5_controller_bg);

        // Mainland China gets the tabbed pager; every other region gets a single full-size video
        // page.
        if (AppConfig.isMainlandChinaRegion()) {
            initPager(context);
        } else {

            addSinglePage(context);
        }

        // Added after the pages so the back and search buttons draw above them in the FrameLayout.
        // The back starts GONE.
        addControls(context);

    }

    /**
     * Reloads the page at an index. The video page reloads its content. The screenshot page
     * refreshes, posts a RefreshRunnable to its own handler and restarts banner auto-move. The app
     * page loads data only while categoryLoaded is false, then redraws its category list and
     * banner if they exist. Any other index does nothing.
     */
    private void refreshPage(int page) {

        if (page == 0) {
            ((VideoHomeView) getVideoView()).loadContent();
        } else if (page == 1) {
            ScreenshotHomeView view = cardView;
            view.refreshScreenshots();
            Runnable refreshThread = RefreshRunnable.create(view);
            view.handler.post(refreshThread);
            view.bannerPager.setAutoMove(true);
        } else if (page == 2) {
            AppHomeView homeView = appView;
            if (!homeView.categoryLoaded) {
                homeView.loadData();
            }

            // The adapter and banner header may not exist yet, so each is null-checked before
            // redrawing.
            if (homeView.categoryAdapter != null) {
                homeView.categoryAdapter.notifyDataSetChanged();
            }
            if (homeView.bannerHeader != null) {
                homeView.bannerHeader.refreshPager();
            }

        }

    }

    private void resumeVideo() {
        if (videoView != null) {
            videoView.onPause();
        }
    }

    /**
     * Same stop calls by page index as the first half of onPageSelected.
     */
    private void pausePage(int page) {
        if (page == 0) {
            ((VideoHomeView) getVideoView()).stopPlayback();
        } else if (page == 1) {
            cardView.stopAutoMove();
        } else if (page == 2) {
            appView.stopBannerAutoMove();
        }

    }

    private void initPager(Context context) {
        pageView = new PagerView(context);
        // Tab bar height is the margin_150 dimension truncated to int; the cast of the params
        // assumes the tab container sits in a FrameLayout.
        int tabHeight = (int) getResources().getDimension(R.dimen.margin_150);

        PagerView.PagerTab tab = pageView.tabBar;
        LayoutParams tabParam = (LayoutParams) tab.tabContainer.getLayoutParams();
        tabParam.height = tabHeight;
        tabParam.width = LayoutParams.MATCH_PARENT;
        tab.tabContainer.setLayoutParams(tabParam);

        // Tabs are set before the pages; the pages are built in the index order the rest of this
        // class relies on.
        pageView.setTabViews(createTabViews(context));
        View[] pageViews = new View[3];
        pageViews[0] = createVideoView(context);
        pageViews[1] = createCardView(context);
        pageViews[2] = createAppView(context);
        pageView.setPageViews(pageViews);
        pageView.getPager().setBackgroundResource(R.color.assistant_home_page_color);
        addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        pageView.setOnPageSelectListener(new HomeViewPagerCallback(this));
        pageView.setPageTabInterval(getTabInterval());
        TextView curTabView = (TextView) pageView.getCurTabView();
        // The starting tab gets the same blue that onPageSelected gives a newly chosen tab; the
        // others keep the unselected colour from createTabViews.
        curTabView.setTextColor(resolveColorRes(R.color.v5_blue_color));
    }

    /**
     * Here the video view is the only child before the buttons and fills the frame; pageView,
     * cardView and appView stay null.
     */
    private void addSinglePage(Context context) {
        View videoView = createVideoView(context);
        addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Same body as resolveColor; used for the tab colours while they are built.
     */
    private int resolveColorRes(int resId) {

        int color = 0;
        // 判断版本号，如果小于M则不使用新方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = getResources().getColor(resId, null);
        } else {
            color = getResources().getColor(resId);
        }
        return color;
    }

    /**
     * Back sits at top-left and search at top-right, both wrap-content with the icon centred; the
     * views are kept in leftView and rightView.
     */
    private void addControls(Context context) {
        // 添加返回和搜索按钮
        ImageView backView = new ImageView(context);
        LayoutParams backParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backParams.gravity = Gravity.TOP | Gravity.LEFT;
        backView.setImageResource(R.drawable.btn_back_grey_v5);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        addView(backView, backParams);

        ImageView searchView = new ImageView(context);
        LayoutParams searchParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchParams.gravity = Gravity.TOP | Gravity.RIGHT;
        searchView.setImageResource(R.drawable.ic_search_touping);
        searchView.setContentDescription(context.getString(R.string.search)); // its spoken name, the word its picture shows
        searchView.setScaleType(ImageView.ScaleType.CENTER);
        addView(searchView, searchParams);

        leftView = backView;
        rightView = searchView;

        leftView.setVisibility(View.GONE);
    }

    /**
     * Makes one centred TextView per entry of the assistant_tab array, in the array's order. Each
     * is at least finger_size in both directions, with text size in raw pixels from text_size_42,
     * 20 px side padding and the unselected colour.
     */
    private View[] createTabViews(Context context) {
        String[] tabs = getResources().getStringArray(R.array.assistant_tab);
        View[] tabViews = new View[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(tabs[i]);
            tab.setGravity(Gravity.CENTER);
            int finger = getResources().getDimensionPixelSize(R.dimen.finger_size); // a finger's size, in its bar of 50 dp
            tab.setMinHeight(finger);
            tab.setMinWidth(finger);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_size_42));
            tab.setTextColor(resolveColorRes(R.color.blue_focus_40_black));
            tab.setPadding(20, 0, 20, 0);
            tabViews[i] = tab;
        }
        return tabViews;
    }

    private View createAppView(Context context) {

        appView = new AppHomeView(context);
        return appView;
    }

    /**
     * Also stores the view in videoView for getVideoView, onResume and onPause; the region test
     * matches the one in initViews, so the China page always comes with the pager.
     */
    private View createVideoView(Context context) {

        if (AppConfig.isMainlandChinaRegion()) {
            videoView = new VideoChinaHomeView(context);
        } else {
            videoView = new VideoIndiaHomeView(context);
        }

        return videoView;
    }

    private View createCardView(Context context) {
        // model is null here unless the DeviceInfo constructor was used.
        cardView = new ScreenshotHomeView(context,model);
        return cardView;
    }

    /**
     * Spacing between tabs, from the margin_120 dimension truncated to int; protected so a
     * subclass can change it.
     */
    protected int getTabInterval() {
        return (int) getResources().getDimension(R.dimen.margin_120);
    }

    /**
     * With a pager, refreshes only the page on screen; without one, reloads the single video page.
     * Then logs an IR analytics event whose label names the region.
     */
    public final void onResume() {

        if (pageView != null) {
            refreshPage(pageView.getCurPage());
        } else {
            if (videoView != null) {
                videoView.loadContent();
            }
        }

        if (AppConfig.isMainlandChinaRegion()) {
            Analytics2.trackIrEvent("milink", "MiTV_China");
        } else {

            Analytics2.trackIrEvent("milink", "MiTV_India");
        }

    }

    /**
     * Stops all three pages, whatever is on screen; cardView and appView are null in single-page
     * mode, hence the checks.
     */
    public final void onPause() {

        if (videoView != null) {
            videoView.stopPlayback();
        }

        if (cardView != null) {
            cardView.stopAutoMove();
        }

        if (appView != null) {
            appView.stopBannerAutoMove();
        }

    }

    public View getVideoView() {
        return videoView;
    }

    /**
     * Page 2 of the pager; needs pageView, which only the pager path creates.
     */
    public View getAppView() {
        return pageView.getPageView(2);
    }

    public View getScreenShotView() {
        return pageView.getPageView(1);
    }

    public View getLeftView() {
        return leftView;
    }

    public PagerView getPageView() {
        return pageView;
    }

    public View getRightView() {
        return rightView;
    }
}
