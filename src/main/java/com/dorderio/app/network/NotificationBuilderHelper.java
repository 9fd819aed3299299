/*
 * Creates an Android Notification.Builder for the given context and channel id, a constructor that
 * needs API level 26.
 */
package com.dorderio.app.network;

import android.app.Notification;
import android.content.Context;

public final class NotificationBuilderHelper {
  public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
    return new Notification.Builder(context, channelId);
  }
}
