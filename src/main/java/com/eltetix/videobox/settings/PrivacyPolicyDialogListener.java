/*
 * Dialog button handler that closes the dialog, then records a startup privacy policy event
 * through both reporters.
 */
package com.eltetix.videobox.settings;

import android.content.DialogInterface;

import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;

public final class PrivacyPolicyDialogListener implements DialogInterface.OnClickListener {

  @Override public final void onClick(DialogInterface dialogInterface, int i) {
    // The dialog is dismissed whichever button index i was pressed, because i is never checked.
    dialogInterface.dismiss();

    StatEvent eventBuilder = EventBuilder.create("videobox_startup", "privacy_policy_get");
    EventReporter.report(eventBuilder);
    AppServerReporter.report(eventBuilder);
  }

}
