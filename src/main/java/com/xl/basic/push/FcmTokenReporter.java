/*
 * Sends a push token to the push server and remembers which tokens it accepted. reportToken drops
 * null or empty tokens, then builds a JSON body on a pool thread and queues a POST to the register
 * URL. Only a reply whose "ret" is 0 marks the token in PushPrefsManager, through the main thread.
 * Any other reply, a malformed reply or a network error records nothing.
 */
package com.xl.basic.push;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltetix.x.common.app.AppInfo;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.net.request.JsonObjectBodyRequest;
import com.eltetix.x.common.net.volley.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For upload some data to specific server
 */
public final class FcmTokenReporter {

    // Push server domain
    private static final String BASE_URL = "http://api.pushservice.example/sisyphus";

    private final static String FCM_REQUEST_URL = BASE_URL + "/register";

    private static final String JSON_KEY_FCM_PROD = "user";
    private static final String JSON_KEY_FCM_TOKEN = "token";

    private static final String JSON_KEY_DEVICE_MODEL = "model";
    private static final String JSON_KEY_MANUFACTURER = "make";
    private static final String JSON_KEY_OS_VERSION = "osv";

    public final void reportToken(final String token) {
        // userId is fixed at 0, so every report sends 0 under the "user" key.
        final long userId = 0;
        AppInfo.getCurrentDeviceId();

        // Check if token is valid
        if (TextUtils.isEmpty(token)) {
            // A null or empty token schedules nothing, so nothing is marked as reported.
            return;
        }

        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put(JSON_KEY_FCM_PROD, userId);
                    jsonRequest.put(JSON_KEY_FCM_TOKEN, token);
                    jsonRequest.put(JSON_KEY_DEVICE_MODEL, Build.MODEL);
                    // The "make" value comes from Build.BRAND.
                    jsonRequest.put(JSON_KEY_MANUFACTURER, Build.BRAND);
                    jsonRequest.put(JSON_KEY_OS_VERSION, Build.VERSION.RELEASE);

                    final JsonObjectBodyRequest request = new JsonObjectBodyRequest(Request.Method.POST, FCM_REQUEST_URL, jsonRequest, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject jsonObject = (JSONObject) response;
                            if (jsonObject != null) {
                                try {
                                    // getInt throws JSONException when "ret" is absent or not
                                    // numeric; the catch below treats that as a failed report.
                                    int ret = jsonObject.getInt("ret");
                                    if (ret == 0) {
                                        // The mark is posted to the main thread, so the preference
                                        // write happens there and not on the network callback
                                        // thread. For example, {"ret":0} marks the token, and
                                        // {"ret":1} returns without marking it.
                                        ThreadPools.postToMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                PushPrefsManager.SingletonHolder.getInstance().markReported(token);
                                            }
                                        });
                                        return;
                                    }
                                    return;
                                } catch (JSONException e) {
                                    // Malformed response, the report counts as failed
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Report failed, nothing is recorded
                        }
                    });

                    // Volley's DefaultRetryPolicy grows the timeout by timeout times 1.0 on each
                    // retry. That allows up to three attempts, timed out at 10, 20 and 40 seconds.
                    request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2, 1.0f));

                    NetworkClient.getRequestQueue().add(request);
                } catch (JSONException e) {
                    // If building the body fails, the trace is printed and no request is queued.
                    e.printStackTrace();
                }
            }
        });
    }
}
