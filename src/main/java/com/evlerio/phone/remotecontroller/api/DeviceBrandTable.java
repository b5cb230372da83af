/*
 * Maps device chip names to display names for one brand. addEntry appends chip-prefix and
 * display-name pairs in order, and findDisplayName returns the display name of the first entry
 * whose prefix starts the given chip name, or else the default name.
 */
package com.evlerio.phone.remotecontroller.api;

import java.util.ArrayList;
import java.util.List;

/**
 * 被控端的友好名表格
 */
final class DeviceBrandTable {
	private static final String TAG = "DeviceBrand";
	String brand = null;//品牌
	private String defaultName = null;
	private List<DeviceIdentity> entries = new ArrayList<DeviceIdentity>();

	private String getBrand() {
		return brand;
	}

	/**
	 * 根据被控端芯片名称查询显示名字，找不到时返回默认名字
	 * @param deviceName 芯片名称
	 * @return 显示名字
	 */
	public final String findDisplayName(String deviceName) {
		// Entries are scanned in insertion order, so an earlier, shorter prefix shadows a later,
		// longer one. For example, with entries "MT" then "MT86", the name "MT8693" resolves to
		// the first entry's display name.
		for(DeviceIdentity entry : entries) {
			new StringBuilder("dm modle:").append(entry.name).append(" dm disp: ").append(entry.address);
			// A null deviceName throws NullPointerException here once the table has any entry.
			if(deviceName.startsWith(entry.name)) {
				new StringBuilder("device name:").append(entry.address);
				return entry.address;
			}
		}
		// Reached when nothing matches or the table is empty; this is null if the table was built
		// with a null name.
		return defaultName;
	}

	/**
	 * 构造函数
	 * @param brand 品牌
	 * @param name 默认显示名字
	 */
	public DeviceBrandTable(String brand, String name) {
		this.brand = brand;
		this.defaultName = name;
		this.entries.clear();
	}

	/**
	 * 向表中添加条目
	 * @param deviceName 设备芯片名字
	 * @param displayName 设备显示名字
	 */
	public final void addEntry(String deviceName, String displayName) {
		DeviceIdentity entry = new DeviceIdentity();
		entry.name = deviceName;
		entry.address = displayName;
		entries.add(entry);
	}
}
