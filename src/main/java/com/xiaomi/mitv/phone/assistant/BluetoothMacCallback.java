/*
 * Receives the TV's reply to the Bluetooth MAC request from AssistantConfig.fetchBluetoothMac and
 * stores the MAC on the saved device record found by the id the callback was built with. Request
 * errors are ignored.
 */
package com.xiaomi.mitv.phone.assistant;

import com.xiaomi.mitv.social.ResultCallback;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;

import org.json.JSONObject;

final class BluetoothMacCallback implements ResultCallback {
	final String deviceId;
	final AssistantConfig owner;

	BluetoothMacCallback(AssistantConfig owner, String deviceId) {
		this.owner = owner;
		this.deviceId = deviceId;
	}

	@Override
	public final void onError(int code, String msg) {
	}

	@Override
	public final void onSuccess(String result, byte[] data) {
		try {
			RemoteDevice device = DeviceModelManager.getInstance().findMilinkDevice(deviceId);
			if (device == null) {
				return;
			}
			DeviceInfo deviceInfo = (DeviceInfo) device.device;
			if (deviceInfo == null)
				return;
			String btMac = new JSONObject(result).getString("bluetooth_mac");
			deviceInfo.setBtMac(btMac);
			DeviceModelManager.getInstance().updateDevice(device, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
