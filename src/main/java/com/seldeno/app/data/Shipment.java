/*
 * A shipment with id, carrier, weight, destination zip, package count and a list of parcels typed
 * as Route.Stop.
 */
package com.seldeno.app.data;

import java.util.List;

/**
 * 货物运单
 *
 */
public final class Shipment implements Entity {
	private static final long serialVersionUID = -9111016058976337169L;

	/**
	 * 运单号
	 */
	public int shipmentId;
	/**
	 * 运货公司
	 */
	public String carrier;
	/**
	 * 克数
	 */
	public int weightGrams;
	public int destinationZip;
	/**
	 * 包裹数量
	 */
	public short packageCount;
	public List<Route.Stop> parcels;
}
