/*
 * Converts device, action, function and learned-data objects between the com.elvora.control types
 * and this package's DeviceInfo, ActionModel, IrCodeSet and ByteResult, in both directions. Each
 * single-object converter maps fields one to one and returns null for null input. The list and
 * array converters call those converters once per element and keep element order. They return null
 * for null or empty input, so callers cannot tell an empty source from a missing one. Every method
 * is static and no state is shared between calls.
 */
package com.ixsavo.device;

import com.elvora.control.Device;
import com.elvora.control.IRAction;
import com.elvora.control.IRFunction;
import com.elvora.control.LearnedIRData;

import java.util.ArrayList;
import java.util.List;

final class ModelConverter {

    /**
     * Passes Device fields a through g, in that order, to the DeviceInfo constructor and converts
     * h through toInternalFunctions. An empty h list therefore reaches DeviceInfo as null.
     */
    public static DeviceInfo toInternalDevice(Device device) {
        if (null != device) {
            return new DeviceInfo(device.a, device.b, device.c, device.d, device.e, device.f, device.g,
                    toInternalFunctions(device.h));
        }

        return null;
    }

    /**
     * DeviceInfo's name through iconUrl land in Device.a through g, and its functions become the
     * function list.
     */
    private static Device toDevice(DeviceInfo deviceInfo) {
        if (null != deviceInfo) {
            Device device = new Device();
            device.a = deviceInfo.name;
            device.b = deviceInfo.brand;
            device.c = deviceInfo.model;
            device.d = deviceInfo.remoteType;
            device.e = deviceInfo.deviceType;
            device.f = deviceInfo.codeSets;
            device.g = deviceInfo.iconUrl;
            device.h = toFunctions(deviceInfo.functions);

            return device;
        }

        return null;
    }

    /**
     * Passes deviceId, functionCode and duration, in that order, to the IRAction constructor.
     * toInternalAction reads them back from a, b and c.
     */
    public static IRAction toAction(ActionModel actionModel) {
        if (null != actionModel) {
            return new IRAction(actionModel.deviceId, actionModel.functionCode, actionModel.duration);
        }

        return null;
    }

    /**
     * Builds an ActionModel from a, b and c positionally, mirroring the argument order used in
     * toAction.
     */
    private static ActionModel toInternalAction(IRAction irAction) {
        if (null != irAction) {
            return new ActionModel(irAction.a, irAction.b, irAction.c);
        }

        return null;
    }

    /**
     * Label, device id, enabled and sort order land in a through d, so the order of assignment
     * does not matter.
     */
    private static IRFunction toFunction(IrCodeSet function) {
        if (null != function) {
            IRFunction irFunction = new IRFunction();
            irFunction.b = function.deviceId;
            irFunction.c = function.enabled;
            irFunction.d = function.sortOrder;
            irFunction.a = function.label;

            return irFunction;
        }

        return null;
    }

    /**
     * Passes a through d, in that order, to the IrCodeSet constructor. This mirrors the field
     * mapping in toFunction.
     */
    private static IrCodeSet toInternalFunction(IRFunction irFunction) {
        if (null != irFunction) {
            return new IrCodeSet(irFunction.a, irFunction.b, irFunction.c, irFunction.d);
        }

        return null;
    }

    /**
     * Only fields a (code) and b (payload) are passed to ByteResult, in that order.
     */
    public static ByteResult toInternalLearnedData(LearnedIRData learnedIRData) {
        if (null != learnedIRData) {
            return new ByteResult(learnedIRData.a, learnedIRData.b);
        }

        return null;
    }

    /**
     * Passes code and payload back to LearnedIRData in the same order toInternalLearnedData reads
     * them.
     */
    private static LearnedIRData toLearnedData(ByteResult byteResult) {
        if (null != byteResult) {
            return new LearnedIRData(byteResult.code, byteResult.payload);
        }

        return null;
    }

    // For multiple objects
    public static DeviceInfo[] toInternalDevices(Device[] devices) {
        // A null element stays null at the same index. For example, three devices with index 1
        // null give three DeviceInfo slots with slot 1 null, while a zero-length array returns
        // null instead of an empty array.
        if (null != devices && devices.length > 0) {
            DeviceInfo[] deviceInfos = new DeviceInfo[devices.length];
            for (int i = 0; i < devices.length; i++) {
                deviceInfos[i] = toInternalDevice(devices[i]);
            }

            return deviceInfos;
        }

        return null;
    }

    private static List<IRAction> toActions(List<ActionModel> actionModels) {
        // The list is presized to the input size. A null ActionModel in the input adds a null
        // entry, so the output size always matches the input size.
        if (null != actionModels && actionModels.size() > 0) {
            List<IRAction> irActions = new ArrayList<IRAction>(actionModels.size());
            for (ActionModel actionModel : actionModels) {
                irActions.add(toAction(actionModel));
            }

            return irActions;
        }

        return null;
    }

    private static List<ActionModel> toInternalActions(List<IRAction> irActions) {
        if (null != irActions && irActions.size() > 0) {
            List<ActionModel> actionModels = new ArrayList<ActionModel>(irActions.size());
            for (IRAction irAction : irActions) {
                actionModels.add(toInternalAction(irAction));
            }

            return actionModels;
        }

        return null;
    }

    /**
     * toDevice uses this for its h field, so an empty functions list comes back as null rather
     * than an empty list.
     */
    private static List<IRFunction> toFunctions(List<IrCodeSet> irCodeSets) {
        if (null != irCodeSets && irCodeSets.size() > 0) {
            List<IRFunction> irFunctions = new ArrayList<IRFunction>(irCodeSets.size());
            for (IrCodeSet irCodeSet : irCodeSets) {
                irFunctions.add(toFunction(irCodeSet));
            }

            return irFunctions;
        }

        return null;
    }

    /**
     * Elements are converted in iteration order. Null IRFunction entries become null IrCodeSet
     * entries rather than being dropped.
     */
    private static List<IrCodeSet> toInternalFunctions(List<IRFunction> irFunctions) {
        if (null != irFunctions && irFunctions.size() > 0) {
            List<IrCodeSet> irCodeSets = new ArrayList<IrCodeSet>(irFunctions.size());
            for (IRFunction irFunction : irFunctions) {
                irCodeSets.add(toInternalFunction(irFunction));
            }

            return irCodeSets;
        }

        return null;
    }

    /**
     * Each slot goes through toInternalLearnedData, so index i of the result always comes from
     * index i of the input.
     */
    private static ByteResult[] toInternalLearnedDataArray(LearnedIRData[] learnedIRDatas) {
        if (null != learnedIRDatas && learnedIRDatas.length > 0) {
            ByteResult[] byteResults = new ByteResult[learnedIRDatas.length];
            for (int i = 0; i < learnedIRDatas.length; i++) {
                byteResults[i] = toInternalLearnedData(learnedIRDatas[i]);
            }

            return byteResults;
        }

        return null;
    }

    private static Device[] toDeviceArray(DeviceInfo[] deviceInfos) {
        if (null != deviceInfos && deviceInfos.length > 0) {
            Device[] devices = new Device[deviceInfos.length];
            // The bound is the output length, which is the same as deviceInfos.length because of
            // the allocation just above.
            for (int i = 0; i < devices.length; i++) {
                devices[i] = toDevice(deviceInfos[i]);
            }

            return devices;
        }

        return null;
    }

    /**
     * Mirrors toInternalLearnedDataArray in the opposite direction. An empty array gives null and
     * a null element gives a null slot.
     */
    private static LearnedIRData[] toLearnedDataArray(ByteResult[] byteResults) {
        if (null != byteResults && byteResults.length > 0) {
            LearnedIRData[] learnedIRDatas = new LearnedIRData[byteResults.length];
            for (int i = 0; i < learnedIRDatas.length; i++) {
                learnedIRDatas[i] = toLearnedData(byteResults[i]);
            }

            return learnedIRDatas;
        }

        return null;
    }

}
