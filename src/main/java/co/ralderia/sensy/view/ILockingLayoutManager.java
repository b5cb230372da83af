/*
 * Lets callers turn user scrolling of a layout manager off and back on.
 */
package co.ralderia.sensy.view;

public interface ILockingLayoutManager {
	public void lockScroll();
	public void unlockScroll();
}
