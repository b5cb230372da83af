/* Stand-in for the system ad service's skin interface (AIDL): plain, no service behind it here. Called members
 * only. */
package com.miui.systemAdSolution.changeSkin;

import android.os.IInterface;
import android.os.RemoteException;

import com.miui.systemAdSolution.common.EnumPracle;

public interface IChangeSkinService extends IInterface {
    String exec(EnumPracle command, String args) throws RemoteException;
}
