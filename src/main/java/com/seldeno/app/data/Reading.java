/*
 * One sensor reading: float value and threshold, status text, sensor id, sample count and an int
 * array of samples.
 */
package com.seldeno.app.data;

/**
 * 读取传感器探测值
 *
 */
public final class Reading implements Entity {

	public String label;
	public float value;
	public float threshold;
	public String unit;
	public String status;
	public int sensorId;
	public int sampleCount;
	public int[] samples;
}
