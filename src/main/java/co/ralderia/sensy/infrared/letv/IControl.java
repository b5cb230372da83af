/*
 * Sends IR patterns to a remote control service and asks it to stop output or report a status
 * code. Each method fills a pooled request parcel, transacts with one code from the TRANSACTION_
 * table, and reads an exception header and then one int from the reply. The binder passed to the
 * constructor is the only state.
 */
package co.ralderia.sensy.infrared.letv;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;


/**
 * Binder client for the "com.elvora.control.IControl" interface, written out by hand. Every call
 * writes the interface token, then its arguments in the order the service reads them, and then
 * transacts synchronously.
 */
public class IControl {
	/**
	 * Written first into every request; the service compares it with its own interface name before
	 * reading any arguments.
	 */
	public static final String DESCRIPTOR = "com.elvora.control.IControl";
	private IBinder _controlService = null;

	public IControl(IBinder service) {
		_controlService = service;
	}

	public int getLastResultcode() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_controlService.transact(TRANSACTION_GETLASTRESULTCODE, _data, _reply, 0);
			// Rethrows any exception the service recorded. This must run before readInt because
			// the exception header comes before the result in the reply.
			_reply.readException();
			int _result = _reply.readInt();
			return _result;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	public int stopIR() throws RemoteException {
		int code = 0;
		
		 Parcel _data = Parcel.obtain();
		 Parcel _reply = Parcel.obtain();

		try {
			// Call Service
			 _data.writeInterfaceToken(DESCRIPTOR);
			 _controlService.transact(TRANSACTION_STOPIR, _data, _reply, 0);
			 _reply.readException();
			 code = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return code;
	}

	/**
	 * Each code is an offset from FIRST_CALL_TRANSACTION and must match the service's numbering
	 * exactly; a wrong offset invokes a different remote method.
	 */
	static final int TRANSACTION_SENDIR = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_SENDIRMACRO = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_SENDIRLIST = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_STOPIR = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_GETRESULTCODESTRING = (IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_GETFUNCTIONLABEL = (IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_GETALLFUNCTIONLABELS = (IBinder.FIRST_CALL_TRANSACTION + 6);
	static final int TRANSACTION_GETDEVICES = (IBinder.FIRST_CALL_TRANSACTION + 7);
	static final int TRANSACTION_GETCOUNT = (IBinder.FIRST_CALL_TRANSACTION + 8);
	static final int TRANSACTION_GETDEVICEAT = (IBinder.FIRST_CALL_TRANSACTION + 9);
	static final int TRANSACTION_REGISTERCALLBACK = (IBinder.FIRST_CALL_TRANSACTION + 10);
	static final int TRANSACTION_UNREGISTERCALLBACK = (IBinder.FIRST_CALL_TRANSACTION + 11);
	static final int TRANSACTION_GETLASTRESULTCODE = (IBinder.FIRST_CALL_TRANSACTION + 12);
	static final int TRANSACTION_GETFUNCTIONLABELBYDEVICE = (IBinder.FIRST_CALL_TRANSACTION + 13);
	static final int TRANSACTION_GETALLFUNCTIONLABELSBYDEVICE = (IBinder.FIRST_CALL_TRANSACTION + 14);
	static final int TRANSACTION_activeAirConDevice = (IBinder.FIRST_CALL_TRANSACTION + 15);
	static final int TRANSACTION_getAirConDevices = (IBinder.FIRST_CALL_TRANSACTION + 16);
	static final int TRANSACTION_transmit = (IBinder.FIRST_CALL_TRANSACTION + 17);

	public int transmit(int aFrequency, int[] aPattern) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		// Stays 1 when there is no binder or the transaction fails, so callers get 1 instead of an
		// exception.
		int code = 1;

		if (_controlService != null) {
			try {
				// Call Service
				_data.writeInterfaceToken(DESCRIPTOR);
				// The frequency goes first, then the pattern as a length-prefixed int array, in
				// the order the service reads them.
				_data.writeInt(aFrequency);
				_data.writeIntArray(aPattern);			    
				_controlService.transact(TRANSACTION_transmit, _data, _reply, 0);
				_reply.readException();
				code = _reply.readInt();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				_reply.recycle();
				_data.recycle();
			}
		}
		return code;
	}
}
