/*
 * Posts a string body to a fixed server URL on an AsyncTask worker thread and reports the result
 * through an optional callback. The URL is set in the constructor. The callback is set through
 * setCallBack, and must be set before execute for results to be delivered.
 */
package com.xiaomi.mitv.socialtv.common.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.mitv.socialtv.common.net.HttpResult;

public class UploadHelper extends AsyncTask<String, Void, Void> {
    
    private String mServerURL = null;
    private UploadCallback mUploadCallback;
    
    public UploadHelper(Context context, String serverURL) {
        mServerURL = serverURL;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Only the first execute argument is sent, as a POST body with content type text/html, so
        // execute needs at least one argument.
        HttpResult result = NetworkUtil.doHttpOperation(mServerURL, params[0], null, "POST", "text/html");
        // Both callbacks run on the worker thread, not the UI thread, because they are called from
        // doInBackground.
        if (mUploadCallback != null) {
            if (result.code == HttpResult.ResultCode.OK) {
                mUploadCallback.onSuccess(result.toString());
            } else {
                mUploadCallback.onFailed(result.toString());
            }
        }
        return null;
    }
    
  
    public interface UploadCallback {
            public void onSuccess(String response);
            public void onFailed(String error);
        }
        
    public void setCallBack(UploadCallback callback) {
        mUploadCallback = callback;
    }

}
