/*
 * Wraps a remote setup service. It covers version and session queries, capability flags,
 * activation with a key, IR port selection, session validation and firmware update. The binder
 * from the constructor is the only state, and every method reads it. Arguments are sent as
 * strings, ints, longs, a byte array and a callback binder. Results come back as a String, int or
 * long, or as an int converted to a boolean. Every method must use the transaction code the
 * service assigns to that call; the codes are in the constant table at the end and beside a few
 * methods.
 */
package co.ralderia.sensy.infrared.letv;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvora.control.IFirmwareUpdateCallback;

/**
 * Binder client for "com.elvora.control.ISetup". Every call has the same shape: write the interface
 * token, write the arguments in the service's order, and transact with flags 0 so the call blocks
 * until the reply arrives. It then reads the exception header and the result. Both parcels are
 * recycled in finally, so they return to the pool even when the call throws.
 */
public class ISetup
{
    /**
     * Wraps the binder of the bound setup service.
     */
    public ISetup(IBinder setupService)
    {
        // Every method dereferences this field, so a null binder makes each call throw
        // NullPointerException instead of RemoteException.
        _setupService = setupService;
    }

    /**
     * Queries the service for the blaster's firmware version.
     * 
     * @return a String representing the blaster's version
     * @throws RemoteException
     *             if the call to the service fails.
     */
	public String getBlasterVersion() throws RemoteException
    {
        // Both parcels are obtained before the try, so the finally block can recycle them on every
        // path.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _setupService.transact(TRANSACTION_GETBLASTERVERSION, _data, _reply, 0);
            // The exception header has to be consumed before the result, because the service
            // writes the header first.
            _reply.readException();
            // readString returns null if the service wrote a null string, so callers must allow
            // for a null version.
            return _reply.readString();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Queries the service for its session id.
     * 
     * @return the session id
     */
	public long getSession() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _setupService.transact(TRANSACTION_GETSESSION, _data, _reply, 0);
            _reply.readException();
            // Read as a long to match the 64-bit value the service writes. Reading it with another
            // width would return a different number.
            return _reply.readLong();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Queries the service for the version name.
     * 
     * @return version name
     * 
     * @throws RemoteException
     *             if the call to the service fails.
     */
	public String getQuicksetVersionName() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _setupService.transact(TRANSACTION_GETQUICKSETVERSIONNAME, _data, _reply, 0);
            _reply.readException();
            // Like getBlasterVersion, this may return null when the service writes no name.
            return _reply.readString();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Queries the service for the version code.
     * 
     * @return version code
     * 
     * @throws RemoteException
     *             if the call to the service fails.
     */
	public int getQuicksetVersionCode() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _setupService.transact(TRANSACTION_GETQUICKSETVERSIONCODE, _data, _reply, 0);
            _reply.readException();
            // The int is returned unchanged; the service alone defines what values it can take.
            return _reply.readInt();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Asks the service whether it is registered online.
     * 
     * @throws RemoteException
     *             if the call to the service fails.
     */
    public boolean isOnlineRegistered() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _setupService.transact(TRANSACTION_ISONLINEREGISTERED, _data, _reply, 0);
            _reply.readException();
            // Booleans travel as ints.
            int _result = _reply.readInt();
            // Any nonzero value means true, for example 1 or 2 gives true and 0 gives false.
            return _result != 0;
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Asks the service whether IR learning is supported.
     */
    public boolean isLearningSupported() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _setupService.transact(TRANSACTION_ISLEARNINGSUPPORTED, _data, _reply, 0);
            _reply.readException();
            // Same int-to-boolean convention as isOnlineRegistered.
            int _result = _reply.readInt();
            return _result != 0;
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Return the result code of the most recent API call.
     * 
     * @return the result code
     * 
     * @throws RemoteException
     *             if the call to the service fails.
     */
    public int getLastResultcode() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            // Uses this interface's own code, offset 21. The control interface numbers its method
            // of the same name as offset 12, and the two tables are independent.
            _setupService.transact(TRANSACTION_GETLASTRESULTCODE, _data, _reply, 0);
            _reply.readException();
            int _result = _reply.readInt();
            return _result;
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Offset 0, the first code of this interface, declared beside the one method that uses it.
     */
    static final int TRANSACTION_ACTIVATEQUICKSETSERVICE = (IBinder.FIRST_CALL_TRANSACTION + 0);

    /**
     * Sends an activation key to the service.
     * 
     * @param activationKey
     *            the activation key.
     * @return whether or not the service was activated.
     * @throws RemoteException
     *             if the call to the service fails.
     */
	public boolean activateQuicksetService(String activationKey) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The key is the only argument. Parcel writes a null string as a marker, so null is
            // still sent and the service decides how to treat it.
            _data.writeString(activationKey);
            _setupService.transact(TRANSACTION_ACTIVATEQUICKSETSERVICE, _data, _reply, 0);
            _reply.readException();
            // Nonzero means the service accepted the key, for example 1 gives true.
            return (_reply.readInt() != 0);
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Offset 39. Together with SELECTIRPORT at 38, this sits between offsets 37 and 40 of the main
     * table below, so those numbers are not reused there.
     */
    static final int TRANSACTION_GETIRPORT = (IBinder.FIRST_CALL_TRANSACTION + 39);
    
    public String getIRPort() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            _setupService.transact(TRANSACTION_GETIRPORT, _data, _reply, 0);
            _reply.readException();
            // May be null if the service reports no port.
            String _result = _reply.readString();
            return _result;
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }

    static final int TRANSACTION_SELECTIRPORT = (IBinder.FIRST_CALL_TRANSACTION + 38);
    
    public int selectIRPort(String portName, String portSettings) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The port name must come before the settings. Both are strings, so swapping them
            // would not fail but would hand each value to the other parameter.
            _data.writeString(portName);
            _data.writeString(portSettings);

            _setupService.transact(TRANSACTION_SELECTIRPORT, _data, _reply, 0);
            _reply.readException();
            // A status code whose meaning the service defines; it is passed back without
            // interpretation.
            int _result = _reply.readInt();
            return _result;
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Offset 53, which the table at the end does not repeat.
     */
    static final int TRANSACTION_updateFirmware = (IBinder.FIRST_CALL_TRANSACTION + 53);
    /**
     * Asks the service to update the firmware.
     * 
     * @param listener
     *            Will be notified about the progress of the update
     */
    public int updateFirmware(long sessionId, String installerUrl, int securityLevel, byte[] signature,
			IFirmwareUpdateCallback listener) throws RemoteException
    {
        
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The five arguments must stay in this order: session id, installer URL, security
            // level, signature, callback binder.
            _data.writeLong(sessionId);
            _data.writeString(installerUrl);
            _data.writeInt(securityLevel);
            // writeByteArray stores a length prefix before the bytes; a null array is written as a
            // null marker, not as an empty array.
            _data.writeByteArray(signature);
            // Only the callback's binder crosses the process boundary, and a null listener is sent
            // as a null binder. The service reaches the listener through this binder.
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            
            _setupService.transact(TRANSACTION_updateFirmware, _data, _reply, 0);
            _reply.readException();
            // The int is the service's immediate answer to the request.
            int _result = _reply.readInt();
            return _result;
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }
    
    public int validateSession(long sessionId) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The session id goes as a 64-bit long, the same width that getSession reads back.
            _data.writeLong(sessionId);

            // Uses offset 23 from the table below.
            _setupService.transact(TRANSACTION_VALIDATESESSION, _data, _reply, 0);
            _reply.readException();
            int _result = _reply.readInt();
            return _result;
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }


    /**
     * Declared after the methods, which Java allows. It is assigned only in the constructor.
     */
    private IBinder _setupService = null;
    /**
     * Written as the interface token at the start of every request this class builds.
     */
    public static final String DESCRIPTOR = "com.elvora.control.ISetup";
    /**
     * Each offset must match the service's ordering; declaring a constant here does not make the
     * call available through this class.
     */
    static final int TRANSACTION_SELECTREGION = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_GETCURRENTREGION = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_GETSESSION = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_GETQUICKSETVERSIONNAME = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_GETQUICKSETVERSIONCODE = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_GETBLASTERVERSION = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_GETDEVICES = (IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_REMOVEDEVICE = (IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_GETDEVICETYPES = (IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_GETMODELSEARCHLOCKSTATUS = (IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_GETBRANDS = (IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_GETCODESETCOUNTBYBRAND = (IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_GETCODESETCOUNT = (IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_ADDDEVICE = (IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_ADDDEVICEWITHLABEL = (IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_EDITDEVICELABEL = (IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_TESTCODESET = (IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_TESTFUNCTIONSTARTIR = (IBinder.FIRST_CALL_TRANSACTION + 18);
    static final int TRANSACTION_TESTFUNCTIONSTOPIR = (IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_REMOVEUNUSEDCODES = (IBinder.FIRST_CALL_TRANSACTION + 20);
    /**
     * The value behind getLastResultcode; it is separate from the control interface's code of the
     * same name.
     */
    static final int TRANSACTION_GETLASTRESULTCODE = (IBinder.FIRST_CALL_TRANSACTION + 21);
    static final int TRANSACTION_ISONLINEREGISTERED = (IBinder.FIRST_CALL_TRANSACTION + 22);
    static final int TRANSACTION_VALIDATESESSION = (IBinder.FIRST_CALL_TRANSACTION + 23);
    static final int TRANSACTION_RETRIEVEALLTESTKEYS = (IBinder.FIRST_CALL_TRANSACTION + 24);
    static final int TRANSACTION_REGISTERSETUPREADYCALLBACK = (IBinder.FIRST_CALL_TRANSACTION + 25);
    static final int TRANSACTION_UNREGISTERSETUPREADYCALLBACK = (IBinder.FIRST_CALL_TRANSACTION + 26);
    static final int TRANSACTION_GETDEVICECATEGORIES = (IBinder.FIRST_CALL_TRANSACTION + 27);
    static final int TRANSACTION_GETTESTCODESETFUNCTIONS = (IBinder.FIRST_CALL_TRANSACTION + 28);
    static final int TRANSACTION_TESTFUNCTIONBYKEYIDSTARTIR = (IBinder.FIRST_CALL_TRANSACTION + 29);
    static final int TRANSACTION_GETBRANDXMLFILE = (IBinder.FIRST_CALL_TRANSACTION + 30);
    static final int TRANSACTION_ISSETUPMAPAVAILABLE = (IBinder.FIRST_CALL_TRANSACTION + 31);
    static final int TRANSACTION_CREATESETUPMAP = (IBinder.FIRST_CALL_TRANSACTION + 32);
    static final int TRANSACTION_REPORTTESTRESULT = (IBinder.FIRST_CALL_TRANSACTION + 33);
    static final int TRANSACTION_MOVETONEXTTEST = (IBinder.FIRST_CALL_TRANSACTION + 34);
    static final int TRANSACTION_ADDCURRENTSETUPMAPDEVICE = (IBinder.FIRST_CALL_TRANSACTION + 35);
    static final int TRANSACTION_ADDCURRENTSETUPMAPDEVICEWITHLABEL = (IBinder.FIRST_CALL_TRANSACTION + 36);
    static final int TRANSACTION_GETSETUPMAPSTATUSCODE = (IBinder.FIRST_CALL_TRANSACTION + 37);
    static final int TRANSACTION_STARTIRLEARNING = (IBinder.FIRST_CALL_TRANSACTION + 40);
    static final int TRANSACTION_STOPIRLEARNING = (IBinder.FIRST_CALL_TRANSACTION + 41);
    static final int TRANSACTION_ADDLEARNEDIRFUNCTION = (IBinder.FIRST_CALL_TRANSACTION + 42);
    static final int TRANSACTION_EDITIRFUNCTIONWITHLEARNEDDATA = (IBinder.FIRST_CALL_TRANSACTION + 43);
    static final int TRANSACTION_REMOVEDEVICELEARNEDIRFUNCTION = (IBinder.FIRST_CALL_TRANSACTION + 44);
    static final int TRANSACTION_REGISTERLEARNIRSTATUSCALLBACK = (IBinder.FIRST_CALL_TRANSACTION + 45);
    static final int TRANSACTION_UNREGISTERLEARNIRSTATUSCALLBACK = (IBinder.FIRST_CALL_TRANSACTION + 46);
    static final int TRANSACTION_ISLEARNINGSUPPORTED = (IBinder.FIRST_CALL_TRANSACTION + 47);
    static final int TRANSACTION_CREATEDEVICE = (IBinder.FIRST_CALL_TRANSACTION + 48);
    static final int TRANSACTION_TESTLEARNEDFUNCTIONSTARTIR = (IBinder.FIRST_CALL_TRANSACTION + 49);
    static final int TRANSACTION_GETTOTALSETUPMAPTESTKEYSCOUNT = (IBinder.FIRST_CALL_TRANSACTION + 50);
    
    /**
     * The numbering here resumes at 52, and 53 is declared beside updateFirmware.
     */
    static final int TRANSACTION_addDeviceByCodeset = (IBinder.FIRST_CALL_TRANSACTION + 52);
    static final int TRANSACTION_addAirConDevice = (IBinder.FIRST_CALL_TRANSACTION + 54);
    static final int TRANSACTION_searchBrands = (IBinder.FIRST_CALL_TRANSACTION + 55);
    static final int TRANSACTION_searchModelsByBrand = (IBinder.FIRST_CALL_TRANSACTION + 56);
    static final int TRANSACTION_addAirConDeviceByCodeset = (IBinder.FIRST_CALL_TRANSACTION + 57);
    static final int TRANSACTION_addAirConDeviceByIndex = (IBinder.FIRST_CALL_TRANSACTION + 58);
    static final int TRANSACTION_GETBRANDSEX = (IBinder.FIRST_CALL_TRANSACTION + 59);
    static final int TRANSACTION_EXPORTDEVICECONFIGURATION = (IBinder.FIRST_CALL_TRANSACTION + 60);
    static final int TRANSACTION_IMPORTDEVICECONFIGURATION = (IBinder.FIRST_CALL_TRANSACTION + 61);
    static final int TRANSACTION_setExpirationForAirConStates = (IBinder.FIRST_CALL_TRANSACTION + 62);
    static final int TRANSACTION_getCurrentTestCodesetName = (IBinder.FIRST_CALL_TRANSACTION + 63);
    static final int TRANSACTION_getDeviceCodesetName = (IBinder.FIRST_CALL_TRANSACTION + 64);
    static final int TRANSACTION_setUserId = (IBinder.FIRST_CALL_TRANSACTION + 65);
    static final int TRANSACTION_getCountriesForProvinces = (IBinder.FIRST_CALL_TRANSACTION + 66);
    static final int TRANSACTION_getProvincesByCountry = (IBinder.FIRST_CALL_TRANSACTION + 67);
    static final int TRANSACTION_getCitiesByProvince = (IBinder.FIRST_CALL_TRANSACTION + 68);
    static final int TRANSACTION_getProvidersByCity = (IBinder.FIRST_CALL_TRANSACTION + 69);
    static final int TRANSACTION_getProvidersByProvince = (IBinder.FIRST_CALL_TRANSACTION + 70);
    static final int TRANSACTION_getCodesetCountByProvider = (IBinder.FIRST_CALL_TRANSACTION + 71);
    static final int TRANSACTION_getProvinceCityXMLFile = (IBinder.FIRST_CALL_TRANSACTION + 72);
}
