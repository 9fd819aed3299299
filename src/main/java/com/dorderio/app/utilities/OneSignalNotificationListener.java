/*
 * Receives OneSignal tag results as a JSONObject and forwards the object unchanged to
 * UtilsKt.onOneSignalResponse. The class holds no fields.
 */
package com.dorderio.app.utilities;

import com.onesignal.OneSignal;

import org.json.JSONObject;

public final class OneSignalNotificationListener implements OneSignal.OSGetTagsHandler {
  public OneSignalNotificationListener() {}

  @Override // com.onesignal.OneSignal.OSGetTagsHandler
  public final void tagsAvailable(JSONObject json) {
    UtilsKt.onOneSignalResponse(json);
  }

  public OneSignalNotificationListener(int i) {}
}
