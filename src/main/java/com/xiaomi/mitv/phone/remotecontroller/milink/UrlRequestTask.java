/*
 * Fetches a URL supplied by the caller through MilinkRequestTask and passes the response string to
 * a callback. buildRequest splits the URL into scheme, host, path and port with android.net.Uri,
 * then copies each query parameter, decoded as UTF-8, into the request. deliverResult forwards
 * only result.data, so failures reach the callback with whatever data the error result holds.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.content.Context;
import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public final class UrlRequestTask extends MilinkRequestTask {

    public interface ResultCallback {
        void onResult(String result);
    }

    protected ResultCallback callback;
    protected String url;

    public UrlRequestTask(Context context, String url, ResultCallback callback) {
        super(context);
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected final void deliverResult(HttpResult result) {
        if (callback != null) {
            callback.onResult(result.data);
        }
    }

    @Override
    protected final HttpRequest buildRequest() {
        Uri uri = Uri.parse(url);
        HttpRequest.RequestBuilder httpRequestBuilder = new HttpRequest
                .RequestBuilder(uri.getHost() ,uri.getPath());
        String scheme = uri.getScheme();
        // A URL without an explicit port gets 80, which buildBaseUrl then leaves out when it
        // rebuilds the URL.
        int port = uri.getPort() == -1 ? 80 : uri.getPort();
        httpRequestBuilder.scheme = scheme;
        httpRequestBuilder.port = port;

        HttpRequest httpRequest = httpRequestBuilder.build();

        try {
            URI originUri = new URI(this.url);
            List<NameValuePair> params = URLEncodedUtils.parse(originUri, "UTF-8");
            for (NameValuePair pair : params) {
                httpRequest.addParam(pair.getName(), pair.getValue());
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return httpRequest;
    }

}
