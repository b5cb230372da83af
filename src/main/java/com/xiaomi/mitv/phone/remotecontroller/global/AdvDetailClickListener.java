/*
 * Sends a click on the ad detail text to ControllerListAdapter.showAdv. That method passes the
 * adapter's context and current adInfo to AdUtils.onAdClick. Each instance holds only the adapter
 * it forwards to.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.view.View;

final class AdvDetailClickListener implements View.OnClickListener {
	private final ControllerListAdapter outer;

	private AdvDetailClickListener(ControllerListAdapter outer) {
		this.outer = outer;
	}

	public static View.OnClickListener of(ControllerListAdapter outer) {
		return new AdvDetailClickListener(outer);
	}

	private static View.OnClickListener wrap(ControllerListAdapter outer) {
		return new AdvDetailClickListener(outer);
	}

	@Override
	public final void onClick(View v) {
		outer.showAdv();
	}
}
