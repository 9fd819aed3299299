/*
 * Appends UsageKt.getUsageSuffix() to the caller's builder, changing it, then returns the whole
 * text.
 */
package com.dorderio.app.utilities;

public final class UsageStringHelper {
  public static String appendUsageAndGet(StringBuilder thisBuilder) {
    thisBuilder.append(UsageKt.getUsageSuffix());
    return thisBuilder.toString();
  }
}
