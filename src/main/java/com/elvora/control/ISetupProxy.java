/*
 * Client side of a Binder interface: each Java call becomes one synchronous transaction on the
 * remote handle. Every method except isConnected follows the same sequence: obtain a request
 * Parcel and a reply Parcel, write DESCRIPTOR and the arguments in a fixed order, call transact
 * with one of the TRANSACTION codes, read the exception header and then the result, and recycle
 * both parcels in a finally block. The only shared state is the remote handle, which each call
 * tests for null before it transacts. Failures are caught, printed and logged under one tag, and
 * the method returns a fixed default instead: 1, -1, 0, false, an empty string, null or an empty
 * map. A failed call therefore looks the same to the caller as a service reply equal to that
 * default. Objects in a reply are rebuilt through the CREATOR of Device, AirConDevice,
 * SetupMapResult or LearnedIRData, after a presence flag.
 */
package com.elvora.control;

import android.annotation.SuppressLint;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Binder proxy for the ISetup service.
 */
public final class ISetupProxy
{
	/**
	 * Every call goes through this handle. It is public and not final, so other code may replace
	 * or clear it at any time. Each method reads it when called; if it is null there, the method
	 * returns its default without transacting.
	 */
	public IBinder remote = null;
	
	/**
	 * Stores the handle as given, with no null or liveness check. A null handle is accepted and
	 * makes every transaction method return its default value.
	 */
	public ISetupProxy (IBinder remote)
	{
		this.remote = remote;
	}
	
	/**
	 * Written first into every request by writeInterfaceToken, so the receiving stub can confirm
	 * the request belongs to this interface. It must match the service's descriptor exactly, or
	 * the service rejects each call and every method falls back to its default.
	 */
	public static final String DESCRIPTOR = "com.elvora.control.ISetup";
	
	/**
	 * These codes tell the service which method to run, so each must match the service's dispatch
	 * table one for one. FIRST_CALL_TRANSACTION is 1, so activateQuicksetService is 1 + 0 = 1,
	 * getBrands is 1 + 11 = 12 and getConfigurationImportResults is 1 + 64 = 65. Renumbering any
	 * entry sends its calls to a different service method.
	 */
	static final int TRANSACTION_activateQuicksetService         = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_selectRegion                    = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_getCurrentRegion                = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_getSession                      = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_getQuicksetVersionName          = (IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_getQuicksetVersionCode          = (IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_getBlasterVersion               = (IBinder.FIRST_CALL_TRANSACTION + 6);
	static final int TRANSACTION_getDevices                      = (IBinder.FIRST_CALL_TRANSACTION + 7);
	static final int TRANSACTION_removeDevice                    = (IBinder.FIRST_CALL_TRANSACTION + 8);
	static final int TRANSACTION_getDeviceTypes                  = (IBinder.FIRST_CALL_TRANSACTION + 9);
	static final int TRANSACTION_getModelSearchLockeStatus       = (IBinder.FIRST_CALL_TRANSACTION + 10);
	static final int TRANSACTION_getBrands                       = (IBinder.FIRST_CALL_TRANSACTION + 11);
	static final int TRANSACTION_getCodesetCountByBrand          = (IBinder.FIRST_CALL_TRANSACTION + 12);
	static final int TRANSACTION_getCodesetCount                 = (IBinder.FIRST_CALL_TRANSACTION + 13);
	static final int TRANSACTION_addDevice                       = (IBinder.FIRST_CALL_TRANSACTION + 14);
	static final int TRANSACTION_addDeviceWithLabel              = (IBinder.FIRST_CALL_TRANSACTION + 15);
	static final int TRANSACTION_editDeviceLabel                 = (IBinder.FIRST_CALL_TRANSACTION + 16);
	static final int TRANSACTION_testCodeset                     = (IBinder.FIRST_CALL_TRANSACTION + 17);
	static final int TRANSACTION_testFunctionStartIR             = (IBinder.FIRST_CALL_TRANSACTION + 18);
	static final int TRANSACTION_testFunctionStopIR              = (IBinder.FIRST_CALL_TRANSACTION + 19);
	static final int TRANSACTION_removeUnusedCodes               = (IBinder.FIRST_CALL_TRANSACTION + 20);
	static final int TRANSACTION_getLastResultcode               = (IBinder.FIRST_CALL_TRANSACTION + 21);
	static final int TRANSACTION_isOnlineRegistered              = (IBinder.FIRST_CALL_TRANSACTION + 22);
	static final int TRANSACTION_validateSession                 = (IBinder.FIRST_CALL_TRANSACTION + 23);
	static final int TRANSACTION_retrieveAllTestKeys             = (IBinder.FIRST_CALL_TRANSACTION + 24);
	static final int TRANSACTION_registerSetupReadyCallback      = (IBinder.FIRST_CALL_TRANSACTION + 25);
	static final int TRANSACTION_unregisterSetupReadyCallback    = (IBinder.FIRST_CALL_TRANSACTION + 26);
	static final int TRANSACTION_getDeviceCategories             = (IBinder.FIRST_CALL_TRANSACTION + 27);
	static final int TRANSACTION_getTestCodesetFunctions         = (IBinder.FIRST_CALL_TRANSACTION + 28);
	static final int TRANSACTION_testFunctionByKeyIdStartIR      = (IBinder.FIRST_CALL_TRANSACTION + 29);
	static final int TRANSACTION_getBrandXMLFile                 = (IBinder.FIRST_CALL_TRANSACTION + 30);	
	static final int TRANSACTION_isSetupMapAvailable             = (IBinder.FIRST_CALL_TRANSACTION + 31);
	static final int TRANSACTION_createSetupMap                  = (IBinder.FIRST_CALL_TRANSACTION + 32);
	static final int TRANSACTION_reportTestResult                = (IBinder.FIRST_CALL_TRANSACTION + 33);
	static final int TRANSACTION_moveToNextTest                  = (IBinder.FIRST_CALL_TRANSACTION + 34);
	static final int TRANSACTION_addCurrentSetupMapDevice        = (IBinder.FIRST_CALL_TRANSACTION + 35);
	static final int TRANSACTION_addCurrentSetupMapDeviceWithLabel=(IBinder.FIRST_CALL_TRANSACTION + 36);
	static final int TRANSACTION_getSetupMapStatusCode           = (IBinder.FIRST_CALL_TRANSACTION + 37);	
	static final int TRANSACTION_selectIRPort                    = (IBinder.FIRST_CALL_TRANSACTION + 38);	
	static final int TRANSACTION_getIRPort                       = (IBinder.FIRST_CALL_TRANSACTION + 39);
	static final int TRANSACTION_startIRLearning                 = (IBinder.FIRST_CALL_TRANSACTION + 40);	
	static final int TRANSACTION_stopIRLearning                  = (IBinder.FIRST_CALL_TRANSACTION + 41);	
	static final int TRANSACTION_addLearnedIRFunction            = (IBinder.FIRST_CALL_TRANSACTION + 42);	
	static final int TRANSACTION_editIRFunctionWithLearnedData   = (IBinder.FIRST_CALL_TRANSACTION + 43);	
	static final int TRANSACTION_removeDeviceLearnedIRFunction   = (IBinder.FIRST_CALL_TRANSACTION + 44);
	static final int TRANSACTION_registerLearnIRStatusCallback   = (IBinder.FIRST_CALL_TRANSACTION + 45);	
	static final int TRANSACTION_unregisterLearnIRStatusCallback = (IBinder.FIRST_CALL_TRANSACTION + 46);	
	static final int TRANSACTION_isLearningSupported             = (IBinder.FIRST_CALL_TRANSACTION + 47);	
	static final int TRANSACTION_createDevice                    = (IBinder.FIRST_CALL_TRANSACTION + 48);	
	static final int TRANSACTION_testLearnedFunctionStartIR      = (IBinder.FIRST_CALL_TRANSACTION + 49);	
	static final int TRANSACTION_getTotalSetupMapTestKeysCount   = (IBinder.FIRST_CALL_TRANSACTION + 50);	
	static final int TRANSACTION_getCurrentSetupMapTestCodeset   = (IBinder.FIRST_CALL_TRANSACTION + 52);
	static final int TRANSACTION_getCurrentSetupMapBestCandidate = (IBinder.FIRST_CALL_TRANSACTION + 53);
	static final int TRANSACTION_createSetupMapWithPrimaryTestKey= (IBinder.FIRST_CALL_TRANSACTION + 54);
	static final int TRANSACTION_getDeviceConfiguration          = (IBinder.FIRST_CALL_TRANSACTION + 55);
	static final int TRANSACTION_importDeviceConfiguration       = (IBinder.FIRST_CALL_TRANSACTION + 56);
	static final int TRANSACTION_updateFirmware                  = (IBinder.FIRST_CALL_TRANSACTION + 57);
	static final int TRANSACTION_getLearnedData                  = (IBinder.FIRST_CALL_TRANSACTION + 58);
	static final int TRANSACTION_addDeviceByCodeset              = (IBinder.FIRST_CALL_TRANSACTION + 59);
	static final int TRANSACTION_addAirConDeviceByCodeset        = (IBinder.FIRST_CALL_TRANSACTION + 60);
	static final int TRANSACTION_addAirConDeviceByIndex          = (IBinder.FIRST_CALL_TRANSACTION + 61);
	static final int TRANSACTION_reserved                        = (IBinder.FIRST_CALL_TRANSACTION + 62);
	static final int TRANSACTION_setExpirationForAirConStates    = (IBinder.FIRST_CALL_TRANSACTION + 63);
	static final int TRANSACTION_getConfigurationImportResults    = (IBinder.FIRST_CALL_TRANSACTION + 64);

	/**
	 * Set apart from the sequential block: 1 + 100 = 101, well above the highest sequential code
	 * of 65, so adding codes to the block cannot collide with it.
	 */
	static final int TRANSACTION_setSDKPermission                = IBinder.FIRST_CALL_TRANSACTION + 100;
		
	/**
	 * Returns true only when a handle is present and isBinderAlive reports that the hosting
	 * process is still running. The transaction methods test for null only, so a dead handle still
	 * reaches transact, and the resulting failure is caught and logged there.
	 */
	private boolean isConnected()
	{
		return ((remote != null) && remote.isBinderAlive());
	}
	
	/**
	 * Sends one int region and returns the service's int reply. It returns 1 when there is no
	 * handle or the call fails.
	 */
	private int selectRegion(int region) throws RemoteException
	{
		int retval = 1;
		
		// Both parcels come from the Parcel pool and are recycled below, either before the early
		// return or in the finally block. Nothing may read them after that.
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		// This early return releases both pooled parcels before leaving, because the finally block
		// below covers only the guarded transaction.
		if (remote == null)
		{
			reply.recycle();
			data.recycle();
			return retval;
		}
		
		if (remote != null)
		{
			try
			{
				// The token goes first and the arguments follow in the order the service reads
				// them. Reordering or dropping a write shifts every later field the service reads.
				data.writeInterfaceToken(DESCRIPTOR);
	    		data.writeInt(region);   	    		
	    				    		
	    		// Flags 0 make this a blocking two-way call: transact returns only after the
	    		// service has filled reply, so the reads below see the complete answer.
	    		remote.transact(TRANSACTION_selectRegion, data, reply, 0);
	    		
	    		// readException must run before any result is read. It consumes the status header
	    		// the service wrote and rethrows any exception the service reported; that
	    		// exception is then caught below and logged instead of reaching the caller.
	    		reply.readException();
	    		retval = reply.readInt();
	    		
			}
			catch (Exception e)
			{
				// Any exception from the writes, the transact or the reads stops here. Despite the
				// throws clause, the caller sees only retval, still at its default of 1 if the
				// failure came before readInt.
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.selectRegion error: " + e.toString());	
			}
			finally
			{
				// The finally block runs on success and on failure alike and returns both parcels
				// to the pool. The result has already been copied into retval, so nothing reads
				// the reply after this.
				reply.recycle();
    			data.recycle();	
			}
		}
		return retval;
	}
	
	/**
	 * Sends only the token and returns the int the service replies with, or 1 when there is no
	 * handle or the call fails.
	 */
	private int getCurrentRegion() throws RemoteException
	{
		int retval = 1;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();

    	if (remote != null)
		{
    		try
			{
    			data.writeInterfaceToken(DESCRIPTOR);
    				    		
    			remote.transact(TRANSACTION_getCurrentRegion, data, reply, 0);
    			
    			reply.readException();
    			retval = reply.readInt();
    			
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getCurrentRegion error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		return retval;
	}
	
	/**
	 * Returns the version name string from the reply, or an empty string when there is no handle
	 * or the call fails. readString can also yield null if the service wrote a null string.
	 */
	private String getQuicksetVersionName() throws RemoteException
	{
		String retval = "";
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();

    	if (remote != null)
		{
    		try
			{
    			data.writeInterfaceToken(DESCRIPTOR);
    				    		
    			remote.transact(TRANSACTION_getQuicksetVersionName, data, reply, 0);
    			
    			reply.readException();
    			retval = reply.readString();
    			
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getQuicksetVersionName error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		return retval;
	}
	
	/**
	 * Same shape as getCurrentRegion with a different code (1 + 5 = 6). The int version code
	 * defaults to 1 when there is no handle or the call fails.
	 */
	private int getQuicksetVersionCode() throws RemoteException
	{		
		int retval = 1;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();

    	if (remote != null)
		{
    		try
			{
    			data.writeInterfaceToken(DESCRIPTOR);
    				    		
    			remote.transact(TRANSACTION_getQuicksetVersionCode, data, reply, 0);
    			
    			reply.readException();
    			retval = reply.readInt();
    			
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getQuicksetVersionCode error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		return retval;
	}
	
	/**
	 * Returns one string from the reply. An empty string stands for no handle or a failed call, so
	 * it cannot be told apart from an empty answer.
	 */
	private String getBlasterVersion() throws RemoteException
	{
		
		String retval = "";
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();

    	if (remote != null)
		{
    		try
			{
    			data.writeInterfaceToken(DESCRIPTOR);
    				    		
    			remote.transact(TRANSACTION_getBlasterVersion, data, reply, 0);
    			
    			reply.readException();
    			retval = reply.readString();
    			
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getBlasterVersion error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		return retval;
	}
	
	/**
	 * Sends the brand string and rebuilds a Device array with createTypedArray. That reads a
	 * count, then a presence flag and a Device for each slot, so individual elements can be null.
	 * The whole array is null when the service wrote a negative count, when there is no handle, or
	 * when the call fails.
	 */
	private Device[] getDevices(String brand) throws RemoteException
	{
		Device[] retList = null;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    	
    	if (remote != null)
		{
    		try
			{
    			data.writeInterfaceToken(DESCRIPTOR);
	    		data.writeString(brand);
	    		
    		    remote.transact(TRANSACTION_getDevices, data, reply, 0);
	    		
	    		reply.readException();
	    		retList = reply.createTypedArray(Device.CREATOR);	    	
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getDevices error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
			    data.recycle();
			}
		}
		return retList;
	}

	/**
	 * Arguments go out as long session, string region, int position, which is the order the
	 * service must read them. The method returns the service's int result, or 1 when there is no
	 * handle or the call fails.
	 */
	private int removeDevice(long session, String region, int position) throws RemoteException
	{
		int retval = 1;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();

    	if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
	    		data.writeLong(session);
	    		data.writeString(region);
	    		data.writeInt(position);
	    		
	    		remote.transact(TRANSACTION_removeDevice, data, reply, 0);
	    		
	    		reply.readException();
	    		retval = reply.readInt();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.removeDevice error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		return retval;
	}

	/**
	 * The default here is -1 rather than 1, so a caller checking this status must treat -1 as "no
	 * answer": no handle, or a failed call.
	 */
	private int getModelSearchLockeStatus() throws RemoteException
	{
		int retval = -1;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();

    	if (remote != null)
		{
    		try
			{
    			data.writeInterfaceToken(DESCRIPTOR);
    				    		
    			remote.transact(TRANSACTION_getModelSearchLockeStatus, data, reply, 0);
    			
    			reply.readException();    			
    			retval = reply.readInt();
    			
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getModelSearchLockeStatus error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		return retval;
	}
	
	/**
	 * Sends the isOnlineRegistered code, which the log tag below also names, and turns the int
	 * reply into a boolean. It returns false when there is no handle or the call fails.
	 */
	private boolean isConnectionRequired() throws RemoteException
	{
		boolean retval = false;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();

    	if (remote != null)
		{
    		try
			{
    			data.writeInterfaceToken(DESCRIPTOR);
    				    		
    			remote.transact(TRANSACTION_isOnlineRegistered, data, reply, 0);
    			
    			reply.readException();
    			// Booleans travel as ints. For example, a reply of 0 gives false, while 1 or any
    			// other non-zero value gives true.
    			retval = (reply.readInt() != 0);
    			
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.isOnlineRegistered error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		return retval;
	}	

	/**
	 * Here the codeset id is sent as a string, after the long session. The test keys come back as
	 * a single string, or as an empty string when there is no handle or the call fails.
	 */
	private String retrieveAllTestKeys(long session, String codesetId) throws RemoteException
	{
		String retval = "";
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();

    	if (remote != null)
		{
    		try
			{
    			data.writeInterfaceToken(DESCRIPTOR);
    			data.writeLong(session);
    			data.writeString(codesetId);
    				    		
    			remote.transact(TRANSACTION_retrieveAllTestKeys, data, reply, 0);
    			
    			reply.readException();
    			retval = reply.readString();
    			
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.retrieveAllTestKeys error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		return retval;
	}
	
	/**
	 * Sends session and region and reads a string array with createStringArray. That returns null
	 * when the service wrote a negative length; null is also returned when there is no handle or
	 * the call fails.
	 */
	private String[] getDeviceCategories(long session, String region) throws RemoteException
	{
		String[] categories = null;

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);

				remote.transact(TRANSACTION_getDeviceCategories, data, reply, 0);
				reply.readException();
				categories = reply.createStringArray();

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getDeviceCategories error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return categories;
	}
	
	/**
	 * Same wire layout as getDeviceCategories. Only the transaction code differs, 1 + 9 = 10 here
	 * against 1 + 27 = 28 there, so the code alone decides which list the service returns.
	 */
	private String[] getDeviceTypes(long session, String region) throws RemoteException
	{
		String[] categories = null;

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);

				remote.transact(TRANSACTION_getDeviceTypes, data, reply, 0);
				reply.readException();
				categories = reply.createStringArray();

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getDeviceTypes error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return categories;
	}
	
	/**
	 * Adds an int deviceType after region. The brand names come back as a string array, which is
	 * null on no handle, on failure, or when the service sends a null array.
	 */
	private String[] getBrands(long session, String region, int deviceType) throws RemoteException
	{
		String[] categories = null;

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeInt(deviceType);

				remote.transact(TRANSACTION_getBrands, data, reply, 0);
				reply.readException();
				categories = reply.createStringArray();

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getBrands error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return categories;
	}
	
	/**
	 * Same request layout as getBrands, but the reply is a single int. The default of 0 means a
	 * brand with no codesets and a failed call both read as 0.
	 */
	private int getCodesetCountByBrand(long session, String region, int deviceType) throws RemoteException
	{
		int categories = 0;

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeInt(deviceType);

				remote.transact(TRANSACTION_getCodesetCountByBrand, data, reply, 0);
				reply.readException();
				categories = reply.readInt();

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getCodesetCountByBrand error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return categories;
	}
	
	/**
	 * Four arguments in this order: long session, string region, int deviceType, string
	 * modelNumber. The count defaults to 0 on no handle or failure.
	 */
	private int getCodesetCount(long session, String region, int deviceType, String modelNumber) throws RemoteException
	{
		int categories = 0;

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeInt(deviceType);
				data.writeString(modelNumber);
				

				remote.transact(TRANSACTION_getCodesetCount, data, reply, 0);
				reply.readException();
				categories = reply.readInt();

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getCodesetCount error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return categories;
	}

	/**
	 * Returns the Device the service created for the given index, or null when the service signals
	 * no device, there is no handle, or the call fails.
	 */
	private Device addDevice(long session, String region, int index) throws RemoteException
	{
		Device retDevice = null;

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeInt(index);

				remote.transact(TRANSACTION_addDevice, data, reply, 0);
				reply.readException();
				
				// The service writes 0 for no object, or non-zero followed by the Device fields.
				// Reading the flag first keeps the CREATOR aligned with the start of the object;
				// skipping it would make the flag be read as the first field.
				if (reply.readInt() != 0)
				{
					retDevice = Device.CREATOR.createFromParcel(reply);
				}

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.addDevice error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return retDevice;
	}
	
	/**
	 * Same as addDevice with a label string written after the index. The result follows the same
	 * flag-then-object rule and is null in the same cases.
	 */
	private Device addDeviceWithLabel(long session, String region, int index, String label) throws RemoteException
	{
		Device retDevice = null;

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeInt(index);
				data.writeString(label);

				remote.transact(TRANSACTION_addDeviceWithLabel, data, reply, 0);
				reply.readException();
				
				if (reply.readInt() != 0)
				{
					retDevice = Device.CREATOR.createFromParcel(reply);
				}

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.addDeviceWithLabel error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return retDevice;
	}
	
	/**
	 * Sends position and the new label after session and region. It returns the service's int
	 * result, or 1 when there is no handle or the call fails.
	 */
	private int editDeviceLabel(long session, String region, int position, String label) throws RemoteException
	{
		int retval = 1;

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeInt(position);
				data.writeString(label);

				remote.transact(TRANSACTION_editDeviceLabel, data, reply, 0);
				reply.readException();
				
				retval = reply.readInt();
				

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.editDeviceLabel error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return retval;
	}
	
	/**
	 * Here codesetId is sent as an int. The reply is read with createIntArray, which gives null
	 * for a negative length; null is also returned when there is no handle or the call fails.
	 */
	private int[] getTestCodesetFunctions(long session, String region, int codesetId) throws RemoteException
	{
		int retKeys[] = null;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
						
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeInt(codesetId);
	    				    		
				remote.transact(TRANSACTION_getTestCodesetFunctions, data, reply, 0);
	    											  
	    		reply.readException();
	    		retKeys = reply.createIntArray();
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getTestCodesetFunctions error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retKeys;
	}
	
	/**
	 * Same request as getTestCodesetFunctions, but the reply is read as a string array instead of
	 * an int array. It is null on no handle, on failure, or when the service sends a null array.
	 */
	private String[] testCodeset(long session, String region, int codesetId) throws RemoteException
	{
		String[] retString = null;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeInt(codesetId);
	    				    		
				remote.transact(TRANSACTION_testCodeset, data, reply, 0);
	    		
	    		reply.readException();
	    		retString = reply.createStringArray();
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.testCodeset error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retString;
	}
	
	/**
	 * Sends an int key after session and region and returns the service's int result. It returns 1
	 * when there is no handle or the call fails.
	 */
	private int testFunctionStartIR(long session, String region, int key) throws RemoteException
	{
		int retval = 1;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeInt(key);
	    				    		
	    		remote.transact(TRANSACTION_testFunctionStartIR, data, reply, 0);
	    		
	    		reply.readException();
	    		retval = reply.readInt();
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.testFunctionStartIR error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}
	
	/**
	 * Byte for byte the same request as testFunctionStartIR. Only the transaction code, 1 + 29 =
	 * 30 against 1 + 18 = 19, tells the service to treat key as a key id.
	 */
	private int testFunctionByKeyIdStartIR(long session, String region, int key) throws RemoteException
	{
		int retval = 1;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeInt(key);
	    				    		
	    		remote.transact(TRANSACTION_testFunctionByKeyIdStartIR, data, reply, 0);
	    		
	    		reply.readException();
	    		retval = reply.readInt();
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.testFunctionByKeyIdStartIR error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}
	
	/**
	 * Sends only session and region, with no key, and returns the service's int result. It returns
	 * 1 when there is no handle or the call fails.
	 */
	public final int testFunctionStopIR(long session, String region) throws RemoteException
	{
		int retval = 1;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
	    				    		
	    		remote.transact(TRANSACTION_testFunctionStopIR, data, reply, 0);
	    		
	    		reply.readException();
	    		retval = reply.readInt();
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.testFunctionStopIR error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}

	/**
	 * Same request layout as testFunctionStopIR under its own code, 1 + 20 = 21. It returns the
	 * service's int result, or 1 when there is no handle or the call fails.
	 */
	private int removeUnusedCodes(long session, String region) throws RemoteException
	{
		int retval = 1;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
	    				    		
	    		remote.transact(TRANSACTION_removeUnusedCodes, data, reply, 0);
	    		
	    		reply.readException();
	    		retval = reply.readInt();
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.removeUnusedCodes error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}

	/**
	 * Takes no session or region. It writes the cable name and then the port name as strings and
	 * returns the service's int result, or 1 when there is no handle or the call fails.
	 */
	private int selectIRPort(String cableName, String portName) throws RemoteException
	{
		int retval = 1;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeString(cableName);
				data.writeString(portName);
	    				    		
				remote.transact(TRANSACTION_selectIRPort, data, reply, 0);
	    		
	    		reply.readException();
	    		retval = reply.readInt();
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.selectIRPort error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}
	
	/**
	 * Reads the selected port back as a string. It returns an empty string when there is no handle
	 * or the call fails, and null if the service wrote a null string.
	 */
	private String getIRPort() throws RemoteException
	{
		String retval = "";
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
	    				    		
				remote.transact(TRANSACTION_getIRPort, data, reply, 0);
	    		
	    		reply.readException();
	    		retval = reply.readString();
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getIRPort error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}

	/**
	 * Returns raw bytes read with createByteArray, which reads a length first and gives null for a
	 * negative length. Null is also returned when there is no handle or the call fails.
	 */
	private byte[] getBrandXMLFile(long session, String region) throws RemoteException
	{
		byte[] retXml = null;
		
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);

				remote.transact(TRANSACTION_getBrandXMLFile, data, reply, 0);
				
				reply.readException();
				retXml = reply.createByteArray();
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getBrandXMLFile error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return retXml;
	}
	
	/**
	 * Sends session, region and an int deviceType. The int reply becomes a boolean, where any
	 * non-zero value is true; false also covers no handle and a failed call.
	 */
	private boolean isSetupMapAvailable(long session, String region, int deviceType) throws RemoteException
	{
		boolean retval = false;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeInt(deviceType);
	    				    		
	    		remote.transact(TRANSACTION_isSetupMapAvailable, data, reply, 0);
	    		
	    		reply.readException();
	    		retval = (reply.readInt() != 0);
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.isSetupMapAvailable error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}
	
	/**
	 * Three ints follow session and region in this order: deviceType, brandId, codesetId. The
	 * SetupMapResult is read only when the presence flag is non-zero; otherwise, and on no handle
	 * or failure, the method returns null.
	 */
	private SetupMapResult createSetupMap(long session, String region, int deviceType, int brandId, int codesetId) throws RemoteException
	{
		SetupMapResult retval = null;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeInt(deviceType);
				data.writeInt(brandId);
				data.writeInt(codesetId);
	    				    		
	    		remote.transact(TRANSACTION_createSetupMap, data, reply, 0);
	    		
	    		reply.readException();
				if (reply.readInt() != 0)
				{
					retval = SetupMapResult.CREATOR.createFromParcel(reply);
				}
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.createSetupMap error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}
	
	/**
	 * Same as createSetupMap with primaryTestkey written as a sixth argument. The reply is read
	 * the same way, with a presence flag and then a SetupMapResult.
	 */
	private SetupMapResult createSetupMapWithPrimaryTestKey(long session, String region, int deviceType, int brandId, int codesetId, int primaryTestkey) throws RemoteException
	{
		SetupMapResult retval = null;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeInt(deviceType);
				data.writeInt(brandId);
				data.writeInt(codesetId);
				data.writeInt(primaryTestkey);
	    				    		
	    		remote.transact(TRANSACTION_createSetupMapWithPrimaryTestKey, data, reply, 0);
	    		
	    		reply.readException();
				if (reply.readInt() != 0)
				{
					retval = SetupMapResult.CREATOR.createFromParcel(reply);
				}
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.createSetupMapWithPrimaryTestKey error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}
	
	/**
	 * Sends the pass or fail result as an int after session and region. The updated SetupMapResult
	 * comes back behind a presence flag, or null is returned.
	 */
	private SetupMapResult reportTestResult(long session, String region, boolean result) throws RemoteException
	{
		SetupMapResult retval = null;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				// The boolean travels as an int, so true is sent as 1 and false as 0 for the
				// service to read back with readInt.
				data.writeInt(result ? 1 : 0);
	    				    		
	    		remote.transact(TRANSACTION_reportTestResult, data, reply, 0);
	    		
	    		reply.readException();
				if (reply.readInt() != 0)
				{
					retval = SetupMapResult.CREATOR.createFromParcel(reply);
				}
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.reportTestResult error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}
	
	/**
	 * Sends only session and region. The next SetupMapResult is read behind a presence flag; the
	 * method returns null when that flag is 0, when there is no handle, or when the call fails.
	 */
	private SetupMapResult moveToNextTest(long session, String region) throws RemoteException
	{
		SetupMapResult retval = null;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
	    				    		
	    		remote.transact(TRANSACTION_moveToNextTest, data, reply, 0);
	    		
	    		reply.readException();
				if (reply.readInt() != 0)
				{
					retval = SetupMapResult.CREATOR.createFromParcel(reply);
				}
	    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.moveToNextTest error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}	
	
	/**
	 * Sends session and region and reads an optional Device, using the same presence-flag
	 * convention as addDevice.
	 */
	private Device addCurrentSetupMapDevice(long session, String region) throws RemoteException
	{
		Device retDevice = null;

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);

				remote.transact(TRANSACTION_addCurrentSetupMapDevice, data, reply, 0);
				reply.readException();
				
				if (reply.readInt() != 0)
				{
					retDevice = Device.CREATOR.createFromParcel(reply);
				}

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.addCurrentSetupMapDevice error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return retDevice;
	}
	
	/**
	 * Same as addCurrentSetupMapDevice with a label string written after the region.
	 */
	private Device addCurrentSetupMapDeviceWithLabel(long session, String region, String label) throws RemoteException
	{
		Device retDevice = null;

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				data.writeString(label);

				remote.transact(TRANSACTION_addCurrentSetupMapDeviceWithLabel, data, reply, 0);
				reply.readException();
				
				if (reply.readInt() != 0)
				{
					retDevice = Device.CREATOR.createFromParcel(reply);
				}

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.addCurrentSetupMapDeviceWithLabel error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return retDevice;
	}		
	
	/**
	 * Returns the service's int status, defaulting to -1 when there is no handle or the call
	 * fails, so callers should treat -1 as "no status available".
	 */
	private int getSetupMapStatusCode(long session, String region) throws RemoteException
	{
		int retval = -1;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
	    				    		
	    		remote.transact(TRANSACTION_getSetupMapStatusCode, data, reply, 0);
	    		
	    		reply.readException();
	    		retval = reply.readInt();
	    				    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getSetupMapStatusCode error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}
	
	/**
	 * Returns the int count from the reply. It defaults to 0 when there is no handle or the call
	 * fails, the same value as an empty key set.
	 */
	private int getTotalSetupMapTestKeysCount(long session, String region) throws RemoteException
	{
		int retval = 0;
		
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);

				remote.transact(TRANSACTION_getTotalSetupMapTestKeysCount, data, reply, 0);
				reply.readException();
				retval = reply.readInt();

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getTotalSetupMapTestKeysCount error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return retval;
	}
	
	/**
	 * Returns one string from the reply, or an empty string when there is no handle or the call
	 * fails.
	 */
	private String getCurrentSetupMapTestCodeset(long session, String region) throws RemoteException
	{
		String retval = "";
		
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);

				remote.transact(TRANSACTION_getCurrentSetupMapTestCodeset, data, reply, 0);
				reply.readException();
				retval = reply.readString();

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getCurrentSetupMapTestCodeset error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return retval;
	}
	
	/**
	 * Same request and reply shape as getCurrentSetupMapTestCodeset under its own code, 1 + 53 =
	 * 54.
	 */
	private String getCurrentSetupMapBestCandidate(long session, String region) throws RemoteException
	{
		String retval = "";
		
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);

				remote.transact(TRANSACTION_getCurrentSetupMapBestCandidate, data, reply, 0);
				reply.readException();
				retval = reply.readString();

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getCurrentSetupMapBestCandidate error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return retval;
	}		
	
	/**
	 * The second argument is a device id string, not a region. The configuration comes back as a
	 * byte array, which is null on no handle, on failure, or when the service sends a null array.
	 */
	private byte[] getDeviceConfiguration(long session, String deviceId) throws RemoteException
	{
		byte[] retByte = null;
		
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(deviceId);

				remote.transact(TRANSACTION_getDeviceConfiguration, data, reply, 0);
				
				reply.readException();
				retByte = reply.createByteArray();
				
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getDeviceConfiguration error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}

		return retByte;
	}
	
	/**
	 * Sends a configuration buffer and returns the service's int result, or 1 when there is no
	 * handle or the call fails.
	 */
	private int importDeviceConfiguration(long session, String region, byte[] buffer) throws RemoteException
	{
		int retval = 1;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    					
    	// The size is computed before the guard so that a null buffer becomes 0 instead of
    	// throwing when length is read.
    	int bufferSize = (buffer == null) ? 0 : buffer.length;
    	
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(region);
				// The length travels twice, because writeByteArray also writes its own length
				// prefix. For a 3-byte buffer the request holds 3, then 3 and the three bytes. For
				// a null buffer it holds 0, then -1 with no bytes.
				data.writeInt(bufferSize);
				data.writeByteArray(buffer);
	    				    		
	    		remote.transact(TRANSACTION_importDeviceConfiguration, data, reply, 0);
	    		
	    		reply.readException();
	    		retval = reply.readInt();
	    				    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.importDeviceConfiguration error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}
	
	/**
	 * Sends firmware bytes, the caller's length and a progress callback, and returns the service's
	 * int result. It returns 1 when there is no handle or the call fails.
	 */
	private int updateFirmware(long session, String deviceId, int length, byte[] buffer, IFirmwareUpdateCallback callback) throws RemoteException
	{
		int retval = 1;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    				    	
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(deviceId);
				// length is sent exactly as passed and is not derived from buffer. For example, a
				// 4096-byte buffer with length 4096 writes 4096, then 4096 and the bytes from
				// writeByteArray.
				data.writeInt(length);
				data.writeByteArray(buffer);
				// Passes the callback's Binder object so the service can call back into this
				// process; a null callback is sent as a null binder.
				data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
	    		
	    		remote.transact(TRANSACTION_updateFirmware, data, reply, 0);
	    		
	    		reply.readException();
	    		retval = reply.readInt();
	    		    		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.updateFirmware error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		
		return retval;
	}
	
	/**
	 * All five arguments after session are strings, written in the order region, deviceType,
	 * brand, codesetId, label. The Device follows a presence flag; null is returned otherwise.
	 */
	private Device addDeviceByCodeset(long session, String region, String deviceType, String brand, String codesetId, String label) throws RemoteException
	{
		Device retval = null;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    	if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
	    		data.writeLong(session);
	    		data.writeString(region);
	    		data.writeString(deviceType);
	    		data.writeString(brand);
	    		data.writeString(codesetId);
	    		data.writeString(label);
	    		
	    		remote.transact(TRANSACTION_addDeviceByCodeset, data, reply, 0);
				reply.readException();
				
				if (reply.readInt() != 0)
				{
					retval = Device.CREATOR.createFromParcel(reply);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.addDeviceByCodeset error: " + e.toString());
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		return retval;
	}
	
	/**
	 * Same pattern as addDeviceByCodeset with fewer arguments. The reply object is rebuilt through
	 * AirConDevice.CREATOR rather than Device.CREATOR.
	 */
	private AirConDevice addAirConDeviceByCodeset(long session, String region, String brand, String codesetId) throws RemoteException
	{
		AirConDevice retval = null;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    	if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
	    		data.writeLong(session);
	    		data.writeString(region);
	    		data.writeString(brand);
	    		data.writeString(codesetId);
	    		
	    		remote.transact(TRANSACTION_addAirConDeviceByCodeset, data, reply, 0);
				reply.readException();
				
				if (reply.readInt() != 0)
				{
					retval = AirConDevice.CREATOR.createFromParcel(reply);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.addAirConDeviceByCodeset error: " + e.toString());
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		return retval;
	}
	
	/**
	 * Differs from addAirConDeviceByCodeset only in sending an int index in place of the codeset
	 * string, under code 1 + 61 = 62.
	 */
	private AirConDevice addAirConDeviceByIndex(long session, String region, String brand, int index) throws RemoteException
	{
		AirConDevice retval = null;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    	if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
	    		data.writeLong(session);
	    		data.writeString(region);
	    		data.writeString(brand);
	    		data.writeInt(index);
	    		
	    		remote.transact(TRANSACTION_addAirConDeviceByIndex, data, reply, 0);
				reply.readException();
				
				if (reply.readInt() != 0)
				{
					retval = AirConDevice.CREATOR.createFromParcel(reply);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.addAirConDeviceByIndex error: " + e.toString());
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		return retval;
	}
	
	/**
	 * Uses the separate code 101. It sends a label string and the isExternal flag as 1 or 0, and
	 * returns the service's int result, or 1 when there is no handle or the call fails.
	 */
	private int setSDKPermission(String pdaLabel, boolean isExternal) throws RemoteException
	{
		int retval = 1;
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    	if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
	    		data.writeString(pdaLabel);	    		
	    		data.writeInt(isExternal ? 1 : 0);
	    		
	    		remote.transact(TRANSACTION_setSDKPermission, data, reply, 0);
				reply.readException();
	    		retval = reply.readInt();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.setSDKPermission error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		return retval;
	}
	
	/**
	 * The reply carries only the status header. readException still has to run, so that an error
	 * reported by the service is raised and logged.
	 */
	private void setExpirationForAirConStates(int minutes) throws RemoteException
	{
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    	if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
	    		data.writeInt(minutes);
	    		
	    		remote.transact(TRANSACTION_setExpirationForAirConStates, data, reply, 0);
				reply.readException();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.setExpirationForAirConStates error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
	}
	
	/**
	 * The annotation silences the lint advice to use SparseArray for an Integer-keyed map.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Integer> getConfigurationImportResults(long session, String region) throws RemoteException
	{
		
		// The map is created before the call, so the caller always receives a map. It is empty
		// when there is no handle, when the call fails before any entries are read, or when the
		// service sends none.
		Map<Integer, Integer> retMap = new HashMap<Integer, Integer>();
		
		Parcel data = Parcel.obtain();
    	Parcel reply = Parcel.obtain();
    	
		if (remote != null)
		{
			try
			{
				data.writeInterfaceToken(DESCRIPTOR);
	    		data.writeLong(session);
	    		data.writeString(region);
	    		
	    		remote.transact(TRANSACTION_getConfigurationImportResults, data, reply, 0);
				reply.readException();
	    		// readMap adds the entries to retMap in place. The Integer class loader is used to
	    		// unmarshal the keys and values.
	    		reply.readMap(retMap, Integer.class.getClassLoader());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getConfigurationImportResults error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
    			data.recycle();	
			}
		}
		return retMap;
	}
	
	/**
	 * Sends only the token and returns the int result code from the reply. It returns 1 when there
	 * is no handle or the call fails.
	 */
	public final int getLastResultcode() throws RemoteException
	{
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        
        int retval = 1;
        if (remote != null)
        {
	        try
	        {
	            data.writeInterfaceToken(DESCRIPTOR);
	            remote.transact(TRANSACTION_getLastResultcode, data, reply, 0);
	            reply.readException();
	
	            retval = reply.readInt();
	        }
	        catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getLastResultcode error: " + e.toString());	
			}
	        finally
	        {
	            reply.recycle();
	            data.recycle();
	        }
        }
        return retval;
    }

	/**
	 * Sends the keyword as a long and returns the service's int verdict. It returns 1 when there
	 * is no handle or the call fails.
	 */
	public final int validateSession(long keyword) throws RemoteException
	{
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        
        int retval = 1;
        
        if (remote != null)
        {
	        try
	        {
	            data.writeInterfaceToken(DESCRIPTOR);
	            data.writeLong(keyword);                  
	            remote.transact(TRANSACTION_validateSession, data, reply, 0);
	            reply.readException();	            
	            retval = reply.readInt();
	        }
	        catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.validateSession error: " + e.toString());	
			}
	        finally
	        {
	            reply.recycle();
	            data.recycle();
	        }
        }
        
        return retval;
    }
		
	/**
	 * Sends the callback's Binder object so the service can invoke it later; a null cb is sent as
	 * a null binder. Nothing comes back beyond the status header.
	 */
	public final void registerSetupReadyCallback(ISetupReadyCallback cb) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		if (remote != null)
		{
			try
			{  	
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeStrongBinder((cb != null) ? cb.asBinder() : null);                  
				remote.transact(TRANSACTION_registerSetupReadyCallback, data, reply, 0);
				reply.readException();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.registerSetupReadyCallback error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
				data.recycle();
			}
		}
	}
		
	/**
	 * Same request layout as registerSetupReadyCallback under the next code, 1 + 26 = 27, so the
	 * service receives the callback Binder it is asked to drop.
	 */
	public final void unregisterSetupReadyCallback(ISetupReadyCallback cb) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		if (remote != null)
		{
			try
			{  	
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeStrongBinder((cb != null) ? cb.asBinder() : null);                  
				remote.transact(TRANSACTION_unregisterSetupReadyCallback, data, reply, 0);
				reply.readException();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.unregisterSetupReadyCallback error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
				data.recycle();
			}
		}
	}
	
	/**
	 * Reads a long with readLong, matching the 8-byte value the service writes. It returns -1 when
	 * there is no handle or the call fails.
	 */
	public final long getSession() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();        
        long retval = -1;
        
        if (remote != null)
        {
	        try
	        {
	            data.writeInterfaceToken(DESCRIPTOR);                  
	            remote.transact(TRANSACTION_getSession, data, reply, 0);
	            reply.readException();	            
	            retval = reply.readLong();
	        }
	        catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getSession error: " + e.toString());	
			}
	        finally
	        {
	            reply.recycle();
	            data.recycle();
	        }
        }        
        return retval;
    }
		
	/**
	 * Sends catalogURL as a string and turns the int reply into a boolean. It returns false when
	 * there is no handle or the call fails.
	 */
	public final boolean activateQuicksetService(String catalogURL) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();        
        boolean retval = false;
        
        if (remote != null)
        {
	        try
	        {
	            data.writeInterfaceToken(DESCRIPTOR);                  
	            data.writeString(catalogURL);                  
	            remote.transact(TRANSACTION_activateQuicksetService, data, reply, 0);
	            reply.readException();
	
	            retval = (reply.readInt() != 0);
	        }
	        catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.activateQuicksetService error: " + e.toString());	
			}
	        finally
	        {
	            reply.recycle();
	            data.recycle();
	        }
        }
        return retval;
    }	
	
	/**
	 * Sends session and the region id and returns the service's int result. It returns 1 when
	 * there is no handle or the call fails.
	 */
	public final int startIRLearning(long session, String regionId) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        
        int retval = 1;
        
        if (remote != null)
        {
	        try
	        {
	            data.writeInterfaceToken(DESCRIPTOR);                  
	            data.writeLong(session);
	            data.writeString(regionId);
                
	            remote.transact(TRANSACTION_startIRLearning, data, reply, 0);
	            reply.readException();
	
	            retval = reply.readInt();
	        }
	        catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.startIRLearning error: " + e.toString());	
			}
	        finally
	        {
	            reply.recycle();
	            data.recycle();
	        }
        }
        
        return retval;
    }
	
	
	/**
	 * Same layout as startIRLearning under code 1 + 41 = 42. It returns the service's int result,
	 * or 1.
	 */
	public final int stopIRLearning(long session, String regionId) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        
        int retval = 1;
        
        if (remote != null)
        {
	        try
	        {
	            data.writeInterfaceToken(DESCRIPTOR);                  
	            data.writeLong(session);
	            data.writeString(regionId);
                
	            remote.transact(TRANSACTION_stopIRLearning, data, reply, 0);
	            reply.readException();
	            retval = reply.readInt();
	        }
	        catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.stopIRLearning error: " + e.toString());	
			}
	        finally
	        {
	            reply.recycle();
	            data.recycle();
	        }
        }
        
        return retval;
    }
	
	/**
	 * Arguments go out in the order session, regionId, int keyCode, string functionName. The
	 * method returns the service's int result, or 1 when there is no handle or the call fails.
	 */
	public final int addLearnedIRFunction(long session, String regionId, int keyCode, String functionName) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        
        int retval = 1;
        
        if (remote != null)
        {
	        try
	        {
	            data.writeInterfaceToken(DESCRIPTOR);                  
	            data.writeLong(session);
	            data.writeString(regionId);
	            data.writeInt(keyCode);
	            data.writeString(functionName);
                
	            remote.transact(TRANSACTION_addLearnedIRFunction, data, reply, 0);
	            reply.readException();
	
	            retval = reply.readInt();
	        }
	        catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.addLearnedIRFunction error: " + e.toString());	
			}
	        finally
	        {
	            reply.recycle();
	            data.recycle();
	        }
        }
        
        return retval;
    }
	
	/**
	 * Sends two ints after the region, keyCode first and then targetKeyCode. Swapping them would
	 * swap their roles on the service side.
	 */
	public final int editIRFunctionWithLearnedData(long session, String regionId, int keyCode, int targetKeyCode) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        
        int retval = 1;
        
        if (remote != null)
        {
	        try
	        {
	            data.writeInterfaceToken(DESCRIPTOR);                  
	            data.writeLong(session);
	            data.writeString(regionId);
	            data.writeInt(keyCode);
	            data.writeInt(targetKeyCode);
                
	            remote.transact(TRANSACTION_editIRFunctionWithLearnedData, data, reply, 0);
	            reply.readException();
	
	            retval = reply.readInt();
	        }
	        catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.editIRFunctionWithLearnedData error: " + e.toString());	
			}
	        finally
	        {
	            reply.recycle();
	            data.recycle();
	        }
        }
        
        return retval;
    }
	
	/**
	 * Sends the device index before keyCode. The method returns the service's int result, or 1
	 * when there is no handle or the call fails.
	 */
	public final int removeDeviceLearnedIRFunction(long session, String regionId, int deviceIndex, int keyCode) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        
        int retval = 1;
        
        if (remote != null)
        {
	        try
	        {
	            data.writeInterfaceToken(DESCRIPTOR);                  
	            data.writeLong(session);
	            data.writeString(regionId);
	            data.writeInt(deviceIndex);
	            data.writeInt(keyCode);
                
	            remote.transact(TRANSACTION_removeDeviceLearnedIRFunction, data, reply, 0);
	            reply.readException();
	
	            retval = reply.readInt();
	        }
	        catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.removeDeviceLearnedIRFunction error: " + e.toString());	
			}
	        finally
	        {
	            reply.recycle();
	            data.recycle();
	        }
        }
        
        return retval;
    }
	

	/**
	 * Passes the learning-status callback's Binder, or a null binder for a null cb. Only the
	 * status header is read back.
	 */
	private void registerLearnIRStatusCallback(ILearnIRStatusCallback cb) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		if (remote != null)
		{
			try
			{  	
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeStrongBinder((cb != null) ? cb.asBinder() : null);                  
				remote.transact(TRANSACTION_registerLearnIRStatusCallback, data, reply, 0);
				reply.readException();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.registerLearnIRStatusCallback error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
				data.recycle();
			}
		}
	}
	
	/**
	 * Same request as registerLearnIRStatusCallback under the next code, 1 + 46 = 47.
	 */
	private void unregisterLearnIRStatusCallback(ILearnIRStatusCallback cb) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		if (remote != null)
		{
			try
			{  	
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeStrongBinder((cb != null) ? cb.asBinder() : null);                  
				remote.transact(TRANSACTION_unregisterLearnIRStatusCallback, data, reply, 0);
				reply.readException();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.unregisterLearnIRStatusCallback error: " + e.toString());	
			}
			finally
			{
				reply.recycle();
				data.recycle();
			}
		}
	}
	
	/**
	 * Sends only the token and reads an int that becomes a boolean. It returns false when there is
	 * no handle or the call fails.
	 */
	public final boolean isLearningSupported() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();        
        boolean retval = false;
        
        if (remote != null)
        {
	        try
	        {
	            data.writeInterfaceToken(DESCRIPTOR);                  	            
	            remote.transact(TRANSACTION_isLearningSupported, data, reply, 0);
	            reply.readException();
	
	            retval = (reply.readInt() != 0);
	        }
	        catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.isLearningSupported error: " + e.toString());	
			}
	        finally
	        {
	            reply.recycle();
	            data.recycle();
	        }
        }
        
        return retval;
    }
	
	/**
	 * Sends four strings after session: regionId, brand, pdaLabel, modelNumber. The Device follows
	 * a presence flag; null is returned otherwise.
	 */
	public final Device createDevice(long session, String regionId, String brand, String pdaLabel, String modelNumber) throws RemoteException
	{
		Device retDevice = null;
		
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(regionId);
				data.writeString(brand);
				data.writeString(pdaLabel);
				data.writeString(modelNumber);

				remote.transact(TRANSACTION_createDevice, data, reply, 0);
				reply.readException();
				
				if (reply.readInt() != 0)
				{
					retDevice = Device.CREATOR.createFromParcel(reply);
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.createDevice error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}
		return retDevice;
	}
	
	/**
	 * Sends session and a label, with no region, and returns the service's int result. It returns
	 * 1 when there is no handle or the call fails.
	 */
	public final int testLearnedFunctionStartIR(long session, String label) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        
        int retval = 1;
        
        if (remote != null)
        {
	        try
	        {
	            data.writeInterfaceToken(DESCRIPTOR);                  
	            data.writeLong(session);
	            data.writeString(label);
                
	            remote.transact(TRANSACTION_testLearnedFunctionStartIR, data, reply, 0);
	            reply.readException();
	
	            retval = reply.readInt();
	        }
	        catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.testLearnedFunctionStartIR error: " + e.toString());	
			}
	        finally
	        {
	            reply.recycle();
	            data.recycle();
	        }
        }
        
        return retval;
    }
	
	/**
	 * Sends session and the region id. It reads a LearnedIRData behind a presence flag and returns
	 * null when that flag is 0, when there is no handle, or when the call fails.
	 */
	public final LearnedIRData getLearnedData(long session, String regionId) throws RemoteException
	{
		LearnedIRData retData = null;
		
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		if (remote != null)
		{
			try 
			{
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeLong(session);
				data.writeString(regionId);

				remote.transact(TRANSACTION_getLearnedData, data, reply, 0);
				reply.readException();
				
				if (reply.readInt() != 0)
				{
					retData = LearnedIRData.CREATOR.createFromParcel(reply);
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("UEI.SmartControl", "ISetup.getLearnedData error: " + e.toString());
			} 
			finally {
				reply.recycle();
				data.recycle();
			}
		}
		return retData;
	}
}
