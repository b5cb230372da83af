/*
 * Plain serializable record of a remote's identity, source, matching result and sync state, held
 * entirely in public mutable fields. Unset numbers default to -1 or 0, flags default to false
 * except enabled, and strings default to null except extra.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote;

import java.io.Serializable;

public final class RemoteInfo2 implements Serializable{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 8574727161912202018L;
	// 智能类型遥控器, ac, tv, box ...
	public static final String TYPE_INFO_KEY = "type_info";

	/**
	 * -1 is the unset default for these ids, as for every int field below that starts at -1.
	 */
	public int categoryId = -1;
	public int brandId = -1;
	public int modelId = -1;
	public String category;
	public String brand;
	public String model;
	public String remoteId;
	public String alias = null;
	public String uuid;
	public int sourceId = -1;
	public String version;
	public int versionCode = -1;
	public int rawId = -1;
	public String extra = "";
	public int mode = -1;
	public long timestamp = 0;
	public String remark;
	public int status = -1;
	public boolean enabled = true;
	public int flags = 0;
	// 最外层是遥控器下载终端协议
	public String protocol;
	// 内层的协议格式
	public int format = 1;
	public boolean isDefault = false;  // 是否是本地配置，非远程下发。

	public boolean isSynced = false;

	public int localId = -1;

	public String tag;

	public boolean isDeleted = false;

	// What the add, match and edit screens pass on under these names: the device type, the matched code set and
	// how it was found, and where the remote comes from.
	public int deviceType = -1;
	public String name;
	public String typeName;
	public int type = -1;
	public String brandName;
	public int tpBrandId = -1;
	public int yellowPageId = -1;
	public int vendor = -1;
	public int vendorId = -1;
	public String matchId;
	public int matchType = -1;
	public int matchedCount = 0;
	public int prunOption = 0;
	public int selectedIndex = -1;
	public boolean isUserSelect = false;
	public boolean rematch = false;
	public boolean skipOpen = false;
	public boolean needLocation = false;
	public String sp;
	public String lineup;
	public String lineupId;
	public boolean hdStb = false;
	public int entryType = 0;
	public int bindDeviceId = -1;
	public String codeId;
	public String rcId;
	public String wifiName;
	public String userId;
	public long createTime = 0;
	public long addTime = 0;
	public boolean fromShare = false;
	public int shareLevel = 0;
	public String source;
}
