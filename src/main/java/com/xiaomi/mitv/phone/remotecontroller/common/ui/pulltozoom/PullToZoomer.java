/*
 * Contract for pull-to-zoom views: header, zoom and root views, state flags, and reading layout
 * attributes.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.pulltozoom;

import android.content.res.TypedArray;
import android.view.View;

public interface PullToZoomer<T extends View> {

	View getHeaderView();

	View getZoomView();

	boolean isReleasing();

	boolean isParallax();

	boolean isZoomEnabled();

	boolean isHeaderHidden();

	T getPullRootView();

	void loadAttributes(TypedArray typedArray);

}
