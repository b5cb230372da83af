/*
 * Builds a FrameLayout root holding a vertical container with a zoom container above a content
 * view. The content view's translationY runs between -(headerHeight - dragMarginTop), collapsed,
 * and 0, expanded; movePull clamps drags to that range and onFling animates to either end in 200
 * ms. While the content sits at 0, setPullOffset stretches the zoom container beyond headerHeight,
 * and on release ZoomRunner shrinks it back over 200 ms along an ease-out quintic curve.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.pulltozoom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class PullToZoomLayout extends PullToZoomBase {

  private PullToZoomLayout.ZoomRunner zoomRunner;
  private int headerHeight;
  private LinearLayout container;
  private FrameLayout zoomContainer;
  private static final Interpolator INTERPOLATOR;
  /**
   * Height of header left visible above the content when collapsed; it also shortens the content's
   * measured height.
   */
  protected int dragMarginTop;
  private View contentView;

  static {
    INTERPOLATOR = ZoomInterpolator.getInstance();
  }

  public PullToZoomLayout(final Context context) {
    this(context, null);
  }

  public PullToZoomLayout(final Context context, final AttributeSet set) {
    super(context, set);
    this.zoomRunner = new PullToZoomLayout.ZoomRunner();
    // Runs after the superclass constructor, so it resets the headerHeight that loadAttributes set
    // from XML; onLayout reads it back from the laid-out zoom container. Fields without
    // initialisers keep what loadAttributes assigned.
    this.headerHeight = 0;
  }

  private void setZoomContainerSize(final int width, final int height) {
    if (this.zoomContainer != null) {
      ViewGroup.LayoutParams layoutParams;
      if ((layoutParams = this.zoomContainer.getLayoutParams()) == null) {
        layoutParams = new ViewGroup.LayoutParams(width, height);
      }
      layoutParams.width = width;
      layoutParams.height = height;
      this.zoomContainer.setLayoutParams(layoutParams);
      this.headerHeight = height;
    }
  }

  private static FrameLayout initView(final Context context, final AttributeSet set) {
    FrameLayout layout = new FrameLayout(context, set);
    layout.setId(android.R.id.list);
    return layout;
  }

  /**
   * Computes (input - 1)^5 + 1: 0 maps to 0, 0.5 to 0.96875 and 1 to 1, and inputs above 1 give
   * values just above 1.
   */
  static float easeOutQuint(final float input) {
    float shifted = input - 1.0f;
    return shifted * (shifted * shifted * shifted * shifted) + 1.0f;
  }

  private void rebuildZoomContainer() {
    if (this.zoomContainer != null) {
      // removeAllViews detaches the current children first, so the same zoomView and headerView
      // can be added again; headerView goes last and draws on top.
      this.zoomContainer.removeAllViews();
      if (this.zoomView != null) {
        this.zoomContainer.addView(this.zoomView);
      }
      if (this.headerView != null) {
        this.zoomContainer.addView(this.headerView);
      }
      // getHeight is 0 before the first layout, in which case onLayout fills headerHeight in.
      this.headerHeight = this.zoomContainer.getHeight();
    }
  }

  private void clearZoomContainer() {
    this.zoomContainer.removeAllViews();
    this.headerHeight = 0;
  }

  private boolean isPulledDown() {
    return this.contentView.getTranslationY() != -(this.headerHeight - this.dragMarginTop);
  }

  /**
   * Runs from the superclass constructor, before this class's field initialisers; the root gets
   * the android.R.id.list id.
   */
  @Override
  protected final View createPullRootView(final Context context,
      final AttributeSet set) {
    FrameLayout layout = new FrameLayout(context, set);
    layout.setId(android.R.id.list);
    return layout;
  }

  @Override
  protected final void movePull(final float dy) {
    // With headerHeight 600 and dragMarginTop 100 the range is -500 to 0: at -450 a move of -80
    // gives -530, clamped to -500, and downward moves stop at 0.
    final float translationY = this.contentView.getTranslationY() + dy;
    if (dy > 0.0f) {
      if (translationY >= 0.0f) {
        this.contentView.setTranslationY(0.0f);
      } else {
        this.contentView.setTranslationY(translationY);
      }
    } else if (Math.abs(translationY) >= this.headerHeight - this.dragMarginTop) {
      this.contentView.setTranslationY(-(this.headerHeight - this.dragMarginTop));
    } else {
      this.contentView.setTranslationY(translationY);
    }
  }

  @Override
  protected final void setPullOffset(final int offset) {
    // The offset applies only while fully expanded; a running ZoomRunner is stopped first so it
    // does not overwrite the dragged height. Offset -50 with headerHeight 600 gives 650.
    if (this.contentView.getTranslationY() == 0.0f) {
      if (this.zoomRunner != null && !this.zoomRunner.isFinished()) {
        this.zoomRunner.stop();
      }
      final ViewGroup.LayoutParams layoutParams = this.zoomContainer.getLayoutParams();
      layoutParams.height = Math.abs(offset) + this.headerHeight;
      this.zoomContainer.setLayoutParams(layoutParams);
    }
  }

  /**
   * Called from the superclass constructor with the open array; builds container, zoom container
   * and content from indices 3, 5 and 1, then adds the container to the root.
   */
  @Override
  public final void loadAttributes(final TypedArray typedArray) {
    this.container = new LinearLayout(this.getContext());
    // VERTICAL puts the zoom container above the content.
    this.container.setOrientation(LinearLayout.VERTICAL);
    this.zoomContainer = new FrameLayout(this.getContext());
    if (this.zoomView != null) {
      this.zoomContainer.addView(this.zoomView);
    }
    if (this.headerView != null) {
      this.zoomContainer.addView(this.headerView);
    }
    this.container.addView((View) this.zoomContainer);
    final int dimensionPixelSize = typedArray.getDimensionPixelSize(3, 0);
    this.dragMarginTop = typedArray.getDimensionPixelSize(5, 0);
    final int resourceId = typedArray.getResourceId(1, 0);
    if (resourceId > 0) {
      this.contentView = LayoutInflater.from(this.getContext()).inflate(resourceId, null, false);
    }
    if (this.contentView != null) {
      this.container.addView(this.contentView);
    }
    // clipChildren false lets children draw outside their parents' bounds.
    this.container.setClipChildren(false);
    this.zoomContainer.setClipChildren(false);
    ((FrameLayout) this.pullRootView).addView((View) this.container);
    // A positive header size fixes the zoom container at screen width by that height; otherwise
    // its height comes from layout.
    if (dimensionPixelSize > 0) {
      final int screenWidth = this.screenWidth;
      if (this.zoomContainer != null) {
        ViewGroup.LayoutParams layoutParams;
        if ((layoutParams = this.zoomContainer.getLayoutParams()) == null) {
          layoutParams = new ViewGroup.LayoutParams(screenWidth, dimensionPixelSize);
        }
        layoutParams.width = screenWidth;
        layoutParams.height = dimensionPixelSize;
        this.zoomContainer.setLayoutParams(layoutParams);
        this.headerHeight = dimensionPixelSize;
      }
    }
  }

  /**
   * Animates translationY over 200 ms to 0 when opening or to the collapsed position when closing,
   * doing nothing if already there.
   */
  @Override
  protected final void onFling(final boolean open) {
    ValueAnimator objectAnimator;
    if (open) {
      if (this.contentView.getTranslationY() != 0.0f) {
        objectAnimator = ObjectAnimator.ofFloat(this.contentView, "translationY",
            this.contentView.getTranslationY(), 0.0f);
      } else {
        objectAnimator = null;
      }
    } else if (this.contentView.getTranslationY() != -(this.headerHeight - this.dragMarginTop)) {
      objectAnimator = ObjectAnimator.ofFloat(this.contentView, "translationY",
          this.contentView.getTranslationY(),
          -(this.headerHeight - this.dragMarginTop));
    } else {
      objectAnimator = null;
    }
    if (objectAnimator != null) {
      objectAnimator.setDuration(200L);
      objectAnimator.start();
    }
  }

  @Override
  protected final void startRelease() {
    this.zoomRunner.start();
  }

  /**
   * True unless fully collapsed, so a pull can begin anywhere except the collapsed end.
   */
  @Override
  protected final boolean canPull() {
    return this.contentView.getTranslationY() != -(this.headerHeight - this.dragMarginTop);
  }

  @Override
  protected final boolean isAtTop() {
    return this.contentView.getTranslationY() == 0.0f;
  }

  @Override
  public View getContentView() {
    return this.contentView;
  }

  @Override
  protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Fills in headerHeight once the zoom container has a laid-out height, unless it was already
    // set.
    if (this.headerHeight == 0 && this.zoomContainer != null) {
      this.headerHeight = this.zoomContainer.getHeight();
    }
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    View.MeasureSpec.getSize(widthMeasureSpec);
    final int size = View.MeasureSpec.getSize(heightMeasureSpec);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Content is the full height minus dragMarginTop, so when
    // collapsed it spans from dragMarginTop to the bottom. Height 2000 with margin 100 gives 1900.
    if (size > 0 && this.contentView != null) {
      this.contentView.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(
          size - this.dragMarginTop, View.MeasureSpec.EXACTLY));
    }
  }

  /**
   * Only stores the value; it takes effect at the next measure and in later clamping.
   */
  public void setDragMarginTop(final int dragMarginTop) {
    this.dragMarginTop = dragMarginTop;
  }

  @Override
  public void setHeaderView(final View headerView) {
    if (headerView != null) {
      this.headerView = headerView;
      this.rebuildZoomContainer();
    }
  }

  @Override
  public void setHideHeader(final boolean hide) {
    // Acts only on a change. Hiding empties the zoom container and sets headerHeight to 0; showing
    // re-adds the views.
    if (hide != this.hideHeader) {
      super.setHideHeader(hide);
      if (hide) {
        this.zoomContainer.removeAllViews();
        this.headerHeight = 0;
      } else {
        this.rebuildZoomContainer();
      }
    }
  }

  @Override
  public void setZoomView(final View zoomView) {
    if (zoomView != null) {
      this.zoomView = zoomView;
      this.rebuildZoomContainer();
    }
  }

  /**
   * Eases the zoom container back toward headerHeight after a pull, reposting itself each step
   * until the scale reaches 1 or stop is called.
   */
  final class ZoomRunner implements Runnable {
    protected long duration;
    protected boolean finished;
    protected float startScale;
    protected long startTime;

    ZoomRunner() {
      this.finished = true;
    }

    public final void stop() {
      this.finished = true;
    }

    public final boolean isFinished() {
      return this.finished;
    }

    public final void start() {
      if (PullToZoomLayout.this.zoomView != null) {
        // Progress in run is measured with the same clock, so both calls must stay on
        // uptimeMillis.
        this.startTime = SystemClock.uptimeMillis();
        this.duration = 200L;
        // Ratio of the stretched container to its rest height: a bottom of 750 with headerHeight
        // 600 gives 1.25.
        this.startScale = PullToZoomLayout.this.zoomContainer.getBottom() / (float) PullToZoomLayout.this.headerHeight;
        this.finished = false;
        PullToZoomLayout.this.post(this);
      }
    }

    @Override
    public final void run() {
      // stop sets finished, so a step already posted exits without touching the height.
      if (PullToZoomLayout.this.zoomView != null && !this.finished) {
        if (this.startScale > 1.0) {
          // From 1.25, at 100 ms progress is 0.5, the curve gives 0.96875, scale is 1.0078 and
          // height becomes 604; from 200 ms the curve reaches at least 1, scale drops to 1 or
          // below, and the runner finishes.
          final float progress = ((float) SystemClock.uptimeMillis() - this.startTime) / this.duration;
          final float scale = this.startScale - (this.startScale - 1.0f)
              * PullToZoomLayout.INTERPOLATOR.getInterpolation(progress);
          final ViewGroup.LayoutParams layoutParams = PullToZoomLayout.this.zoomContainer.getLayoutParams();
          if (scale > 1.0) {
            layoutParams.height = (int) (scale * PullToZoomLayout.this.headerHeight);
            PullToZoomLayout.this.zoomContainer.setLayoutParams(layoutParams);
            PullToZoomLayout.this.post(this);
            return;
          }
          this.finished = true;
        }
      }
    }
  }
}
