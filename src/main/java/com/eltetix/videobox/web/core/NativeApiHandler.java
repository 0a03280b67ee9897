/*
 * Answers named messages sent from page script. handleJsMessage switches on the message name and
 * either runs an HTTP forward or a download through the shared static NetworkTask, reports a
 * statistics event, returns app metadata signed by ParamSigner, reports the network type, or reads
 * and writes strings in a private SharedPreferences file. Results go back to the page by building
 * a JsScript for the message's callback with a data map and passing it to evaluate. A download
 * result is a file path, which readDownloadContent can later turn into text when given the same
 * message name. Unknown names make handleJsMessage return false.
 */
package com.eltetix.videobox.web.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.eltetix.x.common.app.AppInfo;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.util.HashUtil;
import com.eltetix.videobox.config.base.ConfigFiles;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeBase;
import com.eltetix.videobox.web.core.jsbridge.JsBridgeHandler;
import com.eltetix.videobox.web.core.jsbridge.JsMessage;
import com.eltetix.videobox.web.core.jsbridge.JsScript;
import com.eltetix.videobox.web.core.jsbridge.JsUtils;
import com.eltetix.x.common.net.request.ApiRequest;
import com.eltetix.x.common.report.AppServerReporter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对于原生的接口需要通过JsBridgeHandler实现
 */
public final class NativeApiHandler<T extends JsBridgeBase> extends JsBridgeHandler<T> {

    /**
     * One NetworkTask shared by every handler instance and by both the forward and download paths;
     * each request carries its own callback, so results reach the script callback of the message
     * that started it.
     */
    private static NetworkTask requestManager = new NetworkTask();

    public NativeApiHandler(T host) {
        super(host);
    }

    /**
     * Reads a download made by downloadRequest: only when name is xlHttpRequestDownload and key is
     * non-empty is key taken as a file path and read through ConfigFiles.readFile; any other name
     * or an empty key gives null.
     */
    public static String readDownloadContent(String name, String key) {
        if ("xlHttpRequestDownload".equals(name)) {
            if (!TextUtils.isEmpty(key)) {
                String content = ConfigFiles.readFile(new File(key));
                return content;
            }
        }
        return null;
    }

    /**
     * Set from outside; it is sent as the User-Agent header when the page's own headers have none.
     */
    public String userAgent;
    /**
     * A null userAgent becomes an empty string, so the header value added in the request paths is
     * never null.
     */
    private String getUserAgent() {
        return userAgent != null ? userAgent : "";
    }

    /**
     * Sends data to the page's callback for the synchronous replies; a message with no callback,
     * or a handler already destroyed, gets no reply at all.
     */
    private void dispatchCallback(String callback, Map<String, Object> data) {
        if (JsUtils.isNullOrEmpty(callback)) return;
        if (isDestroyed()) return;
        JsScript script = new JsScript(callback);
        script.data = data;
        evaluate(script);
    }

    /**
     * Sends the HTTP request that params describes and reports the response body to callback. url
     * and method are required: if either is missing, the JSONException is printed and the method
     * returns without calling back. Optional fields default to 0 for timeout, empty strings for
     * the post body and encoding, and false for the three flags.
     */
    private void forwardRequest(JSONObject params, final String callback) {
        if (params == null) {
            return;
        }

        final String url;
        String method;
        int timeout;
        String postContent;
        String contentEncoding;
        JSONObject optJSONObject;
        boolean withClientHeader;
        boolean useUrlSignature;
        boolean gzipResponse;
        try {
            url = params.getString("url");
            method = params.getString("method");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        timeout = params.optInt("timeout");
        postContent = params.optString("postContent");
        contentEncoding = params.optString("contentEncoding");
        optJSONObject = params.optJSONObject("header");
        withClientHeader = params.optBoolean("withClientHeader", false);
        useUrlSignature = params.optBoolean("useUrlSignature", false);
        gzipResponse = params.optBoolean("gzip", false);

        NetworkTask.HttpRequest request = null;
        // useUrlSignature picks NetworkTask.SignedHttpRequest, otherwise HttpRequestTask.create
        // builds the request; in both branches the method field ends up as the method from params,
        // set on the next step.
        if (useUrlSignature) {
            request = new NetworkTask.SignedHttpRequest(url);
            request.method = "GET";
        } else {
            request = HttpRequestTask.create(url);
        }
        request.method = method;
        request.timeout = timeout;
        // The body and its encoding are set only when postContent is non-empty, so an empty body
        // leaves the request's own defaults.
        if (!TextUtils.isEmpty(postContent)) {
            request.postContent = postContent;
            request.contentEncoding = contentEncoding;
        }
        // Copies page-supplied headers; optString turns non-string values into text, and entries
        // whose text is empty are skipped.
        if (optJSONObject != null) {
            Iterator<String> keys = optJSONObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = optJSONObject.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    request.addHeader(key, value);
                }
            }
        }
        // With withClientHeader, the common parameters of ApiRequest are added as headers through
        // a fresh HashMap copy.
        if (withClientHeader) {
            request.addHeaders(new HashMap<>(ApiRequest.getCommonParams()));
        }
        // Page headers are added first, so a User-Agent or Referer the page gave is kept; the
        // handler's user agent and the url itself only fill in when missing. Cookie is added in
        // every case from the WebView cookie store for this url.
        if (!request.hasHeader("User-Agent")) {
            request.addHeader("User-Agent", getUserAgent());
        }
        request.addHeader("Cookie", CookieManager.getInstance().getCookie(url));
        if (!request.hasHeader("Referer")) {
            request.addHeader("Referer", url);
        }
        // statusCode 0 counts as success: the page gets isSuccess true, the body as responseText
        // and status 200 whatever the server's code was. Any other statusCode gives isSuccess
        // false, an empty responseText and errorCode as status. For example, onResult(0, 0, "ok")
        // yields {isSuccess: true, responseText: "ok", status: 200}.
        request.responseCallback = new NetworkTask.ResponseCallback() {
            @Override
            public void onResult(int statusCode, int errorCode, String message) {
                if (statusCode == 0) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("isSuccess", true);
                    data.put("responseText", message);
                    data.put("status", 200);

                    JsScript script = new JsScript(callback);
                    script.data = data;
                    script.prepareScript();
                    evaluate(script);
                } else {
                    Map<String, Object> data = new HashMap<>();
                    data.put("isSuccess", false);
                    data.put("responseText", "");
                    data.put("status", errorCode);

                    JsScript script = new JsScript(callback);
                    script.data = data;
                    script.prepareScript();
                    evaluate(script);
                }
            }
        };
        requestManager.send(request);
    }

    /**
     * Same parameter parsing and header rules as forwardRequest, without the signature and gzip
     * options, but the response is written to a file and the page receives that file's path
     * instead of the body.
     */
    private void downloadRequest(JSONObject params, final String callback) {
        if (params == null) {
            return;
        }
        final String url;
        String method;
        int timeout;
        String postContent;
        String contentEncoding;
        JSONObject optJSONObject;
        boolean withClientHeader;
        try {
            url = params.getString("url");
            method = params.getString("method");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        timeout = params.optInt("timeout");
        postContent = params.optString("postContent");
        contentEncoding = params.optString("contentEncoding");
        optJSONObject = params.optJSONObject("header");
        withClientHeader = params.optBoolean("withClientHeader", false);

        NetworkTask.HttpRequest request = null;
        request = HttpRequestTask.create(url);
        request.method = method;
        request.timeout = timeout;
        if (!TextUtils.isEmpty(postContent)) {
            request.postContent = postContent;
            request.contentEncoding = contentEncoding;
        }
        if (optJSONObject != null) {
            Iterator<String> keys = optJSONObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = optJSONObject.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    request.addHeader(key, value);
                }
            }
        }
        if (withClientHeader) {
            request.addHeaders(new HashMap<>(ApiRequest.getCommonParams()));
        }
        if (!request.hasHeader("User-Agent")) {
            request.addHeader("User-Agent", getUserAgent());
        }
        request.addHeader("Cookie", CookieManager.getInstance().getCookie(url));
        if (!request.hasHeader("Referer")) {
            request.addHeader("Referer", url);
        }

        // File name is "http_", a hash of the url bytes, "_" and the current time in milliseconds,
        // so repeated downloads of one url made in different milliseconds get separate files in
        // the NetworkTask download directory.
        String name = "http_" + HashUtil.hash(url.getBytes()) + "_" + System.currentTimeMillis();
        request.downloadPath = new File(NetworkTask.getDownloadDir(), name).getAbsolutePath();
        // On success the path goes back as responseKey, which the page can pass as key to
        // readDownloadContent; failure sends an empty responseKey and errorCode as status.
        request.downloadCallback = new NetworkTask.DownloadCallback() {

            @Override
            public void onResult(int statusCode, int errorCode, String downloadPath) {
                if (statusCode == 0) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("isSuccess", true);
                    data.put("responseKey", downloadPath);
                    data.put("status", 200);

                    JsScript script = new JsScript(callback);
                    script.data = data;
                    script.prepareScript();
                    evaluate(script);
                } else {
                    Map<String, Object> data = new HashMap<>();
                    data.put("isSuccess", false);
                    data.put("responseKey", "");
                    data.put("status", errorCode);

                    JsScript script = new JsScript(callback);
                    script.data = data;
                    script.prepareScript();
                    evaluate(script);
                }
            }
        };
        requestManager.send(request);
    }

    /**
     * Builds a StatEvent from hubbleEventId and hubbleAttribute1, then adds every hubbleExData
     * entry that is neither JSON null nor empty text. The params are copied by serializing and
     * reparsing them, and a parse failure is only printed.
     */
    private static void reportStatistics(JSONObject params) {
        if (params == null) {
            return;
        }
        JSONObject jsonObject = null;
        String text = params.toString();
        try {
            jsonObject = new JSONObject(text);
            int reportPlat = jsonObject.optInt("reportPlat");
            StatEvent statFields = EventBuilder.create(jsonObject.optString("hubbleEventId"), jsonObject.optString("hubbleAttribute1"));
            JSONObject jsonObject2 = jsonObject.optJSONObject("hubbleExData");
            if (jsonObject2 != null) {
                Iterator<String> keys = jsonObject2.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!jsonObject2.isNull(key)) {
                        String value = jsonObject2.optString(key);
                        if (!TextUtils.isEmpty(value)) {
                            statFields.add(key, value);
                        }
                    }
                }
            }

            // reportPlat 0, which is also the value when the field is absent, sends to both
            // reporters; 1 sends only to EventReporter; any other value builds the event but sends
            // nothing.
            if (reportPlat == 0) {
                EventReporter.report(statFields);
                AppServerReporter.report(statFields);
            } else if (reportPlat == 1) {
                EventReporter.report(statFields);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Backing store for xlGetConfig and xlSetConfig, opened from the application context in
     * private mode so no host context is needed.
     */
    private static SharedPreferences getBridgePreferences() {
        return ThunderApplication.getAppContext()
                .getSharedPreferences("JS_BRIDGE_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Returns true for an empty name and for every listed name, even when bad params make the case
     * do nothing; only an unlisted name returns false.
     */
    @Override
    public boolean handleJsMessage(@NonNull JsMessage message) {
        boolean goOn = true;
        String name = message.name;
        if (TextUtils.isEmpty(name)) {
            return goOn;
        }
        switch (name) {
            case "xlHttpRequestForward": {
                forwardRequest(message.jsonParams, message.callback);
                break;
            }
            case "xlHttpRequestDownload": {
                downloadRequest(message.jsonParams, message.callback);
                break;
            }
            // ParamSigner returns a key-sorted copy with an added verify entry, and that copy is
            // what the page receives.
            case "xlGetAppMetaData": {
                String callback = message.callback;
                Map<String, Object> data = new HashMap<>();
                data.put("versionCode", AppInfo.versionCode);
                data.put("appVersion", AppInfo.versionName);
                data.put("systemVersion", Build.VERSION.SDK_INT);
                data.put("productID", AppInfo.getOperatorCode());
                data.put("partnerID", AppInfo.getAppPackageId());
                data.put("deviceID", AppInfo.getCurrentDeviceId());
                data = ParamSigner.signParams(data);
                dispatchCallback(callback, data);
                break;
            }
            case "xlReportStatistics": {
                JSONObject jsonObject = message.jsonParams;
                reportStatistics(jsonObject);
                break;
            }
            // status starts as mobile (2) and becomes 0 with no active network, 1 for wifi, or 0
            // for any active type that is neither wifi nor mobile. alias is worked out separately
            // from the per-type NetworkInfo: a connected mobile network maps the telephony type to
            // 2g, 3g or 4g, and a connected wifi then overrides it with "wifi". For example, an
            // active LTE network with wifi disconnected gives status "2" and alias "4g". Both are
            // sent as strings.
            case "xlGetNetworkInfo": {
                String callback = message.callback;
                int status = 2;// 0(none), 1(wifi), 2(mobile)
                String alias = "null"; // "2g", "3g", "4g", "wifi" or "null"
                NetworkInfo networkInfo = ((ConnectivityManager) ThunderApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (networkInfo == null) {
                    status = 0;
                } else {
                    int type = networkInfo.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        status = 1;
                    } else if (type != ConnectivityManager.TYPE_MOBILE) {
                        status = 0;
                    }
                }

                Context context = ThunderApplication.getAppContext();
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if ( mobile != null && mobile.isConnected()) {
                        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephony != null) {
                            int networkType = telephony.getNetworkType();
                            switch (networkType) {
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_EDGE: {
                                    alias = "2g";
                                    break;
                                }
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_EHRPD: {
                                    alias = "3g";
                                    break;
                                }
                                case TelephonyManager.NETWORK_TYPE_LTE: {
                                    alias = "4g";
                                    break;
                                }
                                // Types not listed here, including any newer than LTE, report the
                                // string "null".
                                default: {
                                    alias = "null";
                                }
                            }
                        }
                    }
                    if (wifi != null && wifi.isConnected()) {
                        alias = "wifi";
                    }
                }
                Map<String, Object> data = new HashMap<>();
                data.put("status", String.valueOf(status));
                data.put("alias", String.valueOf(alias));
                dispatchCallback(callback, data);
                break;
            }
            // Null params or an empty key sends no reply. A missing key replies with value "" and
            // hasKey false, while a stored empty string replies with value "" and hasKey true,
            // which is the only way the page can tell them apart.
            case "xlGetConfig": {
                JSONObject params = message.jsonParams;
                if (params == null) {
                    break;
                }
                String callback = message.callback;
                String key = params.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    Map<String, Object> data = new HashMap<>(3);
                    SharedPreferences preferences = getBridgePreferences();
                    String value = "";
                    if (preferences.contains(key)) {
                        value = preferences.getString(key, "");
                    }
                    data.put("key", key);
                    data.put("value", value);
                    data.put("hasKey", preferences.contains(key));
                    dispatchCallback(callback, data);
                }
                break;
            }
            // Stores a string for key without any reply; a missing value is stored as the empty
            // string that optString returns. Values over 16 * 1024 = 16384 characters are cut, so
            // a 20000-character value keeps its first 16384. apply writes in the background.
            case "xlSetConfig": {
                JSONObject params = message.jsonParams;
                if (params == null) {
                    break;
                }
                String key = params.optString("key");
                String value = params.optString("value");
                if (!TextUtils.isEmpty(key)) {
                    if (!TextUtils.isEmpty(value)) {
                        int maxLength = 16 * 1024;
                        if (value.length() > maxLength) {
                            value = value.substring(0, maxLength);
                        }
                    }
                    getBridgePreferences().edit().putString(key, value).apply();
                }
                break;
            }
            // Unknown names are left to the caller by returning false.
            default: {
                goOn = false;
            }
        }
        return goOn;
    }

}
