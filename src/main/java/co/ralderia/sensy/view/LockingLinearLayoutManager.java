/*
 * A lock flag overrides both canScroll methods. While it is set, the RecyclerView sees no
 * scrollable axis and ignores user scrolling. Clearing it returns the normal answer for the
 * orientation given to the constructor.
 */
package co.ralderia.sensy.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * Toggles scroll behaviour of LinearLayoutManager
 */
public class LockingLinearLayoutManager extends LinearLayoutManager implements ILockingLayoutManager {

	/**
	 * Starts unlocked, so a new manager scrolls like a plain LinearLayoutManager.
	 */
	private boolean scrollLocked = false;

	public LockingLinearLayoutManager(Context context) {
		super(context);
	}

	public LockingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public LockingLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
