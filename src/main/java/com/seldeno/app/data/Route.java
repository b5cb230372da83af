/*
 * A delivery route with driver, start and end hours, distance, weekday and a list of stops, each
 * with address fields, arrival minute, sequence, zone, priority and capacity.
 */
package com.seldeno.app.data;

import java.util.List;

public final class Route implements Entity {
	private static final long serialVersionUID = 1643266612132998771L;

	public int routeId;
	public String driverName;
	public int startHour;
	public int endHour;
	public int stopCount;
	public int distanceKm;
	/**
	 * Has no initializer, so stops is null until assigned; Shipment also uses Stop as its parcel
	 * type.
	 */
	public List<Stop> stops;
	public short dayOfWeek;

	public static final class Stop implements Entity {
		private static final long serialVersionUID = 2899980296377174067L;

		public int stopId;
		public String address;
		public String city;
		public String postcode;
		public String country;
		public int arrivalMinute;
		public short sequence;
		public short zone;
		/**
		 * 优先级
		 */
		public short priority;
		public short capacity;
	}
}
