/*
 * Handles launches from other surfaces: it reads call_from and then the device_type, controller_id
 * or room_id extra, and opens the matching screen. When an intent is present, every path ends in
 * finish. Before dispatching, it initialises the application and reloads devices, so the id
 * lookups in handleControllerId run against the reloaded list. A StatsCallback collects source,
 * kind and result along the way and is dispatched once after the launch. Only four call_from
 * values share the device branch; any other value, or none, opens home.
 */
package com.xiaomi.mitv.phone.remotecontroller.remotecall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.HoriWidgetMainActivityV2;
import com.xiaomi.mitv.phone.remotecontroller.InitManager;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.PatternDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.event.PageEvent;
import com.xiaomi.mitv.phone.remotecontroller.event.StatsCallback;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.BrandListActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.LineupSelectActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.RoomActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.peel.PeelManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

import java.util.Iterator;

public class RemoteCallHandlerActivity extends Activity {
    /**
     * Stays null unless the intent carries call_from. It is used only to choose the branch and as
     * the stats source.
     */
    private String callFrom = null;
    private static final String TAG = RemoteCallHandlerActivity.class.getSimpleName();
    public static final String REMOTE_CALL_ACTION = "com.xiaomi.mitv.phone.remotecontroller.remotecall";
    public static final String EXTRA_DEVICE_TYPE = "device_type";

    private void openHomeAndFinish() {
        Intent intent = new Intent(this, HoriWidgetMainActivityV2.class);
        // CLEAR_TOP with SINGLE_TOP reuses a home activity already in the task instead of stacking
        // a new one, and then this pass-through activity closes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a RemoteInfo2 whose brandId is the given code and whose rawId and brand label are set
     * for that type. For example, type 3 gives rawId 7 with the air-conditioner label. Codes not
     * listed, such as 7, 9 or the -1 default, keep only brandId and still go to the brand list.
     */
    private void launchDeviceType(int deviceType) {
        RemoteInfo2 remoteInfo2;
        Intent intent;
        RemoteInfo2 typeInfo = new RemoteInfo2();
        typeInfo.brandId = deviceType;
        switch (deviceType) {
            case 1:
                typeInfo.rawId = 2;
                typeInfo.brand = getResources().getString(R.string.ir_device_tv);
                remoteInfo2 = typeInfo;
                break;
            case 2:
                typeInfo.rawId = 1;
                typeInfo.brand = getResources().getString(R.string.ir_device_stb);
                typeInfo.needLocation = AppConfig.isMainlandChinaRegion(); // the lineups of the user's place, as the add panel asks
                remoteInfo2 = typeInfo;
                break;
            case 3:
                typeInfo.rawId = 7;
                typeInfo.brand = getResources().getString(R.string.ir_device_air_condition);
                remoteInfo2 = typeInfo;
                break;
            case 4:
                typeInfo.rawId = 3;
                typeInfo.brand = getResources().getString(R.string.ir_device_dvd);
                remoteInfo2 = typeInfo;
                break;
            case 5:
                typeInfo.rawId = 4;
                typeInfo.brand = getResources().getString(R.string.ir_device_iptv);
                remoteInfo2 = typeInfo;
                break;
            case 6:
                typeInfo.rawId = 6;
                typeInfo.brand = getResources().getString(R.string.ir_device_fan);
                remoteInfo2 = typeInfo;
                break;
            case 8:
                typeInfo.rawId = 13;
                typeInfo.brand = getResources().getString(R.string.ir_device_amp);
                remoteInfo2 = typeInfo;
                break;
            case 10:
                typeInfo.rawId = 5;
                typeInfo.brand = getResources().getString(R.string.ir_device_prj);
                remoteInfo2 = typeInfo;
                break;
            case 11:
                typeInfo.rawId = 11;
                typeInfo.brand = getResources().getString(R.string.ir_device_dvb_s);
                remoteInfo2 = typeInfo;
                break;
            case 12:
                typeInfo.rawId = 10;
                typeInfo.brand = getResources().getString(R.string.ir_device_box);
                remoteInfo2 = typeInfo;
                break;
            case 13:
                typeInfo.rawId = 14;
                typeInfo.brand = getResources().getString(R.string.ir_device_camera);
                remoteInfo2 = typeInfo;
                break;
            case 14:
                typeInfo.rawId = 8;
                typeInfo.brand = getResources().getString(R.string.ir_device_lamp);
                remoteInfo2 = typeInfo;
                break;
            default:
                remoteInfo2 = typeInfo;
                break;
        }
        // Type 2 is the only code sent to lineup selection; all others, including unknown codes,
        // go to the brand list. The activity finishes either way, so back does not return here.
        if (remoteInfo2.brandId == 2) {
            intent = new Intent(this, LineupSelectActivity.class);
        } else {
            intent = new Intent(this, BrandListActivity.class);
        }
        intent.putExtra("type_info", remoteInfo2);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Initialisation and the device reload run first because handleControllerId looks devices
        // up by id in the manager.
        InitManager.initApplication();
        DeviceModelManager.SingletonHolder.getInstance().reloadDevices();
        Analytics2.dispatch(new PageEvent("RemoteCallHandler"));
        Intent intent = getIntent();
        if (intent != null) {
            StatsCallback statsCallback = new StatsCallback();
            if (intent.hasExtra("call_from")) {
                try {
                    this.callFrom = intent.getStringExtra("call_from");
                    statsCallback.setSource(this.callFrom);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (this.callFrom != null) {
                    switch (this.callFrom) {
                        case "mihome":
                        case "lock_screen":
                        case "weather":
                        case "shortcut":
                            // Extras are checked in a fixed order: device_type wins over
                            // controller_id, which wins over room_id. Only the first one present
                            // is used.
                            if (intent.hasExtra("device_type")) {
                                int intExtra = intent.getIntExtra("device_type", -1);
                                // For a type launch, the stats record kind 1 with the raw type
                                // code as the result.
                                statsCallback.result = intExtra;
                                statsCallback.kind = 1;
                                launchDeviceType(intExtra);
                                break;
                            } else if (intent.hasExtra("controller_id")) {
                                // Kind 2, with the value handleControllerId returns: a device's
                                // getKind, 1000000 for the room screen, or 0 when it fell back to
                                // home.
                                statsCallback.result = handleControllerId(intent.getIntExtra("controller_id", -1));
                                statsCallback.kind = 2;
                            } else {
                                if (intent.hasExtra("room_id")) {
                                    // The value of room_id is not read. Any room_id extra opens
                                    // the room screen.
                                    startActivity(new Intent(this, RoomActivity.class));
                                    finish();
                                    break;
                                } else {
                                    openHomeAndFinish();
                                    break;
                                }
                            }
                            break;
                        default:
                            openHomeAndFinish();
                            break;
                    }
                } else {
                    openHomeAndFinish();
                }
            } else {
                openHomeAndFinish();
            }
            // Dispatched on every path that had an intent, including the home fallbacks where only
            // the source, or nothing, was set.
            Analytics2.dispatch(statsCallback);
        }
    }

    /**
     * Opens the screen for a controller id and returns the value recorded as the stats result.
     */
    private int handleControllerId(int controllerId) {
        int reportedKind = 1000000;
        // 1000000 is the id of the room row that LockScreenProvider adds, so it opens the room
        // screen instead of a device.
        if (controllerId == 1000000) {
            UiUtils.startActivityForResult(-1, this, RoomActivity.class, null);
            finish();
        } else {
            RemoteDevice device = DeviceModelManager.SingletonHolder.getInstance().findDeviceById(controllerId);
            if (device != null) {

                // The secondary-device path needs all three conditions: the India region, an inner
                // device type of 1 or 2, and at least one secondary device. Otherwise the device
                // is launched directly.
                if (AppConfig.isIndia() && (((device.device.getType() == 1) || (device.device.getType() == 2)) && DeviceModelManager.SingletonHolder.getInstance().getSecondaryCount() != 0)) {
                    // open the secondary device whose label refers to this controller id; without a match fall back to home
                    Iterator it = DeviceModelManager.SingletonHolder.getInstance().getSecondaryDevicesCopy().iterator();
                    while (it.hasNext()) {
                        RemoteDevice remoteDevice = (RemoteDevice) it.next();
                        String label = ((PatternDevice) remoteDevice.device).label;
                        // A label matches when the segment after its first colon equals the id as
                        // text; for example, "x:42" matches controllerId 42. Labels with no colon
                        // are skipped.
                        if (label.contains(":") && String.valueOf(controllerId).equalsIgnoreCase(label.split(":")[1])) {
                            PeelManager.openDeviceRemote(this, remoteDevice);
                            finish();
                            return remoteDevice.getKind();
                        }
                    }
                } else {
                    DeviceModelManager.launchDevice(this, device, true);
                    finish();
                    return device.getKind();
                }
            }
            // Reached when the id is unknown or no secondary label matched. Home opens and 0 is
            // reported.
            startActivity(new Intent(this, HoriWidgetMainActivityV2.class));
            finish();
            reportedKind = 0;
        }

        return reportedKind;
    }
}
