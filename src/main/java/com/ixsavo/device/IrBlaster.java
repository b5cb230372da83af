/*
 * Connects an app to two bound services, control and setup, that an external remote-control
 * package hosts, so the app can send IR signals, learn codes and manage the devices stored in that
 * package. createInstance first checks that the package is present and picks the service package.
 * The constructor then builds a TokenInitializer, binds both services and listens for device-added
 * broadcasts. When the setup service connects, a session id is fetched and a ready callback is
 * registered; that callback activates the setup and starts awaitReady, which polls on a worker
 * thread until everything is up and then notifies the listener. Setup calls go through
 * ensureSession, which validates or renews sessionId, and most operations record their outcome in
 * lastResult.
 */
package com.ixsavo.device;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.ixsavo.content.provider.data.DeviceContract;
import com.elvora.control.Device;
import com.elvora.control.IControlCallback;
import com.elvora.control.ILearnIRStatusCallback;
import com.elvora.control.IRAction;
import com.elvora.control.ISetupReadyCallback;
import com.elvora.control.LearnedIRData;
import com.elvora.control.ControlProxy;
import com.elvora.control.ISetupProxy;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides all the methods needed to add remote controls to an App and send IR Signals to external devices. 
 * 
 */
public final class IrBlaster {
	
	/**
	 *  Obsolete.
	 */
	@Deprecated
    public static final String IR_BLASTER_FEATURE = "android.hardware.irblaster";

	/**
	 *  Obsolete.
	 */
	@Deprecated
    public static final String IR_BLASTER_PERMISSION = "android.hardware.IRBLASTERpermission";

    /**
     * Broadcast action that deviceAddedReceiver is registered for; its intent carries the new
     * device id under EXTRA_DEVICE_ID.
     */
    protected static final String ACTION_DEVICE_ADDED = "com.lge.qremote.action.DeviceAdded";
    protected static final String EXTRA_DEVICE_ID = "openSdkDeviceId";
	/**
	 * Upper bound on busy retries in ensureSession. Each retry sleeps one second, so a service
	 * that keeps answering busy delays a call by about three seconds before the call throws.
	 */
	private static final int MAX_RETRY_COUNT = 3;
    /**
     * validateSession result that makes ensureSession ask the service for a new session instead of
     * failing.
     */
    private static final int SESSION_EXPIRED_CODE = 6;
    private static final String TAG = "IRBlaster";
    private static final String QREMOTE_PACKAGE = "com.lge.qremote";
    private static final String SERVICE_CLASS = "com.elvora.control.Service";
	/**
	 * Id value that renameDevice refuses before touching the content provider.
	 */
	private static final int INVALID_ID = -1;
    /**
     * Static and on by default; it gates logging and the debug string building in every instance.
     */
    protected static boolean DEBUG = true;
    protected ControlProxy controlProxy;
    protected boolean controlConnected = false;
	private boolean initialized = false;
	protected TokenInitializer functions = null;
    protected ISetupProxy setupProxy;
	private boolean setupConnected = false;
	private boolean setupReady = false;
	/**
	 * Starts at 0, is replaced by fetchSessionId on setup connection and by ensureSession when the
	 * service reports expiry, and is passed with the encoded token to each setup call.
	 */
	protected long sessionId = 0;
	private int retryCount = 0;
	/**
	 * Written inside the ensureSession loop and returned by it, except on the activation path,
	 * which returns true directly.
	 */
	private boolean sessionReady;
    /**
     * Static, so it is shared by all instances. isServiceAvailable sets it, and bindServices and
     * awaitReady read it, so it must be set before an instance binds; createInstance guarantees
     * this order.
     */
    private static String servicePackage;
    
	/**
	 * Most operations reset this to 1 before calling a service, so when the service is not
	 * connected or a remote call throws, the stored value stays 1.
	 */
	protected int lastResult = 1; // Failure
    
    protected IrBlasterListener callback;
    
    /**
     * Forwards the id from each device-added broadcast to the listener. Intents whose id is
     * missing are logged and dropped.
     */
    protected BroadcastReceiver deviceAddedReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                // -1 is the default returned when the extra is absent, so it marks a broadcast
                // that carries no id.
                int deviceId = intent.getIntExtra(EXTRA_DEVICE_ID, -1);
                if (deviceId != -1)
                {
                    if (callback != null)
                    {
                        callback.newDeviceId(deviceId);
                    } 
                    else
                    {
                        Log.e(TAG, "IRBlasterCallback is not registered.");
                    }
                }
                else
                {
                    Log.e(TAG, "Broadcast received, wrong device ID.");
                }
            }
        }
    };

    /**
     * Registered with the control service when it connects; its only method does nothing.
     */
    IControlCallback controlCallback = new IControlCallback() {
		@Override
		public final void a() throws RemoteException {
			/* blank */
		}

		@Override
		public final IBinder asBinder() {
			return null;
		}
	};
	
	/*
     * Sets the control service proxy once the control service is connected
     * and registers the control callback.
     */
    ServiceConnection controlConnection = new ServiceConnection() {
        @Override
		public final void onServiceConnected(ComponentName name, IBinder binder)
        {
            // isControlConnected needs both this proxy and the flag below, so both are set
            // together before any control call can pass that check.
            controlProxy = new ControlProxy(binder);
            controlConnected = true;
            try {
				// A failed registration is only logged; the connection stays marked as connected.
				controlProxy.registerCallback(controlCallback);
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
        }

        @Override
		public final void onServiceDisconnected(ComponentName name)
        {
        	// Rebinding starts before the fields below are cleared. bindServices also nulls
        	// controlProxy, and the flag stays false until a new onServiceConnected sets it again.
        	reconnectServices();
            controlProxy = null;//reset connection info
            controlConnected = false;//update connection flag
        }
    };

    /*
     * Sets the setup service proxy once the setup service is connected,
     * obtains a session ID and registers the setup ready callback.
     */
    private ServiceConnection setupConnection = new ServiceConnection(){
        @Override
		public final void onServiceConnected(ComponentName name, IBinder binder){
	            // The proxy and connected flag are set before fetchSessionId, because
	            // ensureSession needs a non-null setupProxy. Any exception here is reported to the
	            // listener as a failure; the ready callback stays unregistered and setupReady false.
	            try {
	                setupProxy = new ISetupProxy(binder);
	                setupConnected = true;//update connection flag
	                // fetchSessionId runs ensureSession first, so the initial sessionId of 0 may
	                // be validated, renewed or lead to activation before a session is requested.
	                // getSetupResult on the next line runs ensureSession once more.
	                sessionId = fetchSessionId();
	                lastResult = getSetupResult();
	                if (DEBUG)
	                {
	                	new StringBuilder().append("Setup service session ID obtained [")
	                		.append(sessionId).append("].").toString();
	                }
	                setupProxy.registerSetupReadyCallback(setupReadyCallback);
	                if (DEBUG)
	                {
	                }
			    } catch (Exception e) {
			    	if (DEBUG)
			    	{
			    		e.toString();
			    	}
			    	if (callback != null)
			    	{
			    		// The listener receives failure code 1, whatever the exception was.
			    		callback.failure(1);
			    	}
			    }
        }
        @Override
		public final void onServiceDisconnected(ComponentName name){
            // Clearing setupReady keeps awaitReady from reporting readiness until the ready
            // callback fires again after a new connection.
            setupConnected = false;
            setupReady = false;
            setupProxy = null;//reset connection info
        }
    };

    /**
     * Fires once per setup connection. It reports a nonzero mapped code to the listener, activates
     * the setup whatever the code was, marks the setup ready, unregisters itself and starts the
     * readiness poll.
     */
    private ISetupReadyCallback setupReadyCallback = new ISetupReadyCallback.Stub() {
        @Override
		public final void a(int resultCode) {
            try {
	    		// The raw service code is mapped before the test, so only a nonzero mapped code
	    		// reaches failure(); processing continues in both cases.
	    		resultCode  = KeyCodeMapper.mapKeyCode(resultCode);
                
                if (null != callback && 0 != resultCode)
                {
                	callback.failure(resultCode);
                }
                
				boolean activateRetVal = activateSetup();
				lastResult = getSetupResult();
				if (DEBUG)
				{
					new StringBuilder().append("Activate quicksetservices ").append(activateRetVal)
						.append(" : ").append(lastResult).toString();
				}
 		        // Set regardless of activateRetVal, so awaitReady can finish even when activation
 		        // returned false.
 		        setupReady = true;
		        
		        // Unregistering here makes the callback one-shot; onServiceConnected registers it
		        // again after a reconnect.
		        setupProxy.unregisterSetupReadyCallback(setupReadyCallback);
		        // Starts the worker thread that waits for both services and the control probe
		        // before calling IRBlasterReady.
		        awaitReady();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
    };
    
	/**
	 * Learn-status callback that registerLearnCallback sends over a raw binder transaction. Method
	 * b forwards the code to learnIRCompleted, and method a ignores its code.
	 */
	ILearnIRStatusCallback learnStatusCallback = new ILearnIRStatusCallback.Stub(){
		@Override
		public final void a(int code) throws RemoteException {
		}

		@Override
		public final void b(int code) throws RemoteException {
			callback.learnIRCompleted(code);
		}
	};
    
    protected Context context;

	/**
	 * Hands the encoded token to the setup service when the setup proxy is set, and returns false
	 * on a remote failure. ensureSession calls this back when the service reports -1.
	 */
	private boolean activateSetup() {
		boolean result = false;
		try {
			// Needs a connected setup proxy and a non-null token; otherwise the method returns
			// false without calling the service.
			if (setupProxy != null && functions != null && functions.getEncodedToken() != null) {
				result = setupProxy.activateQuicksetService(functions.getEncodedToken()) ? true : false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
    
	/**
	 * Makes sure the setup service holds a usable session before a setup call. It returns true
	 * when validateSession gives 0, when a renewal yields a nonzero id, or when activation
	 * succeeds after a -1 result. It returns false when the token is null, or when the proxy is
	 * null, after starting a rebind. Every other result throws RemoteException. For example, busy
	 * results 9, 9, 9 and then 0 return true after about three seconds; a fourth 9 throws.
	 */
	private boolean ensureSession() throws RemoteException {
		boolean result = true;
		// Resetting here makes the busy-retry limit apply to each call separately rather than
		// across calls.
		retryCount = 0;
		do {
			sessionReady = false;
            // Creates the token holder lazily, so the branch at the end of the loop is reached
            // only when the token itself is null.
            if (functions == null) {
                functions = new TokenInitializer();
            }
            
			if (functions != null && functions.getEncodedToken() != null) {
				if (setupProxy != null) {
					int sessionResult = setupProxy.validateSession(sessionId);
					if (sessionResult == 0) {
						sessionReady = true;
						break;
					} else {
						if (DEBUG) {
							Log.e(TAG, "Invalid session result: " + sessionResult);
						}
						if (sessionResult == SESSION_EXPIRED_CODE) {
							// the session expired, request a new one
							sessionId = setupProxy.getSession();
							if (sessionId != 0) {
								sessionReady = true;
								break;
							} else {
								throw new RemoteException("IRBlaster not ready");
							}
						} else if (sessionResult == -1) {
							// the setup is not activated yet
							if (!activateSetup()) {
								if (DEBUG) {
									Log.e(TAG, "Failed to activate blaster. ");
								}
								throw new RemoteException("IRBlaster not ready");
							} else {
								// Returns true right after activation without validating again;
								// callers continue with the current sessionId.
								return result;
							}
						} else if (sessionResult == 9) {
							// the service is busy, retry a few times
							if (retryCount < MAX_RETRY_COUNT) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								retryCount++;
								continue;
							} else {
								// retryCount is also reset at the start of each call, so busy
								// retries are counted per call.
								retryCount = 0;
								throw new RemoteException("IRBlaster not ready");
							}
						} else {
							throw new RemoteException("IRBlaster not ready");
						}
					}
				} else {
					// Starts a rebind and a new readiness poll; sessionReady stays false, so the
					// caller gets false.
					reconnectServices();
					break;
				}
			} else {
				if (DEBUG) {
					Log.w(TAG, "Additional functionalities are not initialized to support setup operations.");
				}
				break;
			}
		} while(true);

		result = sessionReady;
		return result;
	}
    
    /*
     * Send a single IR code to a specific remote control
     */
    private int sendIr(ActionModel action) {
		// Same pattern as the other send methods: 1 is stored first, the proxy result is mapped
		// through KeyCodeMapper, and the final value is stored in lastResult and returned.
		int result = 1;
		lastResult = result;
		try {
			if (isControlConnected()) {
				IRAction irAction = ModelConverter.toAction(action);
				result = controlProxy.sendIR(irAction);
				result = KeyCodeMapper.mapKeyCode(result);
				// Mapped code 18 shows the policy message that displayPolicyToast looks up in
				// QREMOTE_PACKAGE's resources.
				if (result == 18){
					displayPolicyToast();
				}
			}
			if (DEBUG) {
				new StringBuilder().append("IR sent, result: ").append(ResultCode.describeResult(result)).toString();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e(TAG, "Send IR failed: " + e.getMessage());
		}
		lastResult = result;
		return result;
	}
    
    /**
	 * Create an instance of IRBlaster. Note that the context must be an activity.
	 * @param context The context in which the IRBlaster should start and provide execution services. 
	 * @param listener The listener receiving the IRBlaster notifications.
	 * @return An IRBlaster instance or null in case no IR service is available in the device
	 */
    public static IrBlaster createInstance(Context context, IrBlasterListener listener){
    	// Availability is checked first. That check also sets servicePackage, which the
    	// constructor's bind needs, and it may start the download or enable service or show a
    	// dialog.
    	return isServiceAvailable(context) ? new IrBlaster(context, listener) : null;
	}
    
    /**
     * The listener is stored before binding so that connection callbacks can already report
     * failures to it.
     */
    private void initialize(IrBlasterListener listener) {
		callback = listener;
        bindServices(context);
		
        // register the DeviceAdded broadcast receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_DEVICE_ADDED);
		// Registered on the context given here; release unregisters it from the same context.
		context.registerReceiver(deviceAddedReceiver, filter);
	}
  
    /**
     * A null or empty list is passed to sendIRList as null rather than as an empty list.
     */
    private int sendIrList(List<ActionModel> actions) {
        int result = 1;
        lastResult = result;
        try {
            if (isControlConnected()) {
                List<IRAction> irActions = null;
                if (actions != null && actions.size() > 0) {
                    irActions = new ArrayList<IRAction>(actions.size());
                    for (ActionModel action : actions) {
                        irActions.add(ModelConverter.toAction(action));
                    }
                }
                result = controlProxy.sendIRList(irActions);
                result = KeyCodeMapper.mapKeyCode(result);
				if (result == 18){
					displayPolicyToast();
				}
            }
            if (DEBUG) {
                new StringBuilder().append("IR sent, result: ").append(ResultCode.describeResult(result)).toString();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "Send IR failed: " + e.getMessage());
        }
        lastResult = result;
        return result;
    }
	
	/**
	 * Returns a fixed 300, the same value as DEFAULT_TIMEOUT.
	 */
	private static int getTimeout() {
		final int timeOut = 300;
		return timeOut;
	}

    /**
     * Passes learned bytes, the transmitter selection, the repeat count and the once flag to the
     * control service unchanged, then maps and stores the result like the other send methods.
     */
    private int sendLearnedData(byte[] learnedData, int transmitters, int count, boolean once) {
        int result = 1;
        lastResult = result;
        try {
            if (isControlConnected()) {
                result = controlProxy.sendIRWithLearnedData(learnedData, transmitters, count, once);
                result = KeyCodeMapper.mapKeyCode(result);
                if (result == 18){
                    displayPolicyToast();
                }
            }
            if (DEBUG) {
                new StringBuilder().append("send IR with learned data, result: ").append(ResultCode.describeResult(result)).toString();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "send IR with learned data failed: " + e.getMessage());
        }
        lastResult = result;
        return result;
    }
	
	/**
	 * Opens the add-device screen of the remote-control package for one category. It returns 0
	 * once the activity starts and 1 when no activity handles the action; lastResult is not
	 * touched.
	 */
	private int addDevice(String deviceType) {
		int result = 1;
		try {
			Intent addDeviceIntent = new Intent("com.lge.qremote.intent.action.ADD_DEVICE");
			addDeviceIntent.putExtra("openSDK", true);
			addDeviceIntent.putExtra("openSdkDeviceCategory", deviceType);
			context.startActivity(addDeviceIntent);
			result = 0;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			result = 1;
			Log.e(TAG, "Activity com.lge.qremote.intent.action.ADD_DEVICE not found");
		}
		return result;
	}

	/**
	 * Returns the service's own result when a session is ready, while lastResult takes the setup
	 * service's last result code. If ensureSession fails or a remote call throws, it returns
	 * lastResult, which is still 1.
	 */
	private int addDevice(int deviceSignature, String devicePassword) {
		int result = 1;
		lastResult = result;
		try {
			if (ensureSession()) {
				result = setupProxy.addLearnedIRFunction(sessionId, functions.getEncodedToken(), deviceSignature, devicePassword);
				lastResult = getSetupResult();
				return result;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return lastResult;
	}
	
	private boolean isControlConnected() {
		return controlProxy != null && controlConnected;
	}
	
	@Deprecated
	private Context getContext(){
		return context;
	}
	
	@Deprecated
	private void setContext(Context context){
		this.context = context;
	}
	
	private void setCallback(IrBlasterListener callback) {
		this.callback = callback;
	}
	
	/**
	 * Leaves context, listener and token holder unset and binds nothing, so no service connection
	 * is made for this instance.
	 */
	@Deprecated
	public IrBlaster() {
	}
	
	/**
	 * Used by createInstance; the token holder must exist before initialize binds, because the
	 * setup connection needs it for session handling.
	 */
	private IrBlaster(Context context, IrBlasterListener listener) {
		this.context = context;
		functions = new TokenInitializer();
        initialize(listener);
	}
	
	/**
	 * Same as the two-argument constructor, but the token holder is built from the given stream.
	 */
	private IrBlaster(Context context, IrBlasterListener listener, InputStream stream) {
		this.context = context;
		functions = new TokenInitializer(stream);
        initialize(listener);
	}
    
    /**
     * Passes propertyId and value, with the session and token, to the setup service's
     * editIRFunctionWithLearnedData call; the result is 1 without a session or on a remote error.
     */
    private int setDeviceProperty(int propertyId, int value) {
        int result = 1;
        lastResult = result;
        try {
			if (ensureSession()) {
				result = setupProxy.editIRFunctionWithLearnedData(sessionId, functions.getEncodedToken(), propertyId, value);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        lastResult = result;
        return result;
    }
	
    /**
     * Passes valueId and value, with the session and token, to removeDeviceLearnedIRFunction; the
     * result is 1 without a session or on a remote error.
     */
    private int setDeviceValue(int valueId, int value) {
        int result = 1;
        lastResult = result;
        try {
			if (ensureSession()) {
				result = setupProxy.removeDeviceLearnedIRFunction(sessionId, functions.getEncodedToken(), valueId, value);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        lastResult = result;
        return result;
    }

	/**
	 * Compares the argument with each device's deviceType field and returns the first match; it
	 * returns null when there is no match or getDevices gives null.
	 */
	private DeviceInfo getDeviceById2(int deviceId) {
        DeviceInfo device = null;
        DeviceInfo[] myDevices = getDevices();
        if (myDevices != null && myDevices.length > 0)
        {
        	for (DeviceInfo d : myDevices)
        	{
        		if (d != null)
        		{
        			if (d.deviceType == deviceId)
        			{
        				device = d;
        				if (DEBUG)
        				{
        					new StringBuilder().append("Success getDeviceById(): ID [") 
        						.append(device.deviceType).append("].").toString();
        				}
        				break;
        			}
        		}
        	}
        }
        else
        {
        	device = null;
        }
        
        return device;
	}

	/**
	 * Only the upper bound is checked: an index at or past the end gives null, and the index is
	 * expected to start from 0.
	 */
	private DeviceInfo getDeviceByIndex(int index) {
		DeviceInfo device = null;
		DeviceInfo[] devices=getDevices();
		if (devices != null && index < devices.length)
		{
			device = devices[index];
		}
		return device;
	}
    
	@Deprecated
    private static String getServicePackage(){
        return servicePackage;
    }
	
	@Deprecated
	private static String getServiceClass(){
		return SERVICE_CLASS;
	}
	
	private static String getServiceClassName(){
		return SERVICE_CLASS;
	}
	
	/**
	 * Read by awaitReady to check that the chosen service package is still installed.
	 */
	protected static String getServicePackageName(){
        return servicePackage;
	}
	
	private static String describeResult(int result) {
		return ResultCode.describeResult(result);
	}
	
	/**
	 * Does nothing when the control service is not connected.
	 */
	private void registerControlCallback(IControlCallback callback) throws RemoteException {
		if (isControlConnected()) {
			controlProxy.registerCallback(callback);
		}
	}
	
	/**
	 * Builds the unregister call by hand on the proxy's binder field, using the IControl
	 * interface token and transaction 12. Transaction errors are logged, not thrown.
	 */
	private void unregisterControlCallback(IControlCallback callback) throws RemoteException {
		if (isControlConnected()) {
			ControlProxy proxy = controlProxy;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			if (proxy.binder != null) {
				try {
					data.writeInterfaceToken("com.elvora.control.IControl");
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					proxy.binder.transact(12, data, reply, 0);
					// readException rethrows any exception the service wrote into the reply; it is
					// caught below and only logged.
					reply.readException();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("UEI.SmartControl", "IControl.unregisterCallback error: " + e.toString());
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
	
	/**
	 * Registration happens only when ensureSession succeeds, so an invalid session silently skips
	 * it.
	 */
	private void registerSetupCallback(ISetupReadyCallback callback) throws RemoteException {
		if (ensureSession()) {
			setupProxy.registerSetupReadyCallback(callback);
		}
	}

	private void unregisterSetupCallback(ISetupReadyCallback callback) throws RemoteException {
		if (ensureSession()) {
			setupProxy.unregisterSetupReadyCallback(callback);
		}
	}

	/**
	 * Both services are bound to the same explicit package and class and differ only by action.
	 * Proxies are cleared first, so connection checks fail until the matching onServiceConnected
	 * runs. The setup proxy is kept while the setup service is still connected.
	 */
	private void bindServices(final Context context) {
		controlProxy = null;
        Intent i = new Intent("com.elvora.control.IControl");
        // Both intents name servicePackage explicitly, so it must already be set by
        // isServiceAvailable.
        i.setClassName(servicePackage, SERVICE_CLASS);
        context.bindService(i, controlConnection, Context.BIND_AUTO_CREATE);
		if (!setupConnected) {
			setupProxy = null;
		}
		Intent j = new Intent("com.elvora.control.ISetup");
        j.setClassName(servicePackage, SERVICE_CLASS);
        context.bindService(j, setupConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Clears the state here because the framework does not call onServiceDisconnected after an
	 * explicit unbind.
	 */
	private void unbindControlService(){
		context.unbindService(controlConnection);
		controlConnected = false;
        controlProxy = null;
	}
	
	private void unbindSetupService(){
		context.unbindService(setupConnection);
		setupConnected = false;
        setupProxy = null;
	}
	
	/**
	 * Each call starts another readiness thread, so several reconnects can leave several polls
	 * running at once.
	 */
	private void reconnectServices() {
		bindServices(context);
		awaitReady();
	}
    
	/**
	 * Add a device without rooms
	 * @return
	 */
	private int openAddDeviceScreen() {
		int result = 1;
		try {
			Intent addDeviceIntent = new Intent("com.lge.qremote.intent.action.ADD_DEVICE");
	        addDeviceIntent.putExtra("openSDK", true);
	        context.startActivity(addDeviceIntent);
	        result = 0;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			result = 1;
			Log.e(TAG, "Activity com.lge.qremote.intent.action.ADD_DEVICE not found");
		}
		return result;
	}
	
	/**
	 * add a device with rooms
	 * @return
	 */
	private int openAddDeviceWithRoom() {
		int result = 1; 
		try {
			Intent addDeviceIntent = new Intent("com.lge.qremote.intent.action.ADD_DEVICE");
			addDeviceIntent.putExtra("openSDK", true); 
			addDeviceIntent.putExtra("openSdkRoomId", 1);
			context.startActivity(addDeviceIntent);
	        result = 0;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			result = 1;
			Log.e(TAG, "Activity com.lge.qremote.intent.action.ADD_DEVICE not found");
		}
		return result;
	}

	/**
	 * open the add device screen for a TV
	 */
	private int addTvDevice() {
		// The category strings "TV" and "STB" are passed as the openSdkDeviceCategory extra.
		return addDevice("TV");
	}

	private int addTvWithRoom() {
		return addDeviceWithRoom("TV");
	}
	
	private int addStbDevice() {
		return addDevice("STB");
	}
	
	private int addStbWithRoom() {
		return addDeviceWithRoom("STB");
	}
	
	/**
	 * Combines the category extra and the fixed room extra 1 in one add-device intent.
	 */
	private int addDeviceWithRoom(String category) {
		int result = 1; 
		try {
			Intent addDeviceIntent = new Intent("com.lge.qremote.intent.action.ADD_DEVICE");
			addDeviceIntent.putExtra("openSDK", true); 
			addDeviceIntent.putExtra("openSdkDeviceCategory", category);
			addDeviceIntent.putExtra("openSdkRoomId", 1);
			context.startActivity(addDeviceIntent);
	        result = 0;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			result = 1;
			Log.e(TAG, "Activity com.lge.qremote.intent.action.ADD_DEVICE not found");
		}
		return result;
	}
	
	/**
	 * Mirror of registerLearnCallback: it sends the same callback binder with transaction code 47
	 * instead of 46, and it runs only when a session is ready.
	 */
	private void unregisterLearnCallback() throws RemoteException {
		if (ensureSession()) {
			ISetupProxy proxy = setupProxy;
			ILearnIRStatusCallback statusCallback = learnStatusCallback;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			if (proxy.remote != null) {
				try {
					data.writeInterfaceToken("com.elvora.control.ISetup");
					data.writeStrongBinder(statusCallback != null ? statusCallback.asBinder() : null);
					proxy.remote.transact(47, data, reply, 0);
					reply.readException();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("UEI.SmartControl", "ISetup.unregisterLearnIRStatusCallback error: " + e.toString());
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
    
	/**
	 * Release all resources. 
	 */
    @SuppressWarnings("unused")
	private void release() {
		//handle callbacks unregistering
		try {
			if(controlProxy!=null){
	        	unregisterControlCallback(controlCallback);
	        }
	        
	        if(setupProxy!=null){
	        	unregisterSetupCallback(setupReadyCallback);
	        	unregisterLearnCallback();
	        }
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
        //unbind the services
        unbindControlService();
        unbindSetupService();
        
		if (context != null){
			context.unregisterReceiver(deviceAddedReceiver);
		}
		context = null;
		
		//reset callback
        callback = null;
	}
	
	/**
	 * This is an synchronous call.
	 * @param deviceId Specifies the device ID to be removed.
	 * @return The result.
	 */
	private int removeDevice(int deviceId) {
		// Normal delete: the device is removed only while its room_key is -1.
		return deleteDevice(deviceId, false);
	}
	
	/**
	 * This is an synchronous call.
	 * @param deviceId Specifies the device ID to be removed.
	 * @return The result.
	 */
	private int forceRemoveDevice(int deviceId) {
		return deleteDevice(deviceId, true);
	}

	/**
	 * Reads every device_id and room_key row and deletes deviceId when forced or when its room is
	 * -1. It returns 0 after a delete and 17 otherwise. For rows (5,-1) and (7,2): deleting 7
	 * normally gives 17, forcing gives 0, and deleting 5 normally gives 0. An empty table also
	 * gives 17.
	 */
	private int deleteDevice(int deviceId, boolean isForceDelete) {
		int result = 17;
		Context context = this.context;
		Cursor cursor = context.getContentResolver().query(DeviceContract.Devices.CONTENT_URI,
				new String[]{ "device_id"
				,"room_key"
				}, null, null, null);
		if (DEBUG) {
			Log.e(TAG, "DELETE DEVICE ID   ENTER   ");
		}
		try {
			if ((cursor != null) && (cursor.getCount() > 0)) {
				ArrayList<Integer> deviceIds = new ArrayList<Integer>(cursor.getCount());
				ArrayList<Integer> roomIds = new ArrayList<Integer>(cursor.getCount());
				while (cursor.moveToNext()) {
					deviceIds.add(cursor.getInt(cursor.getColumnIndex("device_id")));
					roomIds.add(cursor.getInt(cursor.getColumnIndex("room_key")));
				}
				
				// When deviceId is not in the table, indexOf returns -1, get throws, and the outer
				// catch returns 17.
				int roomIdToberemoved = roomIds.get(deviceIds.indexOf(deviceId));
				if (DEBUG) {
					Log.e(TAG, "DELETE DEVICE ID   room   " + roomIdToberemoved);
				}
				
				if (isForceDelete || (roomIdToberemoved == -1)){
				// force delete: device will be removed even if the device id is in the room
				// normal delete: device will be removed only when it is not assigned to a room
					try{
						DeviceContract.DeviceOperations.deleteDevice(context, deviceId);
						result = 0;
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						result = 17;
						if (DEBUG) {
							Log.e(TAG, "Activity com.lge.qremote.intent.action.DELETE_DEVICE not found");
						}
					}
				}
				
			}
		} catch (Exception e1) {
			return 17;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * This is an synchronous call.
	 * @param deviceId Specifies the device ID to be renamed.
	 * @param newName Specifies the new device name.
	 * @return The result.
	 */
	private int renameDevice(int deviceId, String newName) {
		// Returns 0 only when the update touches exactly one row. A null name, INVALID_ID, or zero
		// or several updated rows give 1; lastResult is not touched.
		int result = 1;
		
		ContentResolver contentResolver = context.getContentResolver();
		if (null != newName)
		{
			ContentValues values = new ContentValues(1);
			values.put("device_name",newName);
			if (deviceId != INVALID_ID)
			{
				// The id is an int, so the selection string only ever holds a number.
				String constraint = "device_id=" + deviceId;
				int rowsUpdated = contentResolver.update(DeviceContract.Devices.UPDATE_URI, values, constraint, null);
				//when rowsUpdated == 1, update was succeeded
				if (rowsUpdated == 1)
				{
					if(DEBUG)
					{
						new StringBuilder().append("Device [").append(deviceId)
							.append("] name updated with [").append(newName).append("]").toString();
					}
					result = 0;
				}
			}
			else
			{
				if(DEBUG)
				{
					Log.w(TAG, "Invalid ID [" + deviceId + "].");
				}
			}
		}
		else
		{
			if(DEBUG)
			{
				Log.w(TAG, "Name is not defined.");
			}
		}
		
		return result;
	}
	
    /**
     * Like sendIr, but the action goes through sendIRMacro; the result is mapped, checked for 18
     * and stored.
     */
    private int sendIrFrame(ActionModel action) {
    	int result = 1;
    	lastResult = result;
    	try {
    		if(isControlConnected()){
		    	IRAction irAction = ModelConverter.toAction(action);
		    	result = controlProxy.sendIRMacro(irAction);
		    	result = KeyCodeMapper.mapKeyCode(result);
				if (result == 18){
					displayPolicyToast();
				}
    		}

	    	if(DEBUG){
	    		new StringBuilder().append("IR sent, result: ").append(ResultCode.describeResult(result)).toString();
	    	}
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e(TAG, "Send IR failed: " + e.getMessage());
		}
    	lastResult = result;
		return result;
	}
    
    /**
     * Starts a new thread on each call. When the service package is installed, the thread
     * registers the learn callback and then polls every 50 ms for up to 10 seconds. It calls
     * IRBlasterReady once both services are connected, setup is ready and a stopIr probe has
     * returned 0. When the time runs out, the thread ends silently.
     */
    private void awaitReady(){
    	new Thread() {
    		@Override
            public final void run() {
            	long startTime = System.currentTimeMillis();
            	boolean packageInstalled = false;
            	try {
                	// Set before the lookup and cleared only if getPackageInfo throws
                	// NameNotFoundException.
                	packageInstalled = true;
                	PackageManager packageManager = context.getPackageManager();
                	packageManager.getPackageInfo(IrBlaster.getServicePackageName(), PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                	packageInstalled = false;
                }
                if (packageInstalled) {
					try {
						// Goes through ensureSession, so the learn callback is registered only
						// when a session is ready; an exception skips the whole wait loop.
						registerLearnCallback();
						// wait up to 10 seconds, the service must be ready.
						while (System.currentTimeMillis() - startTime < 10000) {
							if(IrBlaster.DEBUG){
								new StringBuilder().append("Setup service ready [").append(setupReady)
									.append("] and connected [").append(setupConnected).append("].").toString();
								new StringBuilder().append("Control service connected [").append(controlConnected)
									.append("] and initialized [").append(initialized).append("].").toString();
							}
							/*
							 * Service may have some processing following connection before it can execute commands. This call tests the service readiness.
							 */
							if(stopIr() == 0){
		                         initialized = true;
		                     }
							if (setupConnected && controlConnected && setupReady && initialized) {
								// Runs on this worker thread, not the main thread, and needs a
								// non-null listener.
								callback.IRBlasterReady();
								break;
							}
							Thread.sleep(50);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
	               }
				else if (IrBlaster.DEBUG) {
					Log.e(TAG, "No IR blaster SDK found.");
				}
            }
        }.start();
    }
    
    /**
     * Uses getPackageInfo only to test existence; NameNotFoundException means not installed.
     */
    private static boolean isPackageInstalled(Context context, String packageName){
    	boolean isInstalled = false;
    	PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packageName, 0);
	        isInstalled = true;
	    } catch (PackageManager.NameNotFoundException e) {
	        isInstalled = false;
	    }
	    
	    return isInstalled;
    }
    
    /**
     * Returns false when the package is missing, so callers check installation first.
     */
    private static boolean isServiceDisabled(Context context, String packageName) {
		boolean disabled = false;
		PackageManager pm = context.getPackageManager();
		try {
			disabled = !(pm.getApplicationInfo(packageName, 0).enabled);
		} catch (PackageManager.NameNotFoundException ignored) {}
		return disabled;
	}
    
    /**
     * Returns true only when QREMOTE_PACKAGE is installed and enabled and a service package is
     * found. A missing package starts the update service with type download, and a disabled one
     * starts it with type enable; both return false. When no service package is found, a dialog is
     * shown instead.
     */
    public static boolean isServiceAvailable(Context context){
    	boolean hasIrBlaster = false;
    	
    	if(!isPackageInstalled(context, QREMOTE_PACKAGE)){
            Intent update_intent = new Intent("com.lge.appbox.commonservice.update");
            ComponentName componentName = new ComponentName("com.lge.appbox.client", "com.lge.appbox.service.AppBoxCommonService");
            update_intent.setComponent(componentName);
            update_intent.putExtra("packagename", QREMOTE_PACKAGE);
            update_intent.putExtra("type", "download");
            context.startService(update_intent);
    	} else {
    		if(isServiceDisabled(context, QREMOTE_PACKAGE)) {
                Intent update_intent = new Intent("com.lge.appbox.commonservice.update");
                ComponentName componentName = new ComponentName("com.lge.appbox.client", "com.lge.appbox.service.AppBoxCommonService");
		        update_intent.setComponent(componentName);
		        update_intent.putExtra("packagename", QREMOTE_PACKAGE);
		        update_intent.putExtra("type", "enable");
		        context.startService(update_intent);
            } else {
				// find the suitable quickset package if present
				servicePackage = QuickSetPackages.getQuickSetPackage(context);
				if (servicePackage != null){
					hasIrBlaster = true;
				}
				else{
					// Showing a dialog needs an activity context, as the createInstance
					// documentation requires.
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setTitle(Build.MODEL);
					alertBuilder.setMessage(Html.fromHtml("<b>QuickSetSDK is not installed</b>"))
							.setCancelable(false).setPositiveButton(Html.fromHtml("<b>OK</b>"),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {}
							});
					AlertDialog alert = alertBuilder.create();
					alert.show();
				}
            }
    	}
    	
    	return hasIrBlaster;
    }
    
    /**
     * Looks up the string ir_3rdapp_mdm_policy in QREMOTE_PACKAGE's resources and shows it as a
     * short toast; when the package or string is missing, nothing is shown.
     */
    private void displayPolicyToast(){
		PackageManager pm = context.getPackageManager();
		Resources qremote_res = null;
		try {
            qremote_res = pm.getResourcesForApplication(QREMOTE_PACKAGE);
        } catch (PackageManager.NameNotFoundException e) {
    	   if (DEBUG) {
    		   Log.w(TAG, QREMOTE_PACKAGE + " package can not be found, string resources won't be extracted.");
    	   }
        }
		
		//localize
		if(qremote_res != null)
		{
			String userMessage = null;
			
			int s_id = qremote_res.getIdentifier("ir_3rdapp_mdm_policy", "string", QREMOTE_PACKAGE);
			if (s_id != 0)
			{
				try {
					userMessage = qremote_res.getString(s_id);
					if (userMessage == null)
					{
						if(DEBUG)
						{
							Log.w(TAG, "The resource string for IR policy is not found.");
						}
					} else {
						Toast.makeText(context, userMessage, Toast.LENGTH_SHORT).show();					
					}
				} catch (Resources.NotFoundException e1) {
					if(DEBUG)
					{
					}
				}
			}
		}
    }

	/**
	 * This is a synchronous call that gets custom device ID list added to QuickSet.
	 * @return The device info array, list of devices.
	 */
	private DeviceInfo[] getDevices() {
		DeviceInfo[] devices = null;
		Context contextLocal = this.context;
		if (isControlConnected()) {
			Cursor cursor = contextLocal.getContentResolver().query(DeviceContract.Devices.CONTENT_URI,
					new String[]{ "device_id",
							"device_name",
							"room_key" }, "device_type_name <> 'Flexible'", null, null);
            try {
				if ((cursor != null) && (cursor.getCount() > 0)) {
					// Keyed by device_id so that each service device can be matched by its
					// deviceType in one lookup.
					SparseArray<String> deviceNames = new SparseArray<String>(cursor.getCount());
					while (cursor.moveToNext()) {
						int key = cursor.getInt(cursor.getColumnIndex("device_id"));
						String name = cursor.getString(cursor.getColumnIndex("device_name"));
						deviceNames.put(key, name);
					}
					try {
						Device[] applicationDevices = controlProxy.getDevices();
						// lastResult takes the control service's own last result code, mapped,
						// after the device query.
						lastResult = fetchLastResult();
        		        if (applicationDevices != null && applicationDevices.length > 0)
        		        {
        		        	
        		        	DeviceInfo[] allDevices = ModelConverter.toInternalDevices(applicationDevices);

        		        	List<DeviceInfo> internalDevices = new ArrayList<DeviceInfo>();
        		        	for (DeviceInfo device : allDevices)
        		        	{
        		        		if (device != null)
        		        		{
        		        			int deviceId = device.deviceType;
        		        			if (deviceNames.indexOfKey(deviceId) >= 0)
        		        			{

        		        				Context ctx = contextLocal;

        		        				String deviceName = deviceNames.get(device.deviceType);
        		        				if (deviceName != null) {
        		        					device.rawName = deviceName;
        		        					device.localizedName = deviceName;
        		        					
        		        					// Localizes the whole name first; failing that, it
        		        					// localizes the part before the last space and keeps
        		        					// the suffix. For "TV 2" it splits into base "TV" and
        		        					// suffix " 2" with its leading space, giving the
        		        					// localized base plus " 2".
        		        					String localizedName = DeviceInfo.resolveLocalizedTitle(deviceName,ctx);
        		        					if (localizedName != null) {
        		        						device.localizedName = localizedName;
        		        					} else {
        		        						int idx = deviceName.lastIndexOf(" ");
        		        						if (idx != -1) {
        		        							String baseName = deviceName.substring(0, idx);
        		        							String idxStr = deviceName.substring(idx);
        		        							localizedName = DeviceInfo.resolveLocalizedTitle(baseName,ctx);
        		        							if (localizedName != null) {
        		        								device.localizedName = localizedName + idxStr;
        		        							}
        		        						}
        		        						
        		        					}
             					    } else {
        		        					Log.w(DeviceInfo.TAG, "The device name is NULL. fillLocalizedName failed.");
        		        				}

        		        				internalDevices.add(device);
        		        			}
        		        		}
        		        	}  
        		        	
        		        	if (DEBUG)
        		        	{	
        		        		new StringBuilder().append("Obtained devices count [").append(internalDevices.size()).append("].").toString();
        		        	}
        		        	// Also overwrites cachedDevices, which getUnassignedDevices writes
        		        	// too.
        		        	cachedDevices = new DeviceInfo[internalDevices.size()];
        		        	cachedDevices = internalDevices.toArray(cachedDevices);
        		        	devices = cachedDevices;
        		        }
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			if (DEBUG) {
				Log.w(TAG, "getDevices failed, invalid control environment settings.");
			}
		}
		return devices;
	}
	
	private DeviceInfo[] cachedDevices = null;
	private final int DEFAULT_TIMEOUT = 300;
	/**
	 * Device limit used by getFreeDeviceSlots.
	 */
	private final int MAX_DEVICES = 24;
	
	/**
	 * Subtracts the device count from 24; with five devices it returns 19. A null list gives 0,
	 * and getDevices returns null when there are no matching rows.
	 */
	private int getFreeDeviceSlots() {
		DeviceInfo[] devices = getDevices();
        return (devices != null ? MAX_DEVICES - devices.length : 0);
	}
	
    /**
     * Calls testLearnedFunctionStartIR with the session and token; the result is 1 without a
     * session or on a remote error.
     */
    private int getStatus() {
		int result = 1;
        lastResult = result;
        try {
			if (ensureSession()) {
				result = setupProxy.testLearnedFunctionStartIR(sessionId, functions.getEncodedToken());
				lastResult = result;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        return result;
    }

	/**
	 * QuickSet SDK setup status
	 * @return response
	 */
    private int getSetupStatus(){
		int result = 1;
		lastResult = result;
		try {
			if(ensureSession()){
    			result = setupProxy.startIRLearning(sessionId, functions.getEncodedToken());
    			lastResult = result;
    		}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
    }
    
    /**
     * This is synchronous call
     * @return ture if the action was done successfully.
     */
    private boolean isActivated(){

		boolean actived = false;
		try {
			if(ensureSession()){
    			actived = setupProxy.isLearningSupported();
    			lastResult = getSetupResult();
			}
		} catch (RemoteException e) {
			lastResult = 1;
			e.printStackTrace();
		}
    	return actived;
    }
    
    /**
     * Cancel the learning.
     * @return
     */
    private int cancelLearning(){
		int result = 1;
		lastResult = result;
		try {
			if(ensureSession()){
    			result = setupProxy.stopIRLearning(sessionId, functions.getEncodedToken());
    			lastResult = result;
    		}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
    }

    /**
     * reset IR
     */
	private int resetIr() {
		int result = 1;
		lastResult = result;
		try {
			if (ensureSession()) {
				result = setupProxy.testFunctionStopIR(sessionId, functions.getEncodedToken());
				lastResult = result;
				if (result == 18){
					displayPolicyToast();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Create a new learned device, add it to database, send it to the SDK.
	 */
	private DeviceInfo createLearnedDevice(String deviceCategory,String make,String model) {
		DeviceInfo device = null;
		try {
			if(ensureSession()){
				Device tmpDevice = setupProxy.createDevice(sessionId, functions.getEncodedToken(),deviceCategory,make,model);
    			lastResult = getSetupResult();
                if (tmpDevice != null && tmpDevice.e != -1)
                {
    		        if (DeviceContract.DeviceOperations.insertDevice(this.context, tmpDevice.e, model, deviceCategory, make) != null)
    		        {
    		        	new StringBuilder().append("New device [").append(tmpDevice.e).append("] was inserted in DB.").toString();
    		        }
                }
                else
                {
                	Log.w(TAG, "Problem to create a device for learning, the device is null or its ID is invalid.");
                }
                device = ModelConverter.toInternalDevice(tmpDevice);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			lastResult = 1;
		}
	    return device;
	}
	
	/**
	 * get learned data
	 */
	private ByteResult getLearnedData(){
		ByteResult learnedData = null;
		try {
			if(ensureSession()){
				LearnedIRData ld = setupProxy.getLearnedData(sessionId, functions.getEncodedToken());
				lastResult = getSetupResult();
				learnedData = ModelConverter.toInternalLearnedData(ld);
			}
		} catch (RemoteException e) {
			lastResult = 1;
			Log.e(TAG, "get learned IR data failed: " + e.getMessage());
		}
        return learnedData;
	}
	
    /**
     * Runs ensureSession on each call, so reading the result code can itself validate, renew or
     * activate the session; it returns 1 when no session is ready.
     */
    protected final int getSetupResult() {
        int result = 1;
        try {
            if (ensureSession()) {
                result = setupProxy.getLastResultcode();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Returns 0 when no session is ready; otherwise it asks the service for a session after
     * ensureSession may already have renewed one.
     */
    protected final long fetchSessionId() throws RemoteException {
        return ensureSession() ? setupProxy.getSession() : 0L;
    }
    
	/**
	 * Keeps the devices from getDevices whose room_key is -1. It returns null when the table is
	 * empty or getDevices returns null, and it also overwrites cachedDevices.
	 */
	private DeviceInfo[] getUnassignedDevices() {
		DeviceInfo[] unassignedDevices = null;
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(DeviceContract.Devices.CONTENT_URI,  new String[]{ "device_id", "room_key" }, null, null, null);
		try {
			if ((cursor != null) && (cursor.getCount() > 0)) {
				ArrayList<Integer> deviceIds = new ArrayList<Integer>(cursor.getCount());
				ArrayList<Integer> roomIds = new ArrayList<Integer>(cursor.getCount());
				while (cursor.moveToNext()) {
					deviceIds.add(cursor.getInt(cursor.getColumnIndex("device_id")));
					roomIds.add(cursor.getInt(cursor.getColumnIndex("room_key")));
				}
				
				DeviceInfo[] devices = getDevices();
				if (devices != null) {
					List<DeviceInfo> internalDevices = new ArrayList<DeviceInfo>();
					for (DeviceInfo device : devices) {
						if (device != null && deviceIds.contains(device.deviceType)) {
							int index = deviceIds.indexOf(device.deviceType);
							int roomId = roomIds.get(index);
							if (roomId == -1) {
								internalDevices.add(device);
							} 
						} 
					}
					
					if (DEBUG) {	
						new StringBuilder().append("Obtained devices count [").append(internalDevices.size()).append("].").toString();
					}
					cachedDevices = new DeviceInfo[internalDevices.size()];
					cachedDevices = internalDevices.toArray(cachedDevices);
					unassignedDevices = cachedDevices;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return unassignedDevices;
	}
	
    /**
     * Filled on the first getRoomNameForDevice call that finds rooms; later calls reuse it, so
     * rooms added or renamed afterwards are not seen.
     */
    private SparseArray<String> roomNames = null;
    
	@SuppressWarnings("unused")
	private String getRoomNameForDevice(int deviceId) {
		String result = null;
		Context context = this.context;
		
		String packageName = QREMOTE_PACKAGE;
		ContentResolver cr = context.getContentResolver();
		PackageManager pm = context.getPackageManager();
		Resources qremote_res = null;
        try {
        	qremote_res = pm.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        	if (DEBUG)
        	{
        		Log.w(TAG, packageName + " package can not be found, string resources won't be extracted.");
        	}        	
        }
        
		//get devices placement
		Cursor cursor = cr.query(DeviceContract.Devices.CONTENT_URI,
				new String[]{ "device_id"
				,"room_key"
				}, null, null, null);
		Cursor roomCursor = null;
		if (roomNames == null)
		{
			roomCursor = cr.query(DeviceContract.Rooms.CONTENT_URI,
						new String[] { "room_id",
								"room_name"},
						null, null, "room_id ASC");
		}
		try {
			if (roomCursor != null && roomNames == null && roomCursor.getCount() > 0)
			{
				try {
					roomNames = new SparseArray<String>(roomCursor.getCount());
					while (roomCursor.moveToNext()) {
						String roomName = roomCursor.getString(roomCursor.getColumnIndex("room_name"));
						if (qremote_res != null)
						{
							// The stored room name is used as a string resource name in
							// QREMOTE_PACKAGE; when such a string exists, its text replaces the
							// raw name.
							int s_id = qremote_res.getIdentifier(roomName, "string", packageName);
							if (s_id != 0)
					        {
								try {
									String qRemoteRoomName = qremote_res.getString(s_id);
									
									//in debug mode warn if string in qremote.apk not found
									if(qRemoteRoomName == null)
									{
										if(DEBUG)
										{
											Log.w(TAG, "The resource string is not found. It's the edited room name: " + roomName);
										}
									}
									else
									{
										roomName = qRemoteRoomName;									
									}
								} catch (Resources.NotFoundException e) {
									// Outside debug mode a missing resource stops filling the map,
									// leaving it partial; in debug mode the raw name is kept and
									// the loop goes on.
									if(!DEBUG)
									{
										break;
									}
								}
					        } 
						} 
				        else
				        {
				        	if (DEBUG)
				        	{
				        		Log.w(TAG, "Can't translate room name, Resources of " + packageName + " are not obtained." );
				        	}
				        }
	        
						roomNames.put(roomCursor.getInt(roomCursor.getColumnIndex("room_id")),  
								roomName);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			if (cursor != null && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					// Returns the room name for the first row with this device id; the result is
					// null when the device is absent or its room_key has no entry in roomNames.
					if (deviceId == cursor.getInt(cursor.getColumnIndex("device_id"))) {
						if (roomNames != null)
						{
							result = roomNames.get(cursor.getInt(cursor.getColumnIndex("room_key")));
							break;
						}
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (roomCursor != null) {
				roomCursor.close();
			}
		}
		return result;
	}
    
    /**
     * This is a synchronous call that returns the last stored 
     * result on request finalization.
     * It is meant to be used in the {@link IrBlasterListener#learnIRCompleted(int)},
     * {@link IrBlasterListener#IRBlasterReady()}, 
     * {@link IrBlasterListener#newDeviceId(int)}, 
     * {@link IrBlasterListener#failure(int)}.
     * @return If it last API call succeeded or not.
     */
	private int getLastResult(){
		return lastResult;
	}
	
	/**
	 * Result is null when the control service is not connected, and lastResult is then left
	 * unchanged.
	 */
	private String queryString(int brandCode, int sourceCode) throws RemoteException {
		String result = null;
		if (isControlConnected()) {
			result = controlProxy.getFunctionLabelByDevice(brandCode, sourceCode);
			lastResult = fetchLastResult();
		}
		return result;
	}
	
	private String[] queryStrings(int id, int[] sourceCodes) throws RemoteException {
		String[] result = null;
		if (isControlConnected()) {
			result = controlProxy.getAllFunctionLabelsByDevice(id, sourceCodes);
			lastResult = fetchLastResult();
		}
		return result;
	}

	/**
	 * Returns 1 when the control service is not connected or the call fails; otherwise it returns
	 * the service code mapped through KeyCodeMapper.
	 */
	private int fetchLastResult() {
		int result = 1;
		try {
			if (isControlConnected()) {
				result = controlProxy.getLastResultCode();
				result = KeyCodeMapper.mapKeyCode(result);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			Log.e(TAG, "getLastResultcode() failed: " +  e.getMessage());
		}
		return result;
	}

	/**
	 * Register a callback to receive a notification on a button learn status 
	 * @throws RemoteException 
	 */
	protected final void registerLearnCallback() throws RemoteException {
		if (ensureSession()) {
			ISetupProxy proxy = setupProxy;
			ILearnIRStatusCallback statusCallback = learnStatusCallback;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			if (proxy.remote != null) {
				try {
					data.writeInterfaceToken("com.elvora.control.ISetup");
					data.writeStrongBinder(statusCallback != null ? statusCallback.asBinder() : null);
					proxy.remote.transact(46, data, reply, 0);
					reply.readException();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("UEI.SmartControl", "ISetup.registerLearnIRStatusCallback error: " + e.toString());
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
	
	/**
	 * Returns 1 without a service call when the control service is not connected.
	 */
	public final int sendIrPattern(int count, int[] pattern) {
        int result = 1;
        if (!isControlConnected()) {
            lastResult = result;
            return result;
        }
        try
        {
            result = controlProxy.sendIRByDevice(count,pattern); 
            result = KeyCodeMapper.mapKeyCode(result);
            lastResult = result;
            if (result == 18){
				displayPolicyToast();
			}
            new StringBuilder().append("Send IR Pattern: ").append(result).append(" - ").append(ResultCode.describeResult(result)).toString();
        }
        catch (RemoteException e)
        {
            result = 1;
            e.printStackTrace();
        }
        lastResult = result;
        return result;
	}


    /**
	 * This stops the IR transmission. 
	 */
	public final int stopIr(){
		lastResult = 1;
        try {
        	
    		if(isControlConnected()){    		
    			lastResult = controlProxy.stopIR();
				lastResult = KeyCodeMapper.mapKeyCode(lastResult);
    		}

			if(DEBUG){
	    		new StringBuilder().append("IR stopped, result: ").append(ResultCode.describeResult(lastResult)).toString();
	    	}
        	
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "Stop IR failed: " + e.getMessage());
        }
         
        return lastResult;
    }

	
}
