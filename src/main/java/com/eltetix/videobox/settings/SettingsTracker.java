/*
 * Static helpers that build stat events for the settings and me pages and send each one through
 * both EventReporter and AppServerReporter.
 */
package com.eltetix.videobox.settings;

import com.eltetix.videobox.config.model.ItemState;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.common.report.event.EventReporter;
import com.eltetix.x.common.report.AppServerReporter;

public final class SettingsTracker {
  public static void trackClick(String key) {
    StatEvent eventBuilder = EventBuilder.create("videobox_setting", key);
    sendEvent(eventBuilder);
  }

  public static void trackMePageClick(String key){
    StatEvent eventBuilder = EventBuilder.create("videobox_mepage", key);
    sendEvent(eventBuilder);
  }

  public static void trackNotificationAuthority(boolean isOn) {
    StatEvent eventBuilder = EventBuilder.create("videobox_setting", "notification_authority_click") ;
    // isOn true is logged as "confirm" and false as "cancel".
    eventBuilder.put("type", isOn ? "confirm" : "cancel");

    sendEvent(eventBuilder);
  }

  public static void trackMeBannerShow(ItemState item) {
    final StatEvent eventBuilder = EventBuilder.create("videobox_mepage", "me_banner_show");
    // The item's title goes under "url", its url under "imgurl" and its position under "landtype".
    eventBuilder.put("url", item.title);
    eventBuilder.put("imgurl", item.url);
    eventBuilder.put("landtype", item.position);
    sendEvent(eventBuilder);
  }

  /**
   * Every helper here ends in this call, so each event reaches both reporters.
   */
  public static void sendEvent(StatEvent eventBuilder) {
    EventReporter.report(eventBuilder);
    AppServerReporter.report(eventBuilder);
  }
}
