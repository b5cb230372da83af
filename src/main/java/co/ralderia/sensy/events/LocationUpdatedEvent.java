/*
 * Event carrying a new Android Location fix, exposed both directly and through a getter.
 */
package co.ralderia.sensy.events;

import android.location.Location;

public class LocationUpdatedEvent {

	public Location newFix;

	public LocationUpdatedEvent(Location newFix) {
		this.newFix = newFix;
	}

	public Location getNewFix() {
		return newFix;
	}
}
