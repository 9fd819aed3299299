/*
 * Appends the four arguments to the builder in order, writing booleans as true or false.
 */
package com.dorderio.app.network;

public final class StringBuilderHelper {
  public static void appendAll(StringBuilder thisBuilder, boolean isOne,
      String withSrcMode, boolean useApi, String getCopySrc) {
    thisBuilder.append(isOne).append(withSrcMode).append(useApi).append(getCopySrc);
  }
}
