/*
 * Record for one IR function: a label, a device code, an enabled flag taken from the presetted
 * argument, and a boxed sort order that may be null.
 */
package com.ixsavo.device;

public final class IrCodeSet {
	public String label = "";
	public int deviceId = 0;

	public boolean enabled = false;
	
	public Short sortOrder = 0;
	
	public IrCodeSet(String name, int code, boolean presetted, Short order) {
		label = name;
		deviceId = code;
		enabled = presetted;

		sortOrder = order;
	}
}
