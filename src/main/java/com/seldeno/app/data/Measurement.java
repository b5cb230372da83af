/*
 * One sensor measurement: label, integer value, a single-character status, unit, channel, sensor
 * name and sample id.
 */
package com.seldeno.app.data;

public final class Measurement implements Entity {
	private static final long serialVersionUID = -7886557826834702540L;

	public String label;
	public int value;
	public char status;
	public String unit;
	public short channel;
	public String sensor;
	public int sampleId;
}
