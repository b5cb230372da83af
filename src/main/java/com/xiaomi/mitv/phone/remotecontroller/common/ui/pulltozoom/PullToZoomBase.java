/*
 * Wraps a subclass-built root view, inflates optional zoom and header views from XML attributes,
 * and turns vertical drags into calls on abstract hooks. onInterceptTouchEvent claims a gesture
 * once a vertical move passes the touch slop while canPull holds or the content view cannot scroll
 * further up. onTouchEvent then feeds each move to movePull, applies a halved zoom offset while
 * the content is at the top, and on lift calls onFling for fast swipes and startRelease when an
 * offset was applied. The pulling and releasing flags carry gesture state between both handlers.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.pulltozoom;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlerio.phone.remotecontroller.R;

public abstract class PullToZoomBase<T extends View> extends LinearLayout
    implements PullToZoomer<T> {

  protected int screenHeight;
  protected int screenWidth;
  private int activePointerId;
  private float lastX;
  private float lastY;
  private int minFlingVelocity;
  private int maxFlingVelocity;
  /**
   * Reference point for the zoom offset; it follows the finger until the content reaches the top,
   * then stays fixed.
   */
  private float pullStartX;
  private float pullStartY;
  /**
   * Where the gesture began; compared with the lift position to choose the fling direction.
   */
  private float touchDownX;
  private float touchDownY;
  private int touchSlop;
  private VelocityTracker velocityTracker;
  protected View headerView;
  protected T pullRootView;
  /**
   * When true both touch handlers skip their work: nothing is intercepted and onTouchEvent returns
   * false.
   */
  boolean hideHeader;
  private boolean zoomEnabled;
  private boolean parallax;
  /**
   * Set while a zoom offset has been applied during a pull; on lift it triggers startRelease, and
   * UP or CANCEL in the intercept handler clears it.
   */
  private boolean releasing;
  /**
   * True once the current gesture is claimed as a pull; it makes onInterceptTouchEvent take later
   * events and routes moves to movePull.
   */
  private boolean pulling;
  protected View zoomView;
  private ScrollListener scrollListener;
  private PullZoomListener pullZoomListener;
  /**
   * applyPullDistance divides finger travel by this, so a 100 px drag gives a 50 px zoom offset.
   */
  private static final float DRAG_FACTOR = 2.0f;

  protected abstract T createPullRootView(Context context, AttributeSet attrs);

  /**
   * Receives the vertical finger movement since the previous handled move, positive when moving
   * down.
   */
  protected abstract void movePull(float dy);

  /**
   * Receives the zoom offset, zero or negative: half the finger travel below pullStartY.
   */
  protected abstract void setPullOffset(int offset);

  public abstract void setHeaderView(View headerView);

  /**
   * open is true only for a downward fling that ends below the touch-down point.
   */
  protected abstract void onFling(boolean open);

  @Override
  public final boolean isHeaderHidden() {
    return hideHeader;
  }

  /**
   * Called on lift after a pull that applied a zoom offset.
   */
  protected abstract void startRelease();

  public PullToZoomBase(Context context) {
    this(context, null);
  }

  public PullToZoomBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.zoomEnabled = true;
    this.parallax = true;
    releasing = false;
    hideHeader = false;
    pulling = false;
    setGravity(Gravity.CENTER);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();
    maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    // Velocity is computed with computeCurrentVelocity(1000, ...), so this threshold is 300 pixels
    // per second.
    minFlingVelocity = 300;
    // The context must be an Activity, since the screen size is read through its window manager;
    // any other context fails the cast.
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) getContext()).getWindowManager().getDefaultDisplay()
        .getMetrics(displayMetrics);
    screenHeight = displayMetrics.heightPixels;
    screenWidth = displayMetrics.widthPixels;
    // Built before attributes are read so loadAttributes can attach views to it; because this runs
    // inside the constructor, the subclass's own field initialisers have not run yet.
    pullRootView = createPullRootView(context, attrs);
    if (attrs != null) {
      LayoutInflater localLayoutInflater = LayoutInflater.from(getContext());
      TypedArray localTypedArray = getContext().obtainStyledAttributes(attrs,
          R.styleable.PullToZoomView);
      // Attributes are read by raw index into the PullToZoomView styleable array, so the indices
      // follow the order of that declaration.
      int i = localTypedArray.getResourceId(2, 0);
      if (i > 0) {
        this.zoomView = localLayoutInflater.inflate(i, null, false);
      }
      i = localTypedArray.getResourceId(0, 0);
      if (i > 0) {
        this.headerView = localLayoutInflater.inflate(i, null, false);
      }
      this.parallax = localTypedArray.getBoolean(4, true);
      // The subclass hook gets the still-open array after zoomView and headerView exist; without
      // attrs it is never called.
      loadAttributes(localTypedArray);
      localTypedArray.recycle();
    }
    // The root fills this layout both ways.
    addView(pullRootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  /**
   * Lazily obtains a tracker and records the event; recycleVelocityTracker releases it at the end
   * of each gesture.
   */
  private void trackVelocity(final MotionEvent motionEvent) {
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(motionEvent);
  }

  /**
   * Hit-tests children from the last-added, topmost one down, shifting the point into each child's
   * coordinates: with scrollY 50 and a child top of 100, y 120 becomes 70. Returns true if any
   * child under the point can scroll, otherwise asks the view itself about direction -dy, so a
   * downward drag asks whether it can scroll back up. The cast truncates, so a dy under one pixel
   * becomes direction 0.
   */
  private boolean canChildScroll(final View view, final float dy, final float x,
      final float y) {
    if (view instanceof ViewGroup) {
      final ViewGroup group = (ViewGroup) view;
      final int scrollX = view.getScrollX();
      final int scrollY = view.getScrollY();
      for (int i = -1 + group.getChildCount(); i >= 0; --i) {
        final View childAt = group.getChildAt(i);
        if (x >= childAt.getLeft() - scrollX
            && x < childAt.getRight() - scrollX
            && y >= childAt.getTop() - scrollY
            && y < childAt.getBottom() - scrollY) {
          if (this.canChildScroll(childAt, dy, x + scrollX - childAt.getLeft(),
              y + scrollY - childAt.getTop())) {
            return true;
          }
        }
      }
    }
    return view.canScrollVertically((int) (-dy));
  }

  /**
   * Repeats the constructor's setup; called on a built instance it would create and add a second
   * root view.
   */
  private void initView(final Context context, final AttributeSet set) {
    setGravity(Gravity.CENTER);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();
    maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    minFlingVelocity = 300;
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) getContext()).getWindowManager().getDefaultDisplay()
        .getMetrics(displayMetrics);
    screenHeight = displayMetrics.heightPixels;
    screenWidth = displayMetrics.widthPixels;
    pullRootView = createPullRootView(context, set);
    if (set != null) {
      final LayoutInflater inflater = LayoutInflater.from(getContext());
      final TypedArray attributes = getContext()
          .obtainStyledAttributes(set, R.styleable.PullToZoomView);
      final int resourceId = attributes.getResourceId(2, 0);
      if (resourceId > 0) {
        zoomView = inflater.inflate(resourceId, null, false);
      }
      final int resourceId2 = attributes.getResourceId(0, 0);
      if (resourceId2 > 0) {
        headerView = inflater.inflate(resourceId2, null, false);
      }
      parallax = attributes.getBoolean(4, true);
      loadAttributes(attributes);
      attributes.recycle();
    }
    addView(pullRootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  /**
   * min keeps only downward travel: pullStartY 300 and lastY 400 give round(-100 / 2) = -50, while
   * upward travel gives 0.
   */
  private void applyPullDistance() {
    this.setPullOffset(Math.round(Math.min(this.pullStartY - this.lastY, 0.0f)
        / DRAG_FACTOR));
  }

  /**
   * Nulling the field makes the next gesture obtain a fresh tracker.
   */
  private void recycleVelocityTracker() {
    if (this.velocityTracker != null) {
      this.velocityTracker.clear();
      this.velocityTracker.recycle();
      this.velocityTracker = null;
    }
  }

  @Override
  public final boolean isZoomEnabled() {
    return this.zoomEnabled;
  }

  @Override
  public final boolean isReleasing() {
    return this.releasing;
  }

  @Override
  public final boolean isParallax() {
    return this.parallax;
  }

  protected abstract boolean canPull();

  protected abstract boolean isAtTop();

  public View getContentView() {
    return null;
  }

  @Override
  public View getHeaderView() {
    return this.headerView;
  }

  @Override
  public T getPullRootView() {
    return this.pullRootView;
  }

  @Override
  public View getZoomView() {
    return this.zoomView;
  }

  /**
   * Returns the pulling flag after updating it, except that UP and CANCEL reset both flags and
   * return false.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
    boolean intercept = false;
    if (!this.hideHeader) {
      int action = motionEvent.getAction();
      // ACTION_UP and ACTION_CANCEL both end any pull and clear releasing.
      if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
        // Once pulling, every later event other than DOWN is intercepted without further checks.
        if (action != MotionEvent.ACTION_DOWN && this.pulling) {
          intercept = true;
        } else {
          switch (action) {
          case MotionEvent.ACTION_DOWN: {
            this.activePointerId = motionEvent.getPointerId(0);
            float y = motionEvent.getY();
            this.pullStartY = y;
            this.lastY = y;
            this.touchDownY = y;
            float x = motionEvent.getX();
            this.pullStartX = x;
            this.lastX = x;
            this.touchDownX = x;
            // pulling is cleared here only when canPull returns true.
            if (canPull()) {
              this.pulling = false;
            }
            break;
          }
          case MotionEvent.ACTION_MOVE: {
            float y = motionEvent.getY();
            float x = motionEvent.getX();
            // lastY is not advanced until the slop is passed, so dy grows from the touch-down
            // point: with a slop of 24, moving from y 100 to 130 while x changes by 5 gives dy 30,
            // which starts the pull.
            float dy = y - this.lastY;
            // Besides canPull, a downward drag also qualifies when the content view cannot scroll
            // further up.
            if (canPull() || dy > 0.0f && getContentView() != null
                && !canChildScroll(getContentView(), dy, x, y)) {
              float dx = x - this.lastX;
              float abs = Math.abs(dy);
              if (abs > this.touchSlop && abs > Math.abs(dx)) {
                this.lastY = y;
                this.lastX = x;
                this.pulling = true;
              }
            }
            if (dy != 0.0f && this.scrollListener != null && dy < 0.0f
                && getContentView() != null
                && !canChildScroll(getContentView(), dy, x, y)) {
              // the scroll listener is not notified here
            }
            break;
          }
          default:
            break;
          }
          intercept = this.pulling;
        }
      } else {
        this.pulling = false;
        this.releasing = false;
      }
    }
    return intercept;
  }

  @Override
  public boolean onTouchEvent(@NonNull final MotionEvent motionEvent) {
    boolean b = true;
    // Every event is recorded before any early exit, so the tracker is non-null when UP or CANCEL
    // reads it.
    this.trackVelocity(motionEvent);
    if (this.hideHeader) {
      b = false;
    } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && motionEvent.getEdgeFlags() != 0) {
      b = false;
    } else {
      switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        this.activePointerId = motionEvent.getPointerId(0);
        this.lastY = (this.pullStartY = (this.touchDownY = motionEvent.getY()));
        this.lastX = (this.pullStartX = (this.touchDownX = motionEvent.getX()));
        if (this.canPull()) {
          this.pulling = true;
          break;
        }
        break;
      }
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP: {
        if (!this.pulling) {
          this.releasing = false;
          this.recycleVelocityTracker();
          break;
        }
        this.pulling = false;
        final VelocityTracker velocityTracker = this.velocityTracker;
        velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
        final float yVelocity = velocityTracker.getYVelocity(this.activePointerId);
        if (Math.abs(yVelocity) > this.minFlingVelocity) {
          // Speed above 300 px/s counts as a fling: +800 with the finger ending 60 px below
          // touch-down opens, while -800 closes.
          this.onFling(yVelocity > 0.0f && motionEvent.getY() - this.touchDownY > 0.0f);
        }
        this.recycleVelocityTracker();
        // Only pulls that applied a zoom offset start the release.
        if (this.releasing) {
          this.startRelease();
          this.releasing = false;
          break;
        }
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        if (this.pulling) {
          this.movePull(motionEvent.getY() - this.lastY);
          this.lastY = motionEvent.getY();
          this.lastX = motionEvent.getX();
          // At the top with zoom on, the offset is measured from a fixed pullStartY; before that
          // the reset below keeps pullStartY at the finger, so the offset starts from zero when
          // the top is reached.
          if (this.isAtTop() && this.zoomEnabled) {
            this.setPullOffset(Math.round(Math.min(this.pullStartY - this.lastY, 0.0f) / 2.0f));
            this.releasing = true;
            break;
          }
          this.pullStartY = this.lastY;
          this.pullStartX = this.lastX;
          break;
        }
        else {
          final float y = motionEvent.getY();
          final float x = motionEvent.getX();
          final float dy = y - this.lastY;
          // Same claim test as in onInterceptTouchEvent, for moves that reach this view without
          // being intercepted.
          if (this.canPull() || (dy > 0.0f && this.getContentView() != null && !this.canChildScroll(this.getContentView(), dy, x, y))) {
            final float dx = x - this.lastX;
            final float abs = Math.abs(dy);
            if (abs > this.touchSlop && abs > Math.abs(dx)) {
              this.lastY = y;
              this.lastX = x;
              this.pulling = true;
              break;
            }
            break;
          }
          break;
        }
      }
      default:
        break;
      }
    }
    return b;
  }

  public void setHideHeader(boolean hide) {
    this.hideHeader = hide;
  }

  public void setOnPullZoomListener(
      final PullToZoomBase.PullZoomListener pullZoomListener) {
    this.pullZoomListener = pullZoomListener;
  }

  public void setOnScrollListener(final PullToZoomBase.ScrollListener scrollListener) {
    this.scrollListener = scrollListener;
  }

  public void setParallax(final boolean parallax) {
    this.parallax = parallax;
  }

  public void setZoomEnabled(final boolean zoomEnabled) {
    this.zoomEnabled = zoomEnabled;
  }

  public abstract void setZoomView(View zoomView);

  public interface ScrollListener {

    void onScrollEnd();

    void onScrollStart();
  }

  public interface PullZoomListener {

    void onZoomEnd();

    void onZoomStart();
  }
}
