/*
 * GridLayoutManager whose scrolling can be switched off. While locked, both canScroll methods
 * report false, so the RecyclerView scrolls in neither direction. Unlocking restores the
 * superclass answer for the grid's orientation.
 */
package co.ralderia.sensy.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class LockingGridLayoutManager extends GridLayoutManager implements ILockingLayoutManager {

	/**
	 * Starts unlocked; lockScroll and unlockScroll only flip this flag.
	 */
	private boolean scrollLocked = false;

	public LockingGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	public LockingGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

	public LockingGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean canScrollHorizontally() {
		// ANDed with the superclass, so unlocking never enables the axis the orientation does not
		// scroll.
		return !scrollLocked && super.canScrollHorizontally();
	}

	@Override
	public boolean canScrollVertically() {
		return !scrollLocked && super.canScrollVertically();
	}

	@Override
	public void lockScroll() {
		this.scrollLocked = true;
	}

	@Override
	public void unlockScroll() {
		this.scrollLocked = false;
	}
}
