/*
 * Wraps one scrolling content child, a ListView or a ScrollView, with a header and a footer hidden
 * behind negative padding, and scrolls the whole layout to reveal them when the user drags past
 * the content's top or bottom edge. onInterceptTouchEvent decides when a vertical drag at an edge
 * belongs to this layout. onTouchEvent then scrolls by half the finger travel and moves
 * headerState or footerState between reset and pull as the drag crosses the header height. Lifting
 * in the pull state holds the panel open and calls the refresh or load-more listener. The caller
 * ends it with finishRefresh or finishLoadMore, which animate back to zero through the shared
 * Scroller and computeScroll.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.evlerio.flvuk.remotecontroller.R;

/**
 * This file is the layout
 * which contains refreshable header and footer
 * around a scrolling content view
 */
public class PullLoadMoreScrollView extends RelativeLayout {
    /**
     * Divides finger travel for edge pulls, so a 160-pixel drag scrolls the layout 80 pixels.
     */
    static final float RESISTANCE = 2.0f;
    /**
     * Panel lifecycle: RESET while hidden, PULL once dragged past the header height, RELEASE when
     * a refresh or load-more starts, LOADING after the public setRefreshing or setLoadingMore.
     * RELEASE and LOADING both count as busy.
     */
    static final int STATE_RESET = 0;
    static final int STATE_PULL = 1;
    static final int STATE_RELEASE = 2;
    static final int STATE_LOADING = 3;
    /**
     * These values are reused as currentDirection, which tells which panel the current drag
     * reveals.
     */
    public static final int MODE_HEADER = 1;
    public static final int MODE_FOOTER = 2;
    public static final int MODE_BOTH = 3;
    /**
     * Direction for a drag that moves an already open panel; it scrolls by the full, unclamped
     * travel and springs back to zero on release.
     */
    private static final int INITIAL_DIRECTION = 0;
    /**
     * used for scrolling
     */
    private Scroller scroller;
    /**
     * Minimum vertical travel, in pixels, before onInterceptTouchEvent claims a move as a pull.
     */
    private int touchSlop;
    /**
     * the context of this
     */
    private Context context;
    /**
     * for determining whether the finger has been lifted
     */
    private boolean isDragging = false;
    /**
     * for determining whether the view is Refreshing
     */
    private int headerState = STATE_RESET;
    /**
     * for determining whether the view is LoadingMore
     */
    private int footerState = STATE_RESET;
    /**
     * for marking the edges of drag-to-refresh events
     */
    private float lastY;
    /**
     * startY is the touch-down point that every drag distance is measured from; startX only serves
     * to reject mostly horizontal moves.
     */
    private float startY;
    private float startX;
    /**
     * for determining which classification does the scroll belong to
     */
    private int currentDirection;
    /**
     * which edges (header, footer or both) can be pulled
     */
    private int mode = MODE_BOTH;
    /**
     * Child index of the scrolling content. In MODE_BOTH the header (0) and the footer (1) are
     * added before any inflated child, so the content is child 2.
     */
    private int contentIndex = 1;
    /**
     * whether disable scrolling while refreshing
     */
    private boolean disableScrollingWhileRefreshing = false;
    /**
     * whether pulling is enabled
     */
    private boolean pullToRefreshEnabled = true;
    private OnLoadMoreListener loadMoreListener;
    private OnRefreshListener refreshListener;
    /**
     * Measured once in initScroll. headerHeight is both the pull threshold and the offset used
     * while a panel is held open.
     */
    private int headerHeight = 0;
    private int footerHeight = 0;
    /**
     * Added to footerHeight when the footer is held open; it is 0 until resetLoadMoreOffset runs.
     */
    private int extraOffset = 0;
    private int loadMoreDistance = 0;
    /**
     * Stays 0 while the first drag after a refresh or load-more starts should continue from the
     * open panel position. It is set to 1 when that drag is released and cleared by the start and
     * finish methods.
     */
    private int refreshScrolled = 0;
    private int loadMoreScrolled = 0;

    /**
     * @param context context
     */
    public PullLoadMoreScrollView(Context context) {
        super(context);
        initScroll(context);
    }

    public PullLoadMoreScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroll(context);
    }

    public PullLoadMoreScrollView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        initScroll(context);
    }

    /**
     * scroll to the height
     *
     * @param h the height
     */
    private void scrollToY(int h) {
        scrollTo(0, h);
    }

    /**
     * create a new scroller
     *
     * @param context context
     */
    private void initScroll(Context context) {
        // Runs from every constructor, before inflated children are added, so the header and
        // footer take the lowest child indexes. mode is still MODE_BOTH here, because only its
        // initializer sets it.
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context)
                .getScaledTouchSlop();
        this.context = context;

        /**
         * create a new header
         */
        headerLayout = new IconTextLoadingView(this.context,
                0);
        headerLayout.setLoadingResources(R.drawable.ic_loading_famous_person,
                R.drawable.ic_loading_famous_person);
        headerLayout.setRetryText(R.string.epg_load_comment);

        /**
         * create a new footer
         */
        footerLayout = new IconTextLoadingView(this.context,
                0);
        footerLayout.setLoadingResources(R.drawable.ic_loading_famous_person,
                R.drawable.ic_loading_famous_person);
        footerLayout.setRetryText(R.string.epg_load_more_latest_comment);
        /**
         * add and measure the header
         */
        if (mode == MODE_HEADER || mode == MODE_BOTH) {
            LinearLayout.LayoutParams lLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // The header goes to index 0. Measuring it right away gives its height before any
            // layout pass, which the padding below needs.
            addView(headerLayout, 0, lLp);
            /**
             * get the height of header
             */
            measureChild(headerLayout);
            headerHeight = headerLayout.getMeasuredHeight();
        }

        /**
         * add and measure the footer
         */
        if (mode == MODE_FOOTER || mode == MODE_BOTH) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            // The footer is aligned to the parent bottom, so the negative bottom padding below
            // pushes it out of view.
            addView(footerLayout, lp);
            /**
             * get the height of footer
             */
            measureChild(footerLayout);
            footerHeight = footerLayout.getMeasuredHeight();
        }

        /**
         * to decide where to put the content and hide the header and footer
         */
        switch (mode) {
            case MODE_FOOTER:
                contentIndex = 1;
                setPadding(0, 0, 0, -footerHeight);
                break;
            case MODE_BOTH:
                contentIndex = 2;
                // Negative padding moves the header above and the footer below the visible area.
                // For example, a header of 80 and a footer of 60 give top padding -80 and bottom
                // padding -60, and the margins set in onLayout place the content between them.
                setPadding(0, -headerHeight, 0, -footerHeight);
                break;
            case MODE_HEADER:
            default:
                contentIndex = 1;
                setPadding(0, -headerHeight, 0, 0);
                break;
        }
    }

    /**
     * measure the width and height of the child
     *
     * @param child the child which is being measured
     */
    private static void measureChild(View child) {
        // Falls back to match-parent width and wrap-content height when the child has no layout
        // params yet.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is UNSPECIFIED with size 0, so the width is measured without a real
        // bound.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; match-parent or wrap-content falls to
        // UNSPECIFIED, which gives the child's natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * animate the scrolling
     * @param y
     * the target scroll position
     */
    private void animateScrollTo(int y) {
        // dy is the target minus the current position. Going from scrollY -80 to 0 gives dy 80,
        // and computeScroll applies it frame by frame.
        int dy = -(getScrollY() - y);
        /**
         * set the duration as 0.5s
         */
        int duration = 500;
        scroller.startScroll(0, getScrollY(), 0, dy, duration);
        // Schedules a draw, which calls computeScroll and so drives the Scroller.
        invalidate();
    }

    /**
     * initialize the header and footer
     */
    private void initLayouts() {
        // Create Loading Views ready for use later

        // Header
        headerLayout = new IconTextLoadingView(context,
                0);
        headerLayout.setLoadingResources(R.drawable.ic_loading_famous_person,
                R.drawable.ic_loading_famous_person);
        headerLayout.setRetryText(R.string.epg_load_comment);
        // Footer
        footerLayout = new IconTextLoadingView(context,
                0);
        footerLayout.setLoadingResources(R.drawable.ic_loading_famous_person,
                R.drawable.ic_loading_famous_person);
        footerLayout.setRetryText(R.string.epg_load_more_latest_comment);
        /**
         * add and measure the header
         */
        if (mode == MODE_HEADER || mode == MODE_BOTH) {
            LinearLayout.LayoutParams lLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            addView(headerLayout, 0, lLp);
            /**
             * get the height of header
             */
            measureChild(headerLayout);
            headerHeight = headerLayout.getMeasuredHeight();
        }

        /**
         * add and measure the footer
         */
        if (mode == MODE_FOOTER || mode == MODE_BOTH) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            addView(footerLayout, lp);
            /**
             * get the height of footer
             */
            measureChild(footerLayout);
            footerHeight = footerLayout.getMeasuredHeight();
        }

        /**
         * to decide where to put the content and hide the header and footer
         */
        switch (mode) {
            case MODE_FOOTER:
                contentIndex = 1;
                setPadding(0, 0, 0, -footerHeight);
                break;
            case MODE_BOTH:
                contentIndex = 2;
                setPadding(0, -headerHeight, 0, -footerHeight);
                break;
            case MODE_HEADER:
            default:
                contentIndex = 1;
                setPadding(0, -headerHeight, 0, 0);
                break;
        }
    }

    /**
     * scroll
     *
     * @return true if distance is legal
     */
    private boolean moveByDelta() {
        int oldY = getScrollY();
        int distance;
        switch (currentDirection) {
            case MODE_FOOTER:
                distance = Math.round(Math.max(startY - lastY, 0) / RESISTANCE);
                break;
            case MODE_HEADER:
                distance = Math.round(Math.min(startY - lastY, 0) / RESISTANCE);
                break;
            default:
                distance = Math.round(startY - lastY);
                break;
        }
        if (isRefreshing()&&refreshScrolled==0) {
            if (-headerHeight + distance < 0)
                scrollTo(0, -headerHeight + distance);
            else {
                scrollTo(0, 0);
                if (((ScrollView) getChildAt(contentIndex)).getChildAt(0).getHeight() > getChildAt(contentIndex).getHeight()) {
                    getChildAt(contentIndex).scrollTo(0, distance - headerHeight);
                }
            }
        } else if (isLoadingMore()&&loadMoreScrolled==0) {
            if (headerHeight + distance > 0)
                scrollTo(0, +headerHeight + distance);
            else {
                scrollTo(0, 0);
                if (((ScrollView) getChildAt(contentIndex)).getChildAt(0).getHeight() > getChildAt(contentIndex).getHeight()) {
                    getChildAt(contentIndex).scrollTo(0, distance + headerHeight + ((ScrollView) getChildAt(contentIndex)).getChildAt(0).getHeight() - getChildAt(contentIndex).getHeight());
                }
            }
        } else {
            scrollTo(0, distance);
        }
        if (distance != 0) {
            switch (currentDirection) {
                case MODE_HEADER:
                    if (headerState == STATE_RESET && headerHeight < Math.abs(distance)) {
                        headerState = STATE_PULL;
                        return true;
                    } else if (headerState == STATE_PULL && headerHeight >= Math.abs(distance)) {
                        headerState = STATE_RESET;
                        return true;
                    }
                    break;
                case MODE_FOOTER:
                    if (footerState == STATE_RESET && headerHeight < Math.abs(distance)) {
                        footerState = STATE_PULL;
                        return true;
                    } else if (footerState == STATE_PULL && headerHeight >= Math.abs(distance)) {
                        footerState = STATE_RESET;
                        return true;
                    }
                    break;
            }
        }
        return oldY != distance;
    }

    /**
     * check whether the content is at an edge that may be pulled in the current mode
     *
     * @return true if the content can be pulled
     */
    private boolean canPullDown() {
        // Any edge the mode allows counts, so in MODE_BOTH this is true at either the top or the
        // bottom.
        switch (mode) {
            case MODE_HEADER:
                return isAtTop();
            case MODE_FOOTER:
                return isAtBottom();
            case MODE_BOTH:
                return isAtBottom() || isAtTop();
            default:
                return false;
        }
    }

    /**
     * @return true if the TopVisibleViewPosition is toward the Up edge
     */
    private boolean isAtTop() {
        // If the content child is null or is neither a ListView nor a ScrollView, the result is
        // false.
        if (getChildCount() > 1) {
            Log.e("Ready--down", String.valueOf(getChildCount()));
            View contentAt = getChildAt(contentIndex);
            if (contentAt instanceof ListView) {
                final View firstChild = ((ListView) contentAt).getChildAt(0);
                // An empty list counts as being at the top.
                if (firstChild == null) {
                    return true;
                }
                final int tempPosition = firstChild.getTop();
                final int topEdge = ((ListView) contentAt)
                        .getListPaddingTop();
                final int firstPosition = ((ListView) contentAt)
                        .getFirstVisiblePosition();
                // Allows under 3 pixels between the first row and the list's top padding, and the
                // first visible row must be item 0.
                return Math.abs(tempPosition - topEdge) < 3
                        && firstPosition == 0;
            } else if (contentAt instanceof ScrollView) {
                Log.e("Ready--down", "scrollView");
                return contentAt.getScrollY() == 0;
            }
        }
        return false;
    }

    /**
     * @return true if the TopVisibleViewPosition is toward the Bottom edge
     */
    private boolean isAtBottom() {
        if (getChildCount() > 1) {
            Log.e("Ready--up", String.valueOf(getChildCount()));
            View contentAt = getChildAt(contentIndex);
            if (contentAt instanceof ListView) {
                final View lastChild = ((ListView) contentAt)
                        .getChildAt(((ListView) contentAt).getChildCount() - 1);
                if (lastChild == null) {
                    return true;
                }
                final int tempPosition = lastChild.getBottom();
                final int bottomEdge = contentAt.getHeight() - ((ListView) contentAt)
                        .getListPaddingBottom();
                final int lastPosition = ((ListView) contentAt)
                        .getLastVisiblePosition();
                return
                        Math.abs(tempPosition - bottomEdge) < 3
                        && lastPosition == ((ListView) contentAt)
                        .getCount() - 1;
            } else if (contentAt instanceof ScrollView) {
                Log.e("Ready--up", "scrollView");
                // A ScrollView is at the bottom when its scroll plus its height reaches the child
                // height. For example, a child of 1000, a view of 400 and scrollY 600 give 0, so
                // the result is true.
                return (contentAt.getScrollY() + contentAt.getHeight() -
                        ((ScrollView) contentAt).getChildAt(0).getHeight()) >= 0;
            }
        }
        return false;
    }

    /**
     * check whether the pull to refresh is enabled
     *
     * @return pullToRefreshEnabled
     */
    private boolean isPullToRefreshEnabled() {
        return pullToRefreshEnabled;
    }

    /**
     * check whether the scrolling is disable when refreshing or loading
     *
     * @return disableScrollingWhileRefreshing
     */
    private boolean isDisableScrollingWhileRefreshing() {
        return disableScrollingWhileRefreshing;
    }

    /**
     * check whether is refresh or not
     * @return true if yes
     */
    private boolean isRefreshing() {
        // Both RELEASE and LOADING count, so any started refresh blocks setRefreshing and changes
        // how drags are offset.
        return headerState == STATE_RELEASE || headerState == STATE_LOADING;
    }

    /**
     * check whether is loading more or not
     * @return true if yes
     */
    private boolean isLoadingMore() {
        return footerState == STATE_RELEASE || footerState == STATE_LOADING;
    }

    /**
     * notify if ready for refresh
     */
    private void startRefresh() {
        setRefreshing(true);
    }

    /**
     * notify if ready to load
     */
    private void startLoadingMore() {
        setLoadingMore(true);
    }

    /**
     * reset the header
     */
    private void resetHeader() {
        headerState = STATE_RESET;
        isDragging = false;
        animateScrollTo(0);
    }

    /**
     * reset the footer
     */
    private void resetFooter() {
        footerState = STATE_RESET;
        isDragging = false;
        animateScrollTo(0);
    }

    /**
     * Returns the direction of the current drag, not the configured mode.
     */
    protected final int getCurrentMode() {
        return currentDirection;
    }

    /**
     * Returns the footer view created in initScroll unless setFooterLayout replaced the reference.
     */
    public final View getFooterLayout() {
        return footerLayout;
    }

    protected final int getHeaderHeight() {
        return headerHeight;
    }

    public final View getHeaderLayout() {
        return headerLayout;
    }

    protected final int getMode() {
        return mode;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        Log.e("Intercept", "start");
        boolean intercept = false;
        if (pullToRefreshEnabled) {
            // If we're refreshing, and the flag is set. Eat all MOVE events
            if (!(isLoadingMore() || isRefreshing())
                    || (!disableScrollingWhileRefreshing)) {

                // Reached when nothing is running or when scrolling during a refresh is allowed;
                // otherwise the else branch intercepts every event.
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_CANCEL
                        || action == MotionEvent.ACTION_UP) {
                    // Lifting ends any drag and leaves the up event to the child.
                    isDragging = false;
                    return false;
                } else if (action != MotionEvent.ACTION_DOWN && isDragging) {
                    // Once a drag is claimed, every later non-down event is intercepted and goes
                    // to onTouchEvent.
                    intercept = true;
                } else {
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            Log.e("Intercept", "down");
                            if (canPullDown()) {
                                // The start point is recorded only when the touch goes down at a
                                // pullable edge.
                                startY = event.getY();
                                lastY = startY;
                                startX = event.getX();
                                isDragging = false;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            Log.e("Intercept", "move");
                            if (canPullDown()) {
                                final float currentY = event.getY();
                                final float diff = currentY - lastY;
                                final float newTouchOrientation = Math.abs(diff);
                                final float currentX = event.getX();
                                final float diffX = currentX - startX;
                                final float newTouchX = Math.abs(diffX);
                                // Requires vertical travel above touchSlop and larger than the
                                // horizontal travel, which is measured from startX.
                                if (newTouchOrientation > (touchSlop)
                                        && newTouchOrientation > newTouchX) {
                                    // A finger moving down at the top pulls the header, and a
                                    // finger moving up at the bottom pulls the footer. diff is
                                    // taken against lastY, which still equals startY until a drag
                                    // starts.
                                    if ((mode == MODE_HEADER || mode == MODE_BOTH)
                                            && diff >= 0.0001F && isAtTop()) {
                                        lastY = currentY;
                                        isDragging = true;
                                        currentDirection = MODE_HEADER;
                                    } else if ((mode == MODE_FOOTER || mode == MODE_BOTH)
                                            && diff <= 0.0001F && isAtBottom()) {
                                        lastY = currentY;
                                        isDragging = true;
                                        currentDirection = MODE_FOOTER;
                                    } else if ((isRefreshing()&&getScrollY()<0) || (isLoadingMore()&&getScrollY()>0)) {
                                        // dragging a header or footer that is still shown
                                        lastY = currentY;
                                        // Lets the user push an open header or footer back while
                                        // its refresh or load-more is still running.
                                        isDragging = true;
                                        currentDirection = INITIAL_DIRECTION;
                                    }
                                }
                            }
                            break;
                    }
                    // Only claimed drags are intercepted; all other events stay with the content.
                    intercept = isDragging;
                }
            } else {
                // During a refresh or load-more with scrolling disabled, every event is taken from
                // the content.
                intercept = true;
            }
        }

        return intercept;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Margins are set after the superclass layout, so they take effect on the next layout
        // pass. They keep the content below the hidden header and above the hidden footer.
        switch (mode) {
            case MODE_BOTH:
                ((LayoutParams) getChildAt(contentIndex)
                        .getLayoutParams()).setMargins(0, headerHeight, 0,
                        footerHeight);
                break;
            case MODE_FOOTER:
                ((LayoutParams) getChildAt(contentIndex)
                        .getLayoutParams()).setMargins(0, 0, 0, footerHeight);
                break;
            case MODE_HEADER:
            default:
                ((LayoutParams) getChildAt(contentIndex)
                        .getLayoutParams()).setMargins(0, headerHeight, 0, 0);
                break;
        }

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Log.e("Touch", "start");
        boolean scroll = false;
        if (!pullToRefreshEnabled) {
            scroll = false;
        } else if (!(isRefreshing() && disableScrollingWhileRefreshing)) {
            // Down events carrying edge flags are declined.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && event.getEdgeFlags() != 0) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    Log.e("Touch", "move");
                    if (isDragging) {
                        lastY = event.getY();
                        int oldY = getScrollY();
                        int distance;
                        // distance is startY minus the current y, halved and clamped: header pulls
                        // keep only negative values, footer pulls only positive. For example,
                        // startY 100 and y 260 give min(-160, 0) / 2 = -80, so scrollTo(0, -80)
                        // shows 80 pixels of header.
                        switch (currentDirection) {
                            case MODE_FOOTER:
                                distance = Math.round(Math.max(startY - lastY, 0) / RESISTANCE);
                                break;
                            case MODE_HEADER:
                                distance = Math.round(Math.min(startY - lastY, 0) / RESISTANCE);
                                break;
                            default:
                                distance = Math.round(startY - lastY);
                                break;
                        }
                        // The first drag after a refresh starts continues from the open header.
                        // With headerHeight 60 and distance 20 this gives scrollTo(0, -40). Once
                        // the sum would reach 0, the layout stays at 0 and a taller inner
                        // ScrollView scrolls to distance - headerHeight instead.
                        if (isRefreshing()&&refreshScrolled==0) {
                            if (-headerHeight + distance < 0)
                                scrollTo(0, -headerHeight + distance);
                            else {
                                scrollTo(0, 0);
                                if (getChildAt(contentIndex) instanceof ScrollView && ((ScrollView) getChildAt(contentIndex)).getChildAt(0).getHeight() > getChildAt(contentIndex).getHeight()) {
                                    getChildAt(contentIndex).scrollTo(0, distance - headerHeight);
                                }
                            }
                        } else if (isLoadingMore()&&loadMoreScrolled==0) {
                            // Load-more mirror of the case above, offset by headerHeight; past
                            // zero the inner ScrollView scrolls near its bottom. With a child of
                            // 1000, a view of 400, headerHeight 60 and distance -100, it scrolls
                            // to 560, which is 40 pixels above its bottom.
                            if (headerHeight + distance > 0)
                                scrollTo(0, +headerHeight + distance);
                            else {
                                scrollTo(0, 0);
                                if (getChildAt(contentIndex) instanceof ScrollView && ((ScrollView) getChildAt(contentIndex)).getChildAt(0).getHeight() > getChildAt(contentIndex).getHeight()) {
                                    getChildAt(contentIndex).scrollTo(0, distance + headerHeight + ((ScrollView) getChildAt(contentIndex)).getChildAt(0).getHeight() - getChildAt(contentIndex).getHeight());
                                }
                            }
                        } else {
                            scrollTo(0, distance);
                        }
                        // The state becomes PULL once |distance| exceeds headerHeight and returns
                        // to RESET when the drag comes back within it; headerHeight 60 and
                        // distance -80 set PULL. The footer case also compares against
                        // headerHeight.
                        if (distance != 0) {
                            switch (currentDirection) {
                                case MODE_HEADER:
                                    if (headerState == STATE_RESET && headerHeight < Math.abs(distance)) {
                                        headerState = STATE_PULL;
                                    } else if (headerState == STATE_PULL && headerHeight >= Math.abs(distance)) {
                                        headerState = STATE_RESET;
                                    }
                                    break;
                                case MODE_FOOTER:
                                    if (footerState == STATE_RESET && headerHeight < Math.abs(distance)) {
                                        footerState = STATE_PULL;
                                    } else if (footerState == STATE_PULL && headerHeight >= Math.abs(distance)) {
                                        footerState = STATE_RESET;
                                    }
                                    break;
                            }
                        }
                        scroll = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Log.e("Touch", "up");
                    if (isDragging) {
                        isDragging = false;
                        // Marks the held-open drag as done, so later drags in the same refresh or
                        // load-more use the plain distance.
                        if (isRefreshing()&&refreshScrolled==0) {
                            refreshScrolled = 1;
                        }
                        if (isLoadingMore()&&loadMoreScrolled==0) {
                            loadMoreScrolled = 1;
                        }
                        switch (currentDirection) {
                            // Dragging an open panel always springs back to 0 without changing the
                            // busy state.
                            case INITIAL_DIRECTION:
                                animateScrollTo(0);
                                break;
                            case MODE_FOOTER:
                                // If the footer was pulled far enough and a listener exists, the
                                // footer is held open and the listener is called; otherwise it
                                // springs back. The state stays RELEASE until finishLoadMore.
                                if (footerState == STATE_PULL && loadMoreListener != null) {
                                    setLoadingMoreInternal(true);
                                    loadMoreListener.onLoadMore();
                                } else
                                    animateScrollTo(0);
                                break;
                            case MODE_HEADER:
                                // Header counterpart: it holds the header open at -headerHeight
                                // and calls onRefresh, leaving headerState at RELEASE until
                                // finishRefresh.
                                if (headerState == STATE_PULL && refreshListener != null) {
                                    setRefreshingInternal(true);
                                    refreshListener.onRefresh();
                                } else
                                    animateScrollTo(0);
                                break;
                            default:
                                break;
                        }
                        // Consumes the up or cancel event of a drag.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    Log.e("Touch", "down");
                    // A down at an edge returns true, so later move events are delivered to this
                    // view.
                    if (canPullDown()) {
                        startY = event.getY();
                        lastY = startY;
                        scroll = true;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // While refreshing with scrolling disabled, every event is consumed.
            scroll = true;
        }
        return scroll;
    }

    /**
     * Sets the extra footer offset used by later load-more scrolls; with footerHeight 60 the
     * footer then opens to scrollY 185.
     */
    public final void resetLoadMoreOffset() {
        loadMoreDistance = 0;
        extraOffset = 125;
    }

    /**
     * When true, a running refresh or load-more makes onInterceptTouchEvent take every event, and
     * a running refresh makes onTouchEvent consume them without scrolling.
     */
    public final void setDisableScrollingWhileRefreshing(boolean disable) {
        disableScrollingWhileRefreshing = disable;
    }

    /**
     * Only the field changes: no child view is added or removed, and the heights are not measured
     * again.
     */
    public void setFooterLayout(IconTextLoadingView footerLayout) {
        this.footerLayout = footerLayout;
    }

    public void setHeaderLayout(IconTextLoadingView headerLayout) {
        this.headerLayout = headerLayout;
    }

    /**
     * Ignored while already loading. It passes through RELEASE to LOADING and calls no listener;
     * doScroll false changes the state without revealing the footer.
     */
    public final void setLoadingMore(boolean doScroll) {
        if (!isLoadingMore()) {
            setLoadingMoreInternal(doScroll);
            footerState = STATE_LOADING;
        }
    }

    protected void setLoadingMoreInternal(boolean doScroll) {
        footerState = STATE_RELEASE;
        loadMoreScrolled = 0;
        if (doScroll) {
            // A positive scroll reveals the footer below the content.
            animateScrollTo(footerHeight + extraOffset);
        }
    }

    public final void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * When false, neither touch handler intercepts or consumes events, so the content scrolls on
     * its own.
     */
    public final void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
    }

    /**
     * Ignored while already refreshing. It passes through RELEASE to LOADING and calls no
     * listener.
     */
    public final void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            setRefreshingInternal(doScroll);
            headerState = STATE_LOADING;
        }
    }

    protected void setRefreshingInternal(boolean doScroll) {
        headerState = STATE_RELEASE;
        refreshScrolled = 0;
        if (doScroll) {
            // A negative scroll reveals the header, which stays open at -headerHeight until
            // finishRefresh.
            animateScrollTo(-headerHeight);
        }
    }

    /**
     * Springs back only if a header state was set. refreshScrolled is cleared either way, so the
     * first drag of the next refresh starts from the open header.
     */
    public final void finishRefresh() {
        if (headerState != STATE_RESET) {
            headerState = STATE_RESET;
            isDragging = false;
            animateScrollTo(0);
        }
        refreshScrolled = 0;
    }

    /**
     * Footer counterpart of finishRefresh; call it once the load-more work is done.
     */
    public final void finishLoadMore() {
        if (footerState != STATE_RESET) {
            footerState = STATE_RESET;
            isDragging = false;
            animateScrollTo(0);
        }
        loadMoreScrolled = 0;
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller position and requests another frame until the animation
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Interface definition for a callback to be invoked when list/grid has been
     * LoadingMore.
     */
    public interface OnLoadMoreListener {
        /**
         * Called on the release of a footer pull after the footer is held open; finishLoadMore
         * closes it again.
         */
        void onLoadMore();
    }

    /**
     * Interface definition for a callback to be invoked when list/grid has been
     * refresh.
     */
    public static interface OnRefreshListener {
        /**
         * onRefresh
         */
        void onRefresh();
    }

    /**
     * 顶部header 视图
     */
    private IconTextLoadingView headerLayout;
    /**
     * 尾部footlayout
     */
    private IconTextLoadingView footerLayout;
}
