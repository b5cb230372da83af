/*
 * Describes one vehicle: model, color, mileage, registration date, licence plate, wheel count,
 * float engine size, doors and seats.
 */
package com.seldeno.app.data;

import java.util.Date;

/**
 * 交通工具
 *
 */
public final class Vehicle implements Entity {
	private static final long serialVersionUID = 1L;

	public int vehicleId;
	public String model;
	public String color;
	public int mileage;
	public Date registrationDate;
	public String licensePlate;
	public short wheelCount;
	public float engineSize;
	public int doors;
	public int seats;
}
