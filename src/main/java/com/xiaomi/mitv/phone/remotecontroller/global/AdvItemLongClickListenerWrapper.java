/*
 * Forwards a long press to the static DeviceListAdapter.handleItemLongClick and returns its result
 * unchanged. That method therefore decides whether the long press is consumed, which stops a
 * normal click from following it.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class AdvItemLongClickListenerWrapper implements View.OnLongClickListener {
	private final DeviceListAdapter outer;

	private AdvItemLongClickListenerWrapper(DeviceListAdapter outer) {
		this.outer = outer;
	}

	public static View.OnLongClickListener of(DeviceListAdapter outer) {
		return new AdvItemLongClickListenerWrapper(outer);
	}

	private static View.OnLongClickListener wrap(DeviceListAdapter outer) {
		return new AdvItemLongClickListenerWrapper(outer);
	}

	@Override
	public final boolean onLongClick(View v) {
		return DeviceListAdapter.handleItemLongClick(outer, v);
	}
}
