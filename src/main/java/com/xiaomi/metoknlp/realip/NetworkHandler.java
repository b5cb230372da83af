/*
 * Relays messages handled on the monitor's looper thread into NetworkMonitor calls. Code 2 reports
 * a network change, code 1 refreshes network info, and any other code is ignored.
 */
package com.xiaomi.metoknlp.realip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class NetworkHandler extends Handler {
	final NetworkMonitor monitor;
	   public NetworkHandler(final NetworkMonitor monitor, Looper looper){
		   super(looper);
		   this.monitor = monitor;
		 }
	   
	@Override
	public final void handleMessage(final Message message) {
        switch (message.what) {
            case 2: {
                // A missing payload counts as unavailable; a non-null payload must be a Boolean or
                // the cast throws.
                boolean available = false;
                if (message.obj != null)
                    available = (Boolean) message.obj;
                this.monitor.onNetworkChanged(available);
                break;
            }
            case 1:
                this.monitor.updateNetworkInfo();
                break;
            default:
                break;
        }
    }
}
