/*
 * Volley success callback that reports a successful request with its elapsed milliseconds; the
 * response body is ignored, and startTime must be an elapsedRealtime value.
 */
package com.eltetix.videobox.report;

import android.os.SystemClock;

import com.android.volley.Response;

public final class ResponseSuccessListener implements Response.Listener {
  final long startTime;

  public ResponseSuccessListener(long startTime) {
    this.startTime = startTime;
  }

  @Override
  public final void onResponse(Object response) {
    NetworkLatencyReporter.report(true, SystemClock.elapsedRealtime() - startTime);
  }
}
