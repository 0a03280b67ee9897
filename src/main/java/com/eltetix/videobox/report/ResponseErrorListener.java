/*
 * Volley error callback that reports a failed request with the milliseconds elapsed since
 * startTime, which must be an elapsedRealtime value.
 */
package com.eltetix.videobox.report;

import android.os.SystemClock;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ResponseErrorListener implements Response.ErrorListener {
  final long startTime;

  public ResponseErrorListener(long startTime) {
    this.startTime = startTime;
  }

  @Override
  public final void onErrorResponse(VolleyError error) {
    NetworkLatencyReporter.report(false, SystemClock.elapsedRealtime() - startTime);
  }
}
