/*
 * Models one saved remote: a name, a numeric type, an optional id and a DeviceType, which is
 * usually a MatchRecord, plus cached air-conditioner IR data. It converts to and from JSON and
 * RemoteRecord, and it answers share and sync questions by asking the MatchRecord. sendKey routes
 * kind-3 devices by vendor id, either to a KKACManagerV2-driven pattern path (ensureIrPattern then
 * sendPatternKey) or to a precomputed code table (ensureIrCodes then sendIrCodesKey). All other
 * kinds look the key up directly. Air-conditioner state is kept in the DisplaySettings returned by
 * getRecord, and reset() drops every cache so the next send rebuilds it.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import android.util.Log;

import com.hzy.tvmao.KKACManagerV2;
import com.hzy.tvmao.ir.ac.ACStateV2;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.AcRemote;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.AirConditionerRemote;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.profiles.AcProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.profiles.KeyMapProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteDevice {
	public static final int TYPE_A = 99;
	public static final int TYPE_B = 100;
	public static final int TYPE_C = 101;
	public static final int TYPE_D = 102;
	public static final int TYPE_E = 103;
	public static final int TYPE_F = 104;
	public static final int TYPE_G = 105;
	public static final int TYPE_H = 106;
	public static final int TYPE_I = 107;
	public static final int TYPE_J = 108;
	public static final int TYPE_K = 109;
	public static final int NO_ID = -1;
	public static final int NO_TEMP = -100;
	public static final int MAX_CODE_ID = 1000000;
	public static final int NO_MODE = -1;
	public static final int MODE_OFF = 0;
	public static final int MODE_ON = 1;
	public static final int NO_SELECTION = -1;
	public static final int SELECTION_FIRST = 0;
	public static final int SELECTION_SECOND = 1;
	public String name;
	public int type;
	public DeviceType device;
	public BaseRecord record;
	/**
	 * Stays NO_ID unless fromJson finds an "id"; toJson writes it out even while it is still -1.
	 */
	public int remoteId = NO_ID;
	public boolean connected = false;
	public String remark = "";
	public long timeStamp;
	public AirConditionerRemote irCodes = null;
	public AcRemote irPattern = null;
	/**
	 * The weak reference and acManagerHold point at the same manager, so the strong field keeps
	 * get() non-null until reset() clears both.
	 */
	public WeakReference<KKACManagerV2> acManager;
	private KKACManagerV2 acManagerHold;

	/**
	 * 根据json文件，创建RemoteDevice
	 */
	public static RemoteDevice fromJson(final JSONObject json) {
		// Returns null for null input, when the device_info parser yields null, or when anything
		// throws, such as a missing "name" or "type"; "id" is optional.
		if (json == null)
			return null;
		RemoteDevice remote = null;
		try {
			MatchRecord device = MatchRecord.FACTORY.parse(json.getJSONObject("device_info"));
			if (device != null) {
				remote = new RemoteDevice(json.getString("name"), json.getInt("type"), device);
				if (json.has("id"))
					remote.remoteId = json.getInt("id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remote;
	}

	/**
	 * 根据RemoteRecord，创建RemoteDevice
	 */
	private static RemoteDevice fromRecord(final RemoteRecord record) {
		if (record == null)
			return null;
		// The remote type is always TYPE_F here, whatever the record holds.
		return new RemoteDevice(record.name, TYPE_F, MatchRecord.fromRecord(record));
	}

	/**
	 * 构造方法
	 */
	public RemoteDevice(final String remoteName, final int remoteType,
			final DeviceType deviceType) {
		name = remoteName;
		type = remoteType;
		device = deviceType;
	}

	/**
	 * 获取RemoteDevice的remoteID
	 */
	private int getRemoteId() {
		return remoteId;
	}

	/**
	 * 设置RemoteDevice的remoteID
	 */
	private void setRemoteId(int id) {
		remoteId = id;
	}

	/**
	 * 获取DeviceType的类型，无设备时为0
	 */
	public int getKind() {
		return device == null ? 0 : device.getType();
	}

	/**
	 * 获取遥控器当前采用的DeviceType
	 */
	private DeviceType getDevice() {
		return device;
	}

	/**
	 * 设置遥控器采用的DeviceType
	 */
	private void setDevice(final DeviceType deviceType) {
		device = deviceType;
	}

	/**
	 * 设置RemoteDevice的type
	 */
	private void setType(int remoteType) {
		type = remoteType;
	}

	/**
	 * 获取RemoteDevice的type
	 */
	private int getType() {
		return type;
	}

	/**
	 * 判断RemoteDevice是否为空调设备
	 */
	public boolean isAcDevice() {
		return type == TYPE_C && device != null && device instanceof MatchRecord;
	}

	/**
	 * 获取当前空调码型
	 */
	private AcRemote getIrPattern() {
		return irPattern;
	}

	/**
	 * 设置RemoteDevice的remark
	 */
	private void setRemark(final String remarkText) {
		remark = remarkText;
	}

	/**
	 * 获取RemoteDevice的remark
	 */
	private String getRemark() {
		return remark;
	}

	/**
	 * 设置RemoteDevice的name
	 */
	private void setName(final String newName) {
		name = newName;
	}

	/**
	 * 获取RemoteDevice的name
	 */
	private String getName() {
		return name;
	}

	/**
	 * 判断RemoteDevice是否已连接
	 */
	private boolean isConnected() {
		return connected;
	}

	/**
	 * 设置RemoteDevice的连接状态
	 */
	private void setConnected(boolean isConnected) {
		connected = isConnected;
	}

	/**
	 * 将记录重组为RemoteRecord
	 */
	public RemoteRecord toRecord() {
		RemoteRecord record = null;
		if (device != null && device instanceof MatchRecord) {
			// Non-MatchRecord devices give null; otherwise the name comes from this remote and use
			// is reset to 0.
			record = ((MatchRecord) device).toRecord();
			record.name = name;
			record.use = 0;
		}
		return record;
	}

	private void disconnect() {
		if (device != null && device instanceof MatchRecord) {
			((MatchRecord)device).markFromShare();
		}
	}

	/**
	 * 判断DeviceType是否相同
	 */
	private boolean isSameDevice(RemoteDevice remote) {
		// Gives false unless both remotes pass isAcDevice, so only TYPE_C MatchRecord pairs are
		// compared.
		return isAcDevice() && remote.isAcDevice() ? ((MatchRecord)this.device).matches((MatchRecord)remote.device) : false;
	}

	/**
	 * 获取Record
	 */
	public BaseRecord getRecord() {
		// Built lazily with level 3. Kind-3 MatchRecords get a DisplaySettings, because the
		// air-conditioner send paths cast this result to that class.
		if (record == null) {
			if (device instanceof MatchRecord && device.getType() == 3)
				record = new DisplaySettings();
			else
				record = new BaseRecord();
			record.level = 3;
		}
		return record;
	}

	/**
	 * 设置Record
	 */
	private void setRecord(final BaseRecord newRecord) {
		record = newRecord;
	}

	/**
	 * 获取Record的时间戳
	 */
	private long getRecordValue() {
		return record != null ? record.timestamp : 0;
	}

	/**
	 * 获取时间戳
	 */
	private long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * 设置时间戳
	 */
	private void setTimeStamp(long stamp) {
		timeStamp = stamp;
	}

	/**
	 * 将DeviceType转换为json格式(包含name,type,id,device_info)
	 */
	public JSONObject toJson() {
		// Gives null for non-MatchRecord devices, and also when a put throws.
		if (!(device instanceof MatchRecord))
			return null;
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("type", type);
			json.put("id", remoteId);
			json.put("device_info", ((MatchRecord) device).toJsonCompact());
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * 判断是否包含某个Key的方法
	 */
	public boolean supportsKey(final String key) {
		return device instanceof MatchRecord ? ((MatchRecord)device).hasKey(key) : false;
	}

	/**
	 * 判断设备是否来自分享，或来源与当前不同
	 */
	public boolean needsSync() {
		boolean result = false;
		if (device != null && device instanceof MatchRecord) {
			boolean fromShare = ((MatchRecord)device).isFromShare();
			String source = ((MatchRecord)device).getSource();
			String stat = AppConfig.getStatId();
			// True if the record is marked as shared, or if both the stored source and the current
			// stat id are non-empty and differ; e.g. source "a" with stat "b" is true, while an
			// empty source leaves only the share flag.
			result = fromShare
					|| (source != null && !source.isEmpty() && stat != null && !stat.isEmpty() && !source.equals(stat));
		}
		return result;
	}

	/**
	 * 判断设备是否可用
	 */
	public boolean isReady() {
		if (!needsSync()) {
			// Ready only when no sync is needed, the device is a MatchRecord and its share level
			// is not -1.
			return device != null && device instanceof MatchRecord
					&& ((MatchRecord) device).getShareLevel() != -1;
		}
		return false;
	}

	/**
	 * 释放空调相关资源
	 */
	public void reset() {
		// Clearing both manager references lets it be collected; the next ensureIrPattern builds a
		// new one and replays the saved state title.
		acManager = null;
		acManagerHold = null;
		irPattern = null;
		irCodes = null;
		if (device instanceof MatchRecord)
			((MatchRecord) device).irCacheRef = null;
	}

	/**
	 * 确保空调码数据已加载
	 */
	private void ensureIrCodes() {
		// Parsed once and cached until reset() clears it.
		if (irCodes == null) {
			// The cast assumes a MatchRecord; sendKey only calls this after its instanceof check.
			MatchRecord matchRecord = (MatchRecord) device;
			irCodes = AirConditionerRemote.PARSER.parse(matchRecord.getIrData());
		}
	}

	/**
	 * 确保空调码型和AcManager已初始化
	 */
	private void ensureIrPattern() {
		if (irPattern == null) {
			MatchRecord matchRecord = (MatchRecord) device;
			irPattern = AcRemote.PARSER.parse(matchRecord.getIrData());
			// The last "_"-separated segment becomes kkId, e.g. "x_123" gives 123; an id with no
			// "_" uses the whole string, and a non-numeric segment makes Integer.valueOf throw.
			String[] ids = matchRecord.getMatchId().split("_");
			if (ids != null && ids.length > 0)
				irPattern.kkId = Integer.valueOf(ids[ids.length - 1]);
		}
		// The manager is held strongly until reset(). When missing it is rebuilt and its state
		// restored from the title saved by sendPatternKey. initIRData must run before the state
		// string is applied.
		if (acManager == null || acManager.get() == null) {
			KKACManagerV2 manager = new KKACManagerV2();
			acManager = new WeakReference<KKACManagerV2>(manager);
			acManagerHold = manager;
			manager.initIRData(irPattern.kkId, irPattern.extraCodes, (ArrayList) irPattern.fidEntries);
			manager.setACStateV2FromString(((DisplaySettings) getRecord()).title);
			manager.onResume();
		}
	}

	/**
	 * 使用空调码数据发送指定Key，并更新显示状态
	 */
	private void sendIrCodesKey(final String key) {
		// The fixed-table path keeps its own state in the settings: enabled true marks that the
		// off code was the last thing sent.
		DisplaySettings settings = (DisplaySettings) getRecord();
		switch (key) {
		case "power":
			// Power sends the off code only when enabled is false; when it is true it falls
			// through and resends the current mode and temperature code.
			if (!settings.enabled) {
				AppConfig.getIrManager().sendIrKey(irCodes.airConditioner.offCode);
				settings.enabled = true;
				return;
			}
			break;
		case "MODE":
			// Priority 0 becomes 1, and any other value becomes 0.
			settings.priority = settings.priority == 0 ? SELECTION_SECOND : SELECTION_FIRST;
			break;
		case "tempIncSpecial":
			// One above getLevel(), capped at 30; at 30 it stays 30.
			settings.textSize = settings.getLevel() + 1 <= 30 ? settings.getLevel() + 1 : 30;
			break;
		case "tempDecSpecial":
			// One below getLevel(), floored at 16; at 16 it stays 16.
			settings.textSize = settings.getLevel() - 1 < 16 ? 16 : settings.getLevel() - 1;
			break;
		default:
			// Unhandled keys return without sending or changing state.
			return;
		}
		settings.enabled = false;
		AcProfile profile = irCodes.airConditioner;
		IrKey irKey;
		// The table column is getLevel() - 16, so level 16 picks column 0; a priority other than 0
		// or 1 leaves irKey null, and that null is still passed to sendIrKey.
		if (settings.priority == SELECTION_FIRST)
			irKey = profile.coolCodes[0][settings.getLevel() - 16];
		else if (settings.priority == SELECTION_SECOND)
			irKey = profile.hotCodes[0][settings.getLevel() - 16];
		else
			irKey = null;
		AppConfig.getIrManager().sendIrKey(irKey);
	}

	/**
	 * 通过KKACManagerV2发送指定Key，并更新显示状态
	 */
	private void sendPatternKey(final String key) {
		if ("power".equals(key)) {
			// Power only toggles the manager's power state.
			acManager.get().changePowerState();
		} else {
			// For every other key, a power state of 1 is first switched with changePowerState
			// before the key's change is applied.
			if (acManager.get().getPowerState() == 1)
				acManager.get().changePowerState();
			switch (key) {
				case "MODE":
					acManager.get().changeACModel();
					break;
				case "wind_speed":
					acManager.get().changeWindSpeed();
					break;
				case "shake_wind":
					acManager.get().changeUDWindDirect(ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING);
					break;
				case "tempIncSpecial":
					acManager.get().setTargetTemp(acManager.get().getCurTemp() + 1);
					break;
				case "tempDecSpecial":
					acManager.get().setTargetTemp(acManager.get().getCurTemp() - 1);
					break;
				default:
					// Unknown keys return before anything is sent, though the power switch above
					// has already happened.
					return;
			}
		}
		// Sends the whole pattern built from the manager's current state at the parsed carrier
		// frequency.
		AppConfig.getIrManager().sendPattern(irPattern.frequency, acManager.get().getACIRPatternIntArray(), true);
		DisplaySettings settings = (DisplaySettings) getRecord();
		String state;
		try {
			// The serialized state is saved in title so ensureIrPattern can restore it into a
			// rebuilt manager; any Throwable stores an empty string instead.
			state = acManager.get().getACStateV2InString();
		} catch (Throwable e) {
			e.printStackTrace();
			state = "";
		}
		settings.title = state;
		// Mirrors the manager's power, mode and temperature into the settings after each send.
		settings.enabled = acManager.get().getPowerState() == 1;
		settings.priority = acManager.get().getCurModelType();
		settings.textSize = acManager.get().getCurTemp();
	}

	/**
	 * 发送指定IrKey的IR命令
	 */
	public void sendKey(final String key) {
		Log.e("miir", "send key: " + key);
		if (device instanceof MatchRecord) {
			final MatchRecord device = (MatchRecord) this.device;
			IrKey irKey;
			// Kind 3 is split by vendor id: 0, 1004 and 1005 use the manager pattern path, 1001
			// uses the code table, and other vendors send nothing.
			if (getKind() == 3) {
				switch (device.getVendorId()) {
				case 0:
				case 1004:
				case 1005:
					ensureIrPattern();
					sendPatternKey(key);
					break;
				case 1001:
					ensureIrCodes();
					sendIrCodesKey(key);
					break;
				default:
					break;
				}
			} else {
				// Other kinds resolve the key string to an IrKey through the MatchRecord and send
				// it as-is.
				irKey = device.findIrKey(key);
				AppConfig.getIrManager().sendIrKey(irKey);
			}
		}
	}

	/**
	 * 获取空调KKACManagerV2对象
	 */
	public KKACManagerV2 getAcManager() {
		// Builds the pattern and manager on first use, so the device must be a MatchRecord; the
		// strong hold keeps get() non-null here.
		ensureIrPattern();
		return acManager.get();
	}

	/**
	 * 获取IrRemote
	 */
	public KeyMapProfile getIrRemote() {
		return device instanceof MatchRecord ? ((MatchRecord) device).getIrCache() : null;
	}

	/**
	 * 恢复空调KKACManagerV2
	 */
	public void resume() {
		// Only the manager-based vendors are resumed; if getAcManager has to build the manager,
		// onResume runs once while it is built and again here.
		if (device instanceof MatchRecord && device.getType() == 3) {
			MatchRecord match = (MatchRecord) device;
			switch (match.getVendorId()) {
			case 0:
			case 1004:
			case 1005:
				getAcManager().onResume();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 将经纬度信息设置给MatchRecord
	 */
	public void setLocation(double longitude, double latitude) {
		if (device != null && device instanceof MatchRecord)
			((MatchRecord) device).setLocation(longitude, latitude);
	}

	/**
	 * 设置Record的时间戳
	 */
	/** A remote received from another phone. */
	public boolean isShared() {
		return device instanceof MatchRecord && ((MatchRecord) device).fromShare;
	}

	/** A remote whose sharing was withdrawn (share level -1). */
	public boolean isLocalOnly() {
		// Any negative share level counts, while isReady rejects only exactly -1.
		return device instanceof MatchRecord && ((MatchRecord) device).getShareLevel() < 0;
	}

	public void setRecordTime(long val) {
		// Creates the record first if none exists yet.
		getRecord().timestamp = val;
	}

	/**
	 * 暂停空调KKACManagerV2
	 */
	public void pause() {
		// Does nothing if no manager has been built or it was cleared.
		if (acManager != null && acManager.get() != null) {
			acManager.get().onPause();
		}
	}

	/**
	 * RemoteRecord内部类
	 */
	public static final class RemoteRecord {
		/**
		 * -10000 marks an unset coordinate; toJson writes the coordinates only when neither equals
		 * it.
		 */
		public double longitude = -10000;
		public double latitude = -10000;
		public String bssid;
		public String ssid;
		public String ircodeId;
		public int deviceTypeId = -1;
		public int vendor = -1;
		public int brandId = -1;
		public int tpBrandId = -1;
		public String name;
		public String extra;
		public String brandName;
		public int yellowPageId = -1;
		public boolean flag = false;
		public int use = 0;
		public String address;
		public int level = -1;
		public long userKey = 0;
		public int good = 0;
		public int bad = 0;
		public String source;
		public String lineup;
		public String spId;

		/**
		 * 解析JSON文件
		 */
		public static RemoteRecord parse(JSONObject json) {
			// Keys read with has() keep their defaults when absent; bssid, ssid, ircode_id, name,
			// extra and brand_name are always read with optString.
			RemoteRecord r = new RemoteRecord();
			if (json.has("longitude"))
				r.longitude = json.optDouble("longitude");
			if (json.has("latitude"))
				r.latitude = json.optDouble("latitude");
			r.bssid = json.optString("bssid");
			r.ssid = json.optString("ssid");
			r.ircodeId = json.optString("ircode_id");
			r.name = json.optString("name");
			r.extra = json.optString("extra");
			r.brandName = json.optString("brand_name");
			if (json.has("user_key"))
				r.userKey = json.optLong("user_key");
			if (json.has("address"))
				r.address = json.optString("address");
			if (json.has("level"))
				r.level = json.optInt("level");
			if (json.has("yellow_page_id"))
				r.yellowPageId = json.optInt("yellow_page_id");
			// A numeric "lineup" is stored as text, but a "lineupId" string overrides it when both
			// are present.
			if (json.has("lineup"))
				r.lineup = String.valueOf(json.optInt("lineup"));
			if (json.has("lineupId"))
				r.lineup = json.optString("lineupId");
			if (json.has("spId"))
				r.spId = json.optString("spId");
			if (json.has("vendor"))
				r.vendor = json.optInt("vendor");
			if (json.has("device_type_id"))
				r.deviceTypeId = json.optInt("device_type_id");
			if (json.has("source"))
				r.source = json.optString("source");
			if (json.has("use"))
				r.use = json.optInt("use");
			if (json.has("good"))
				r.good = json.optInt("good");
			if (json.has("bad"))
				r.bad = json.optInt("bad");
			return r;
		}

		/**
		 * 将RemoteRecord转换为JSON文件
		 */
		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				if (longitude != -10000 && latitude != -10000) {
					json.putOpt("longitude", longitude);
					json.putOpt("latitude", latitude);
				}
				json.putOpt("bssid", bssid);
				json.putOpt("ssid", ssid);
				json.putOpt("ircode_id", ircodeId);
				// putOpt skips null values, so unset string fields are left out while numeric
				// fields are always written.
				json.putOpt("user_key", userKey);
				json.putOpt("level", level);
				json.putOpt("address", address);
				json.putOpt("device_type_id", deviceTypeId);
				json.putOpt("vendor", vendor);
				json.putOpt("name", name);
				json.putOpt("extra", extra);
				json.putOpt("brand_id", brandId);
				json.putOpt("tp_brand_id", tpBrandId);
				json.putOpt("brand_name", brandName);
				json.putOpt("yellow_page_id", yellowPageId);
				json.putOpt("lineupId", lineup);
				json.putOpt("spId", spId);
				// Source is always the current stat id rather than the parsed source field;
				// needsSync compares a stored source against this same id.
				json.putOpt("source", AppConfig.getStatId());
				json.putOpt("use", use);
				json.putOpt("good", good);
				json.putOpt("bad", bad);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}
	}
}
