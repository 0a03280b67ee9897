/*
 * Reports the result and duration of a network request, together with a label for the active
 * connection, as one event sent to both the event reporter and the app server reporter. The label
 * is the lowercased type name for Wi-Fi. For other networks it is the lowercased extra info when
 * present, and the value NETWORK_TYPE_2g is replaced by the subtype name. If there is no
 * connectivity service or no active network, it stays NETWORK_TYPE_NONE.
 */
package com.eltetix.videobox.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;

public final class NetworkLatencyReporter {
  private static final String NETWORK_TYPE_WIFI = "wifi";
  private static final String NETWORK_TYPE_2g = "#777";
  private static final String NETWORK_TYPE_NONE = "none";
  private static final String EVENT_CATEGORY = "videobox_phone_configuration";
  private static final String EVENT_TYPE = "phone_network";
  private static final String PARAM_NETWORK = "network_type";
  private static final String PARAM_RESULT = "result";
  private static final String PARAM_LOADTIME = "loadtime";
  private static final String RESULT_SUCCESS = "success";
  private static final String RESULT_FAILED = "fail";

  static void report(boolean success, long loadTime) {
    Context context = ThunderApplication.getAppContext();
    String networkType = NETWORK_TYPE_NONE;

    ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (con != null) {
      NetworkInfo network = con.getActiveNetworkInfo();
      if (network != null && network.getTypeName() != null) {
        networkType = network.getTypeName().toLowerCase();
        // Compared after lowercasing, so a type name in any case matches Wi-Fi and is not refined
        // further.
        if (!networkType.equals(NETWORK_TYPE_WIFI)) {
          if (network.getExtraInfo() != null) {
            networkType = network.getExtraInfo().toLowerCase();
          }
          // The extra info has already been lowercased here; the subtype name is used as it is,
          // without lowercasing.
          if (networkType.equals(NETWORK_TYPE_2g) && network.getSubtypeName() != null) {
            networkType = network.getSubtypeName();
          }
        }
      }
    }

    // loadTime is passed on unchanged; both response listeners give elapsed milliseconds.
    StatEvent eventBuilder2 = EventBuilder.create(EVENT_CATEGORY, EVENT_TYPE)
        .put(PARAM_NETWORK, networkType)
        .put(PARAM_RESULT, success ? RESULT_SUCCESS : RESULT_FAILED)
        .put(PARAM_LOADTIME, loadTime);

    EventReporter.report(eventBuilder2);
    AppServerReporter.report(eventBuilder2);
  }
}
