/*
 * Sends a click on the ad close button to ControllerListAdapter.reportAdvExposure. That method
 * records the "1.1.f.1" entry with AdUtils and calls notifyDataSetChanged so the list rebinds its
 * rows.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class AdvCloseClickListener implements View.OnClickListener {
	private final ControllerListAdapter outer;

	private AdvCloseClickListener(ControllerListAdapter outer) {
		this.outer = outer;
	}

	public static View.OnClickListener of(ControllerListAdapter outer) {
		return new AdvCloseClickListener(outer);
	}

	private static View.OnClickListener wrap(ControllerListAdapter outer) {
		return new AdvCloseClickListener(outer);
	}

	@Override
	public final void onClick(View v) {
		outer.reportAdvExposure();
	}
}
