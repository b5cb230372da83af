/*
 * A client-side Binder proxy that turns Java calls into numbered transactions on a remote control
 * service and decodes the replies. Each remote method follows the same path. It obtains a request
 * and a reply Parcel, writes the interface token, writes the arguments in a fixed order, calls
 * transact with one TX_ code, lets readException surface a service-side error, reads the result,
 * and recycles both Parcels in finally. The only shared state is the binder field; when it is null
 * no transaction happens and the method returns its default. Exceptions are caught and logged
 * inside each method. Callers therefore get a default (1 for most int results, 0 for getCount,
 * null or "" for lookups) instead of an exception.
 */
package com.elvora.control;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public final class ControlProxy {

    /**
     * Written first in every request as the interface token, which a standard Binder stub checks
     * before reading any argument. The literal repeated in most methods must stay equal to this
     * value, or the service will reject the call.
     */
    public static final String DESCRIPTOR = "com.elvora.control.IControl";

    /**
     * Transaction codes: each number selects one remote method on the service. A value here must
     * match the service's numbering exactly, so renumbering or reusing one sends the arguments to
     * the wrong method.
     */
    static final int TX_SEND_IR = 1;
    static final int TX_SEND_IR_MACRO = 2;
    static final int TX_SEND_IR_LIST = 3;
    static final int TX_STOP_IR = 4;
    static final int TX_GET_RESULT_CODE_STRING = 5;
    static final int TX_GET_FUNCTION_LABEL = 6;
    static final int TX_GET_ALL_FUNCTION_LABELS = 7;
    static final int TX_GET_DEVICES = 8;
    static final int TX_GET_COUNT = 9;
    static final int TX_GET_DEVICE_AT = 10;
    static final int TX_REGISTER_CALLBACK = 11;
    static final int TX_UNREGISTER_CALLBACK = 12;
    static final int TX_GET_LAST_RESULT_CODE = 13;

    /**
     * Codes 14 to 18 are calls whose arguments are a device id, a raw RC pattern or learned byte
     * data, rather than a single action object.
     */
    static final int TX_GET_FUNCTION_LABEL_BY_DEVICE = 14;
    static final int TX_GET_ALL_FUNCTION_LABELS_BY_DEVICE = 15;
    static final int TX_SEND_IR_BY_DEVICE = 16;
    static final int TX_SEND_IR_RC_PATTERN = 17;
    static final int TX_SEND_IR_WITH_LEARNED_DATA = 18;

    /**
     * Codes 19 to 23 cover setup-ready callback registration and the air conditioner calls.
     */
    static final int TX_REGISTER_SETUP_READY_CALLBACK = 19;
    static final int TX_UNREGISTER_SETUP_READY_CALLBACK = 20;
    static final int TX_GET_AIR_CON_DEVICES = 21;
    static final int TX_ACTIVE_AIR_CON_DEVICE = 22;
    static final int TX_EXECUTE_AIR_CON_STATE = 23;

    /**
     * Kept apart from the 1 to 23 range; only setSDKPermission uses it.
     */
    static final int TX_SET_SDK_PERMISSION = 101;

    /**
     * Remote endpoint for every transaction. It may be null, and each method then skips the
     * transaction and returns its default; isConnected also reads it.
     */
    public IBinder binder = null;

    /**
     * Stores the binder as given. A null binder is accepted and turns every later remote call into
     * a no-op that returns that method's default.
     */
    public ControlProxy(IBinder binder)
    {
        this.binder = binder;
   }
    
    /**
     * Sends deviceIndex and then the callback's binder, so the service can call back into this
     * process. Returns the service's int reply, or 1 when the binder is null or the call fails.
     */
    private int activeAirConDevice(int deviceIndex, IACStateChangedCallback callback)
            throws RemoteException
    {
        int result = 1;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try
            {
              parcelIn.writeInterfaceToken("com.elvora.control.IControl");

              parcelIn.writeInt(deviceIndex);
              // A null callback is still written, as a null binder, so the request layout stays
              // int followed by binder in both cases.
              IBinder callbackBinder = null;
              if (callback != null) {
                callbackBinder = callback.asBinder();
              }
              parcelIn.writeStrongBinder(callbackBinder);
              // Flag 0 makes this a blocking two-way call, so the reply Parcel is filled before
              // transact returns.
              this.binder.transact(ControlProxy.TX_ACTIVE_AIR_CON_DEVICE,
                parcelIn, parcelOut, 0);
              // Must come before readInt, because the reply starts with an exception header;
              // reading the int first would take that header for the result.
              parcelOut.readException();
              result = parcelOut.readInt();
            } catch (Exception e) {
              e.printStackTrace();
              Log.e("UEI.SmartControl", "IControl.activeAirConDevice error: " + e.toString());

              // The finally block still runs after this return, so both Parcels are recycled on
              // the failure path too.
              return result;
            } finally {
              // Parcels come from a shared pool; recycling hands them back, and neither may be
              // used after this point.
              parcelOut.recycle();
              parcelIn.recycle();
            }
          }

          return result;
    }
    
    /**
     * Writes seven values in a fixed order: keyCode, deviceCode, each code array preceded by its
     * length, then the repeat length. The length ints travel separately from the arrays, and this
     * proxy does not compare them with the arrays' sizes. Returns the service's int reply, or 1 on
     * a null binder or failure.
     */
    private int sendIRRCPattern(int keyCode, char[] deviceCode, int inCode1Length, char[] inCode1,
                                   int inCode2Length, char[] inCode2, int dupCodeRepeatLength) throws RemoteException {
        int result = 1;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken(DESCRIPTOR);

                parcelIn.writeInt(keyCode);

                // A null char array is written as length -1, which the reading side turns back
                // into null rather than an empty array.
                parcelIn.writeCharArray(deviceCode);

                parcelIn.writeInt(inCode1Length);

                parcelIn.writeCharArray(inCode1);

                parcelIn.writeInt(inCode2Length);

                parcelIn.writeCharArray(inCode2);

                parcelIn.writeInt(dupCodeRepeatLength);
                this.binder.transact(ControlProxy.TX_SEND_IR_RC_PATTERN, parcelIn, parcelOut, 0);
                parcelOut.readException();
                result = parcelOut.readInt();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl",
                        "IControl.sendIRRCPattern error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return result;
    }
    
    /**
     * Sends a long key, a string and the permission flag under code 101. Returns the service's int
     * reply, or 1 on a null binder or failure.
     */
    private int setSDKPermission(long keyCode, String appInfo, boolean permitted) throws RemoteException {
        int count = 1;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {

            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");

                parcelIn.writeLong(keyCode);

                parcelIn.writeString(appInfo);
                // Boolean sent as an int, 1 for true and 0 for false, the same encoding
                // sendIRWithLearnedData uses for isLastCode.
                parcelIn.writeInt(permitted ? 1 : 0);
                this.binder.transact(ControlProxy.TX_SET_SDK_PERMISSION, parcelIn, parcelOut, 0);
                parcelOut.readException();
                count = parcelOut.readInt();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.setSDKPermission error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return count;
    }

    /**
     * Asks the service for the text of a result code. Returns "" when the binder is null or the
     * call fails; otherwise it returns whatever readString yields, which is null if the service
     * wrote a null string.
     */
    private String getResultCodeString(int byResultCode) throws RemoteException {
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        String codeString = "";
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");

                parcelIn.writeInt(byResultCode);
                this.binder.transact(ControlProxy.TX_GET_RESULT_CODE_STRING, parcelIn, parcelOut, 0);
                parcelOut.readException();
                codeString = parcelOut.readString();
            } catch(Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.getResultCodeString error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return codeString;
    }

    /**
     * Registers the callback's binder under code 19. Only the exception header is read back, so a
     * failed registration is visible only in the log.
     */
    private void registerSetupReadyCallback(ISetupReadyCallback callback)
            throws RemoteException
    {
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try
            {
              parcelIn.writeInterfaceToken("com.elvora.control.IControl");

              IBinder callbackBinder = null;
              if (callback != null) {
                callbackBinder = callback.asBinder();
              }
              parcelIn.writeStrongBinder(callbackBinder);
              this.binder.transact(ControlProxy.TX_REGISTER_SETUP_READY_CALLBACK,
                parcelIn, parcelOut, 0);
              parcelOut.readException();
            } catch (Exception e) {
              e.printStackTrace();
              Log.e("UEI.SmartControl", "IControl.registerSetupReadyCallback error: " + e.toString());
            } finally {
              parcelOut.recycle();
              parcelIn.recycle();
            }
          }
    }

    /**
     * Sends the whole code array in one transaction and reads the labels back as a String array.
     * Returns null on a null binder or failure. createStringArray also yields null when the
     * service wrote a null array.
     */
    private String[] getAllFunctionLabels(int[] functionCodes) throws RemoteException {
        String[] labels = null;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");

                parcelIn.writeIntArray(functionCodes);
                this.binder.transact(ControlProxy.TX_GET_ALL_FUNCTION_LABELS, parcelIn, parcelOut, 0);
                parcelOut.readException();
                labels = parcelOut.createStringArray();
            } catch(Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.getAllFunctionLabels error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return labels;
    }

    /**
     * Single-code counterpart of getAllFunctionLabels. It returns "" rather than null when the
     * binder is null or the call fails.
     */
    private String getFunctionLabel(int byFunctionCode) throws RemoteException {
        String label = "";
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");

                parcelIn.writeInt(byFunctionCode);
                this.binder.transact(ControlProxy.TX_GET_FUNCTION_LABEL, parcelIn, parcelOut, 0);
                parcelOut.readException();
                label = parcelOut.readString();
            } catch(Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.getFunctionLabel error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return label;
    }

    /**
     * Sends the callback's binder the same way registerCallback does, under code 12. Nothing but
     * the exception header is read back.
     */
    private void unregisterCallback(IControlCallback pyCallCallback)
            throws RemoteException
    {
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try
            {
              parcelIn.writeInterfaceToken("com.elvora.control.IControl");

              IBinder callbackBinder = null;
              if (pyCallCallback != null) {
                callbackBinder = pyCallCallback.asBinder();
              }
              parcelIn.writeStrongBinder(callbackBinder);
              this.binder.transact(ControlProxy.TX_UNREGISTER_CALLBACK,
                parcelIn, parcelOut, 0);
              parcelOut.readException();
            } catch (Exception e) {
              e.printStackTrace();
              Log.e("UEI.SmartControl", "IControl.unregisterCallback error: " + e.toString());

            }
            finally
            {
              parcelOut.recycle();
              parcelIn.recycle();
            }
          }
    }

    /**
     * Counterpart of registerSetupReadyCallback with the same wire layout, sent under code 20.
     */
    private void unregisterSetupReadyCallback(ISetupReadyCallback callback)
            throws RemoteException
    {
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try
            {
              parcelIn.writeInterfaceToken("com.elvora.control.IControl");
              IBinder callbackBinder = null;
              if (callback != null) {
                callbackBinder = callback.asBinder();
              }
              parcelIn.writeStrongBinder(callbackBinder);
              this.binder.transact(ControlProxy.TX_UNREGISTER_SETUP_READY_CALLBACK,
                parcelIn, parcelOut, 0);
              parcelOut.readException();
            } catch (Exception e) {
              e.printStackTrace();
              Log.e("UEI.SmartControl", "IControl.unregisterSetupReadyCallback error: " + e.toString());
            }
            finally {
              parcelOut.recycle();
              parcelIn.recycle();
            }
          }
    }

    /**
     * Sends an IRAction using a presence flag and returns the service's int reply, or 1 on a null
     * binder or failure.
     */
    private int executeAirConState(IRAction action)
            throws RemoteException
    {
        int result = 1;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try
            {
              parcelIn.writeInterfaceToken("com.elvora.control.IControl");
              // Presence flag: 1 followed by the action's own fields, or a lone 0 for null, so the
              // reading side knows whether an object follows.
              if (action != null) {
                parcelIn.writeInt(1);
                action.writeToParcel(parcelIn, 0);
              } else {
                parcelIn.writeInt(0);
              }
              this.binder.transact(ControlProxy.TX_EXECUTE_AIR_CON_STATE,
                parcelIn, parcelOut, 0);
              parcelOut.readException();
              result = parcelOut.readInt();
            } catch (Exception e) {
              e.printStackTrace();
              Log.e("UEI.SmartControl", "IControl.executeAirConState error: " + e.toString());

              return result;
            } finally {
              parcelOut.recycle();
              parcelIn.recycle();
            }
          }

          return result;
    }

    /**
     * Reads a presence flag before the Device. If the flag is 0, null is returned; otherwise
     * Device.CREATOR reads the object from the reply. Null is also returned on a null binder or
     * failure, so callers cannot tell those cases apart.
     */
    private Device getDeviceAt(int index) throws RemoteException {
        Device device = null;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");

                parcelIn.writeInt(index);
                this.binder.transact(ControlProxy.TX_GET_DEVICE_AT, parcelIn, parcelOut, 0);
                parcelOut.readException();
                int f = parcelOut.readInt();
                if (f != 0) {
                    device = Device.CREATOR.createFromParcel(parcelOut);
                }
            } catch(Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.getDeviceAt error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return device;
    }

    /**
     * Makes no transaction. It reports whether the process behind the binder is still alive, and
     * false when no binder was given. A true result can go stale at any moment, so each remote
     * call still handles its own failure.
     */
    private boolean isConnected() {
        boolean connected = false;

        if (this.binder != null) {
            connected = this.binder.isBinderAlive();
        }

        return connected;
    }

    /**
     * Unlike the other int calls, this defaults to 0, so a null binder or failed call reads as a
     * count of zero rather than as a status code.
     */
    private int getCount() throws RemoteException {
        int count = 0;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");
                this.binder.transact(ControlProxy.TX_GET_COUNT, parcelIn, parcelOut, 0);
                parcelOut.readException();
                count = parcelOut.readInt();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.getCount error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return count;
    }
    
    /**
     * Reads a typed array through AirConDevice.CREATOR. Returns null when the binder is null, the
     * call fails, or the service wrote a null array (length -1).
     */
    private AirConDevice[] getAirConDevices()
            throws RemoteException
    {
        AirConDevice[] ret = null;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try
            {
              parcelIn.writeInterfaceToken("com.elvora.control.IControl");

              this.binder.transact(ControlProxy.TX_GET_AIR_CON_DEVICES,
                parcelIn, parcelOut, 0);
              parcelOut.readException();
              ret = parcelOut.createTypedArray(AirConDevice.CREATOR);
            } catch (Exception e) {
              e.printStackTrace();
              Log.e("UEI.SmartControl", "IControl.getAirConDevices error: " + e.toString());
            }
            finally
            {
              parcelOut.recycle();
              parcelIn.recycle();
            }
          }

          return ret;
    }

    /**
     * Sends only the interface token under code 4. The reply int is the service's status, or 1 if
     * nothing could be sent.
     */
    public final int stopIR() throws RemoteException {
        int result = 1;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");
                this.binder.transact(ControlProxy.TX_STOP_IR, parcelIn, parcelOut, 0);
                parcelOut.readException();
                result = parcelOut.readInt();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.stopIR error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return result;

    }

    /**
     * Uses the same presence-flag layout as sendIRMacro and executeAirConState; only the
     * transaction code differs.
     */
    public final int sendIR(IRAction code) throws RemoteException {
        int result = 1;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");
                // A null code is still sent, as a lone 0, so the service decides how to answer it.
                if (code != null) {
                    parcelIn.writeInt(1);
                    code.writeToParcel(parcelIn, 0);
                } else {
                    parcelIn.writeInt(0);
                }
                this.binder.transact(ControlProxy.TX_SEND_IR, parcelIn, parcelOut, 0);
                parcelOut.readException();
                result = parcelOut.readInt();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.sendIR error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return result;

    }

    /**
     * writeTypedList writes the size and then each element behind its own presence flag, so null
     * entries keep their position. A null list is written as -1.
     */
    public final int sendIRList(List<IRAction> actionList) throws RemoteException {
        int result = 1;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");

                parcelIn.writeTypedList(actionList);
                this.binder.transact(ControlProxy.TX_SEND_IR_LIST, parcelIn, parcelOut, 0);
                parcelOut.readException();
                result = parcelOut.readInt();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.sendIRList error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return result;

    }

    /**
     * Sends the whole data array, then offset, rawLength and the last-code flag as separate ints.
     * writeByteArray copies the entire array, so the window is applied on the service side. For
     * example, a 100-byte array with offset 20 and rawLength 40 still sends all 100 bytes. Returns
     * the service's int reply, or 1 on a null binder or failure.
     */
    public final int sendIRWithLearnedData(byte[] data, int offset, int rawLength, boolean isLastCode)
            throws RemoteException {
        int result = 1;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");

                parcelIn.writeByteArray(data);

                parcelIn.writeInt(offset);

                parcelIn.writeInt(rawLength);

                parcelIn.writeInt(isLastCode ? 1 : 0);
                this.binder.transact(ControlProxy.TX_SEND_IR_WITH_LEARNED_DATA, parcelIn, parcelOut, 0);
                parcelOut.readException();
                result = parcelOut.readInt();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl",
                        "IControl.sendIRWithLearnedData error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return result;

    }

    /**
     * Device-scoped form of getFunctionLabel. The device id is written before the function code,
     * and the two ints must stay in that order. Returns "" on a null binder or failure.
     */
    public final String getFunctionLabelByDevice(int byDeviceId, int byFunctionCode)
            throws RemoteException {
        String functionsLabel = "";
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");

                parcelIn.writeInt(byDeviceId);

                parcelIn.writeInt(byFunctionCode);
                this.binder.transact(ControlProxy.TX_GET_FUNCTION_LABEL_BY_DEVICE, parcelIn, parcelOut, 0);
                parcelOut.readException();
                functionsLabel = parcelOut.readString();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl",
                        "IControl.getFunctionLabelByDevice error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return functionsLabel;
    }

    /**
     * A null callback is sent as a null binder. Service-side errors are caught and logged, so a
     * failed registration returns normally.
     */
    public final void registerCallback(IControlCallback pyCallCallback)
            throws RemoteException {
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");

                IBinder callbackBinder = null;
                if (pyCallCallback != null) {
                    callbackBinder = pyCallCallback.asBinder();
                }
                parcelIn.writeStrongBinder(callbackBinder);
                this.binder.transact(ControlProxy.TX_REGISTER_CALLBACK, parcelIn, parcelOut, 0);
                parcelOut.readException();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.registerCallback error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

    }

    /**
     * Device-scoped form of getAllFunctionLabels: writes the device id first, then the code array.
     * Returns null on a null binder or failure.
     */
    public final String[] getAllFunctionLabelsByDevice(int byDeviceId, int[] functionCodes)
            throws RemoteException {
        String[] names = null;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");

                parcelIn.writeInt(byDeviceId);

                parcelIn.writeIntArray(functionCodes);
                this.binder.transact(ControlProxy.TX_GET_ALL_FUNCTION_LABELS_BY_DEVICE, parcelIn, parcelOut, 0);
                parcelOut.readException();
                names = parcelOut.createStringArray();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.getAllFunctionLabelsByDevice error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return names;
    }

    /**
     * Sends a device id and an array of function codes in one call under code 16. Returns the
     * service's int reply, or 1 on a null binder or failure.
     */
    public final int sendIRByDevice(int byDeviceId, int[] functionCodes)
            throws RemoteException {
        int count = 1;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");

                parcelIn.writeInt(byDeviceId);

                parcelIn.writeIntArray(functionCodes);
                this.binder.transact(ControlProxy.TX_SEND_IR_BY_DEVICE, parcelIn, parcelOut, 0);
                parcelOut.readException();
                count = parcelOut.readInt();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.sendIR error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return count;

    }

    /**
     * Writes the action behind the same presence flag as sendIR. The reply is the service's int,
     * or 1 when nothing could be sent.
     */
    public final int sendIRMacro(IRAction action) throws RemoteException {
        int count = 1;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken(DESCRIPTOR);
                if (action != null) {
                    parcelIn.writeInt(1);
                    action.writeToParcel(parcelIn, 0);
                } else {
                    parcelIn.writeInt(0);
                }
                this.binder.transact(ControlProxy.TX_SEND_IR_MACRO, parcelIn, parcelOut, 0);
                parcelOut.readException();
                count = parcelOut.readInt();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.sendIRMacro error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return count;

    }

    /**
     * Fetches every Device in one transaction through Device.CREATOR. Returns null on a null
     * binder or failure, so callers must handle null separately from an empty array.
     */
    public final Device[] getDevices() throws RemoteException {
        Device[] devices = null;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");
                this.binder.transact(ControlProxy.TX_GET_DEVICES, parcelIn, parcelOut, 0);
                parcelOut.readException();
                devices = parcelOut.createTypedArray(Device.CREATOR);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.getDevices error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return devices;

    }

    /**
     * Reads an int status from the service under code 13. The default of 1 on a null binder or
     * failure cannot be told apart from a real reply of 1.
     */
    public final int getLastResultCode() throws RemoteException {
        int resultCode = 1;
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        if (this.binder != null) {
            try {
                parcelIn.writeInterfaceToken("com.elvora.control.IControl");
                this.binder.transact(ControlProxy.TX_GET_LAST_RESULT_CODE, parcelIn, parcelOut, 0);
                parcelOut.readException();
                resultCode = parcelOut.readInt();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("UEI.SmartControl", "IControl.getLastResultcode error: " + e.toString());
            } finally {
                parcelOut.recycle();
                parcelIn.recycle();
            }
        }

        return resultCode;

    }
}
