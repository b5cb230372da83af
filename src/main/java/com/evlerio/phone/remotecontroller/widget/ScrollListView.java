/*
 * A ListView that lets the user drag its content past the first or last item, revealing a header
 * or footer frame whose height follows the drag, and springs back when the finger lifts.
 * onTouchEvent notes whether the list is at an edge and turns further vertical movement into
 * height changes through setHeaderPadding or setFooterPadding. On UP or CANCEL it starts a
 * PaddingAnimation that shrinks that height to 0. Each height change made through those two
 * methods is reported to the BinderStateListener, with footer values negated. Every constructor
 * adds the header and footer frames, and addFooterView keeps the pull footer last.
 */
package com.evlerio.phone.remotecontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.evlerio.phone.remotecontroller.listener.BinderStateListener;

public class ScrollListView extends ListView {

	/**
	 * Set when a drag starts at an edge and cleared on UP or CANCEL; while both are false, MOVE
	 * events keep re-checking the edges instead of pulling.
	 */
	private boolean atTop;
	private boolean atBottom;

	/**
	 * Current pulled height of each frame; UP or CANCEL closes the header first if both are
	 * nonzero.
	 */
	private int headerPadding = 0;
	private int footerPadding = 0;

	/**
	 * initPullViews runs inside the constructor while these are still 0, so both frames start with
	 * zero height.
	 */
	private int viewContentTopPadding = 0;
	private int viewContentBottomPadding = 0;

	/** In pixels */
	private static final int TOUCH_SLOP = 30;

	// Undersrcoll resistance in px.
	private static final float DRAG_FACTOR = 1.7f;
	private static final int ANIMATION_DURATION = 300;

	/**
	 * When false, a list whose first and last positions are both visible cannot be pulled.
	 */
	private boolean noFillPullEnable = true;

	private boolean canPullDown = true;
	private boolean canPullUp = true;

	/**
	 * Moves of 5 px or less are ignored without advancing dragStartY, so small moves add up until
	 * they pass this limit.
	 */
	private final int overscrollLimit = 5;

	private VelocityTracker velocityTracker;
	private LinearLayout headerContainer;
	private FrameLayout headerFrame;
	private LinearLayout footerContainer;
	private FrameLayout footerFrame;
	private BinderStateListener swipeListener;

	private static final int MAX_VELOCITY_UNITS = 1000;
	private static final String TAG = "ScrollListView";
	/**
	 * Y of the last move that was turned into a pull; each applied step moves it to the current Y,
	 * so the next step uses only the new distance.
	 */
	private float dragStartY;
	private float lastTouchY;

	public ScrollListView(Context context) {
		super(context);
		initPullViews();
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPullViews();
	}

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPullViews();
	}

	/**
	 * whether the list is at bottom.
	 **/
	private boolean isAtBottom() {

		// Positions include the header and footer containers added in initPullViews, so this
		// checks whether the pull footer's position is visible.
		return getLastVisiblePosition() == getCount() - 1 && getCount() > 0;
	}

	/**
	 * whether the list is at top.
	 **/
	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && getCount() > 0;
	}

	/**
	 * Uses its own lastTouchY, separate from dragStartY, which advances on MOVE only after more
	 * than TOUCH_SLOP of travel, e.g. from 100 to 131 but not to 129. The tracker is recycled at
	 * UP or CANCEL and obtained again at the next event.
	 */
	private boolean handleSwipeTouch(MotionEvent event) {
		if (this.swipeListener != null) {
			if (this.velocityTracker == null) {
				this.velocityTracker = VelocityTracker.obtain();
			}
			this.velocityTracker.addMovement(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				this.lastTouchY = event.getY();
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				float dY = event.getY() - this.lastTouchY;
				if (dY > TOUCH_SLOP) {
					// swipe down
				} else if (dY < -TOUCH_SLOP) {
					// swipe up
				} else {
					this.velocityTracker.computeCurrentVelocity(1000);
					this.velocityTracker.getYVelocity();
				}

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}

				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float lastMoveY = event.getY();
				float dY = lastMoveY - this.lastTouchY;

				if (dY > TOUCH_SLOP) {
					this.lastTouchY = lastMoveY;
					// swipe down
				} else if (dY < -TOUCH_SLOP) {
					// swipe up
					this.lastTouchY = lastMoveY;
				}

				break;
			}
			}
		}
		return true;
	}

	/**
	 * Each frame sits inside a LinearLayout so its height can be changed through LinearLayout
	 * params. Both containers are added as non-selectable with no data. The footer is added
	 * through super, which skips the overriding addFooterView that removes the pull footer first.
	 */
	private void initPullViews() {

		// init header views
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.headerContainer = new LinearLayout(getContext());
		this.headerContainer.setLayoutParams(layoutParams);
		this.headerFrame = new FrameLayout(getContext());
		LinearLayout.LayoutParams headerPArams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				viewContentTopPadding, 16.0f);

		this.headerContainer.addView(this.headerFrame, headerPArams);
		super.addHeaderView(headerContainer, null, false);

		// init footer views
		this.footerContainer = new LinearLayout(getContext());
		this.footerContainer.setLayoutParams(layoutParams);
		this.footerFrame = new FrameLayout(getContext());
		LinearLayout.LayoutParams footerPArams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				viewContentBottomPadding, 16.0f);

		this.footerContainer.addView(this.footerFrame, footerPArams);

		super.addFooterView(footerContainer, null, false);

	}

	/**
	 * Starts the shrink from the current header height unless an animation on this view is still
	 * running.
	 */
	private void animateHeaderClose() {
		// Already animating closed.
		if (getAnimation() != null && !getAnimation().hasEnded()) {
			return;
		}
		startAnimation(new PaddingAnimation(headerPadding, true));
	}

	private void animateFooterClose() {
		// Already animating closed.
		if (getAnimation() != null && !getAnimation().hasEnded()) {
			return;
		}

		startAnimation(new PaddingAnimation(footerPadding, false));
	}

	private void obtainVelocityTracker() {

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	public void addFooterView(View footerViews, Object data, boolean isSelectable) {
		// Removing and re-adding the pull footer around the caller's view keeps the pull footer
		// below every footer added through this overload.
		removeFooterView(footerContainer);
		super.addFooterView(footerViews, data, isSelectable);
		super.addFooterView(footerContainer, null, false);
	}

	public int getViewContentBottomPadding() {
		return viewContentBottomPadding;
	}

	public int getViewContentTopPadding() {
		return viewContentTopPadding;
	}

	/**
	 * Heights are reported negated: a footer growing from 0 to 20 reports (0, -20).
	 * setHeaderPadding reports the same change as (0, 20).
	 */
	private void setFooterPadding(int footerPadding) {
		this.footerPadding = footerPadding;

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.footerFrame
				.getLayoutParams();
		int statusChanged = layoutParams.height;
		layoutParams.height = Math.round(footerPadding);
		this.footerFrame.setLayoutParams(layoutParams);
		if (this.swipeListener != null) {
			this.swipeListener.onStatusChanged(-statusChanged,
					-layoutParams.height);
		}

	}

	private void setHeaderPadding(int headerPadding) {

		this.headerPadding = headerPadding;

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.headerFrame
				.getLayoutParams();
		int statusChanged = layoutParams.height;
		layoutParams.height = Math.round(headerPadding);
		this.headerFrame.setLayoutParams(layoutParams);
		if (this.swipeListener != null) {
			this.swipeListener.onStatusChanged(statusChanged,
					layoutParams.height);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Its return value is ignored; onTouchEvent always ends by handing the event to ListView,
		// so normal scrolling and flinging continue while the frames resize.
		handleSwipeTouch(event);

		/* If scroller don't has stopped. */
		if (getAnimation() != null && !getAnimation().hasEnded()) {
			// A new touch stops a running close animation and leaves the frame at its partly
			// closed height, so the next pull continues from there.
			getAnimation().cancel();
			clearAnimation();
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			// The edges are captured at touch-down and decide the pull until UP or CANCEL resets
			// them.
			atTop = isAtTop();
			atBottom = isAtBottom();

			dragStartY = event.getY();

			if (atTop || atBottom) {
				new StringBuilder("start to scroll:").append(dragStartY);
			}

			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {

			if (headerPadding != 0) {
				// Close the header.
				if (getAnimation() == null || getAnimation().hasEnded()) {
					startAnimation(new PaddingAnimation(headerPadding, true));
				}
			} else if (footerPadding != 0) {
				// Close the footer.
				if (getAnimation() == null || getAnimation().hasEnded()) {
					startAnimation(new PaddingAnimation(footerPadding, false));
				}
			}

			atTop = false;
			atBottom = false;

			break;
		}
		case MotionEvent.ACTION_MOVE: {

			// The drag began mid-list, so dragStartY follows the finger until an edge is reached
			// and the pull counts only from that point.
			if (!atTop && !atBottom) {

				dragStartY = event.getY();

				atTop = isAtTop();
				atBottom = isAtBottom();

				if (atTop || atBottom) {
					new StringBuilder("start to scroll:").append(dragStartY);
				}

			} else {

				// Pulling is disabled, or the whole list is visible and
				// pulling it is not enabled.
				if ((atTop && atBottom && !noFillPullEnable)
						|| (!canPullDown && !canPullUp)) {

					break;
				}

				float currentY = event.getY();

				// A 17 px downward drag gives scrollDistance 17 / 1.7 = 10, so the header grows by
				// 10.
				int moveChanged = (int) (currentY - dragStartY);

				if (Math.abs(moveChanged) > overscrollLimit) {

					// Convert the drag to an undersroll using the factor.
					float scrollDistance = moveChanged / DRAG_FACTOR;

					dragStartY = currentY;

					// When both edges are visible, the header takes the move only if pulling up is
					// off, or the footer is closed and the header is already open or the finger
					// moves down. Otherwise the footer branch handles it.
					if (atTop && canPullDown && (!atBottom || !canPullUp
							|| (footerPadding == 0 && (headerPadding > 0 || scrollDistance > 0)))) {
						// 1.change list header padding.
						int newHeaderPadding = Math.round(headerPadding
								+ scrollDistance);

						// Clamping at 0 means dragging back past the start closes the frame
						// instead of giving it a negative height.
						newHeaderPadding = Math.max(newHeaderPadding, 0);

						if (newHeaderPadding != headerPadding) {
							setHeaderPadding(newHeaderPadding);

							break;
						}

					} else if (atBottom && canPullUp) {
						// 1.change list footer padding.
						// Use - to reverse direction.
						int newFooterPadding = Math.round(footerPadding
								- scrollDistance);

						newFooterPadding = Math.max(newFooterPadding, 0);
						if (newFooterPadding != footerPadding) {
							setFooterPadding(newFooterPadding);
						}
					}

				}

			}
			break;
		}
		default: {
			break;
		}
		}

		// Keep the event travel downward;
		// to allow the list an overscroll,
		// break this event, to make list handle it.
		return super.onTouchEvent(event);
	}

	public void setCanPullDown(boolean canPullDown) {
		this.canPullDown = canPullDown;
	}

	public void setCanPullUp(boolean canPullUp) {
		this.canPullUp = canPullUp;
	}

	public void setNoFillPullEnable(boolean noFillPullEnable) {
		this.noFillPullEnable = noFillPullEnable;
	}

	/**
	 * set the listener notified when the header or footer height changes.
	 * 
	 * @param swipeScrollListener
	 */
	public void setOnSwipeScrollListener(BinderStateListener swipeScrollListener) {
		this.swipeListener = swipeScrollListener;
	}

	/**
	 * The view is centred inside the footer frame, whose height follows the pull.
	 */
	public final void setShowBottomSwipeView(View view) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		this.footerFrame.addView(view, layoutParams);
	}

	public final void setShowTopSwipeView(View view) {

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		this.headerFrame.addView(view, layoutParams);
	}

	public void setViewContentBottomPadding(int viewContentBottomPadding) {
		// Negative and unchanged values are ignored. Otherwise the frame height is set directly,
		// without notifying the listener.
		if (viewContentBottomPadding >= 0
				&& viewContentBottomPadding != this.viewContentBottomPadding) {
			this.viewContentBottomPadding = viewContentBottomPadding;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerFrame
					.getLayoutParams();
			params.height = this.viewContentBottomPadding;
			footerFrame.setLayoutParams(params);
		}
	}

	public void setViewContentTopPadding(int viewContentTopPadding) {
		if (viewContentTopPadding >= 0
				&& viewContentTopPadding != this.viewContentTopPadding) {
			this.viewContentTopPadding = viewContentTopPadding;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerFrame
					.getLayoutParams();
			params.height = this.viewContentTopPadding;
			headerFrame.setLayoutParams(params);
		}
	}

	/**
	 * Runs on the list itself through startAnimation. Each step writes the height through
	 * setHeaderPadding or setFooterPadding, so the listener sees every step of the close.
	 */
	private final class PaddingAnimation extends Animation {

		private boolean isHeader;
		private int startPadding;

		/**
		 * Initialize a padding animation from a start value down to 0.
		 * 
		 * @param startPadding
		 *            Beginning padding value.
		 * @param isHeader
		 *            true -> Animates the header's padding, false -> Animates
		 *            the footer's padding
		 */
		public PaddingAnimation(int startPadding, boolean isHeader) {
			this.isHeader = isHeader;
			this.startPadding = startPadding;

			setDuration(ANIMATION_DURATION);
		}

		/**
		 * Perform padding animation.
		 * 
		 * @param intepolatedTime
		 *            Current normalized animation time
		 * @param transformation
		 *            Unused in this Animation
		 */
		@Override
		protected final void applyTransformation(float intepolatedTime,
				Transformation transformation) {
			// The height is linear in the interpolated time: a start of 50 at time 0.4 gives 50 -
			// 20 = 30, reaching 0 at time 1. The cast truncates toward 0.
			int newPadding = (int) (startPadding - startPadding
					* intepolatedTime);

			newPadding = newPadding < 0 ? 0 : newPadding;

			if (isHeader) {
				setHeaderPadding(newPadding);
			} else {
				setFooterPadding(newPadding);
			}
		}
	}

}
