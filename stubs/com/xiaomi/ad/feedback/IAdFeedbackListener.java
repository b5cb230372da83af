/* Stand-in for the system ad service's feedback listener (AIDL of com.xiaomi.ad.feedback): it hears the user's
 * answer in the dislike window. Called members only. */
package com.xiaomi.ad.feedback;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAdFeedbackListener extends IInterface {
    void onFinished(int result) throws RemoteException;
}
