/*
 * Forwards a row click to the static DeviceListAdapter.handleItemClick, passing the owning adapter
 * and the clicked view. The constructor is private, so instances come from of().
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class AdvItemClickListener implements View.OnClickListener {
	private final DeviceListAdapter outer;

	private AdvItemClickListener(DeviceListAdapter outer) {
		this.outer = outer;
	}

	public static View.OnClickListener of(DeviceListAdapter outer) {
		return new AdvItemClickListener(outer);
	}

	private static View.OnClickListener wrap(DeviceListAdapter outer) {
		return new AdvItemClickListener(outer);
	}

	@Override
	public final void onClick(View v) {
		DeviceListAdapter.handleItemClick(outer, v);
	}
}
