package com.eltetix.x.common.net.request;

import android.os.Build;
import android.os.SystemClock;

import com.android.volley.Request;
import com.android.volley.Response;
import com.eltetix.x.common.app.AppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's own API requests: delivers to the listener and sends the client headers
 * (version, package id, channel, device id, OS) with every request.
 */
public abstract class ApiRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;

    public ApiRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        long start = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onResponse(response);
        }
        onResponseDelivered(getUrl(), start);
    }

    @Override
    public Map<String, String> getHeaders() {
        return getCommonParams();
    }

    /**
     * The client description the app's servers read from the request headers.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("Version-Name", AppInfo.versionName);
        params.put("Version-Code", String.valueOf(AppInfo.versionCode));
        params.put("Package-Id", AppInfo.getAppPackageId());
        params.put("Channel", AppInfo.getChannelName(AppInfo.getAppContext()));
        params.put("Device-Id", AppInfo.getCurrentDeviceId());
        params.put("OS-Version", String.valueOf(Build.VERSION.SDK_INT));
        return params;
    }

    /**
     * Called after the listener ran with the elapsed-realtime start of the delivery; a slow
     * listener (over 100 ms, on the main thread) is logged.
     */
    public static void onResponseDelivered(String url, long start) {
        long elapsed = SystemClock.elapsedRealtime() - start;
        if (elapsed > 100) {
            new IllegalStateException("Slow response listener " + elapsed + "ms url=" + url).printStackTrace();
        }
    }
}
