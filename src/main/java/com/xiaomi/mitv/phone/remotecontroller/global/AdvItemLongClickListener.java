/*
 * Forwards a click to the static DeviceListAdapter.handleItemClickSecondary with the owning
 * adapter and the clicked view. It is registered as a View.OnClickListener, so it receives
 * ordinary clicks.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class AdvItemLongClickListener implements View.OnClickListener {
	private final DeviceListAdapter outer;

	private AdvItemLongClickListener(DeviceListAdapter outer) {
		this.outer = outer;
	}

	public static View.OnClickListener of(DeviceListAdapter outer) {
		return new AdvItemLongClickListener(outer);
	}

	private static View.OnClickListener wrap(DeviceListAdapter outer) {
		return new AdvItemLongClickListener(outer);
	}

	@Override
	public final void onClick(View v) {
		DeviceListAdapter.handleItemClickSecondary(outer, v);
	}
}
