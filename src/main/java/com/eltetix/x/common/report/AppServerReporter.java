/*
 * Sends statistics events to a fixed reporting endpoint as JSON POST bodies. report stamps the
 * event's local time, then on a ThreadPools thread converts it with buildReportJson and queues the
 * request on the shared Volley queue; the result of the request is not used.
 */
package com.eltetix.x.common.report;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.net.request.JsonObjectBodyRequest;
import com.eltetix.x.common.net.volley.NetworkClient;
import com.eltetix.x.common.report.event.StatEvent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppServerReporter {

    private static final String PAD_REPORT_SERVADDR = "http://api.events.example" +
            "/api/event_report/v1/app/event/report";

    public static void report(final StatEvent event) {
        // Only set if absent, so a caller-supplied local_report_time is kept, and it records when
        // report was called rather than when the JSON is built.
        if (!event.hasParam("local_report_time")) {
            event.putParam("local_report_time", System.currentTimeMillis());
        }
        ThreadPools.execute(new Runnable() {

            @Override
            public final void run() {
                JSONObject jsonParam = buildReportJson(event);
                JsonObjectBodyRequest req = new JsonObjectBodyRequest(
                        Request.Method.POST, PAD_REPORT_SERVADDR,
                        jsonParam,
                        new Response.Listener() {
                            @Override
                            public final void onResponse(Object obj) {
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(VolleyError error) {
                            }
                        }
                );
                req.setShouldCache(false);
                // Ten-second timeout with no retries, so a failed report is dropped.
                req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
                final RequestQueue reqQueue = NetworkClient.getRequestQueue();
                reqQueue.add(req);
            }
        });
    }

    static JSONObject buildReportJson(StatEvent event) {
        HashMap<String, String> param = event.getParams();

        JSONObject report = new JSONObject();
        try {
            // Time the JSON is built on the worker thread, which can be later than
            // local_report_time.
            report.put("report_time", System.currentTimeMillis());

            // Reporting type, always 1
            report.put("event_class", 1);

            // Event name
            report.put("event_name", event.eventName);

            // Event attributes, only attribute1
            JSONArray attrs = new JSONArray();
            attrs.put(param.get("attribute1"));
            report.put("attributes", attrs);

            // Extra data: every param, with lower-cased keys
            JSONObject extdata = new JSONObject();
            for (String key : param.keySet()) {
                String value = param.get(key);
                // Keys that differ only in case collapse into one entry, and which value remains
                // depends on HashMap iteration order.
                extdata.put(key.toLowerCase(), value);
            }
            report.put("ext_data", extdata);

        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned and sent.
            e.printStackTrace();
        }

        return report;

    }
}
