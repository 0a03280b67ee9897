package com.eltetix.x.common.report;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.eltetix.app.common.AppGlobals;
import com.eltetix.x.common.net.volley.NetworkClient;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.EventBuilder2;
import com.eltetix.x.common.report.event.EventReporter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 7: an event built by a caller goes through EventReporter to AppServerReporter, which queues a
 * signed POST to the event server with the report body.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventReportTest {

    @Test
    public void reportedEventIsPostedWithReportBody() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.InstanceHolder.instance.application = app;
        NetworkClient.init(app);
        final BlockingQueue<Request<?>> queued = new LinkedBlockingQueue<>();
        NetworkClient.getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    queued.add(request);
                }
            }
        });

        EventBuilder2 event = EventBuilder.create("videobox_banner", "banner_click").add("Url", "http://a.example/x").add("mode", 2);
        EventReporter.report(event);
        // Events before the start of the reporter are held and sent by init, as at app start.
        EventReporter.init();

        // Events that other tests left in the reporter may come first.
        Request<?> request;
        JSONObject body;
        do {
            request = queued.poll(5, TimeUnit.SECONDS);
            assertNotNull(request);
            body = new JSONObject(new String(request.getBody(), "utf-8"));
        } while (!"videobox_banner".equals(body.getString("event_name")));
        assertEquals(Request.Method.POST, request.getMethod());
        String url = request.getUrl();
        assertTrue(url, url.startsWith("http://api.events.example/api/event_report/v1/app/event/report?ts="));
        assertTrue(url, url.matches(".*&nonce=\\d+&sig=[0-9a-f]{32}$"));

        assertEquals(1, body.getInt("event_class"));
        assertEquals("banner_click", body.getJSONArray("attributes").getString(0));
        JSONObject ext = body.getJSONObject("ext_data");
        assertEquals("http://a.example/x", ext.getString("url"));
        assertEquals("2", ext.getString("mode"));
        assertTrue(ext.has("local_report_time"));
        assertFalse(ext.has("Url"));
    }
}
