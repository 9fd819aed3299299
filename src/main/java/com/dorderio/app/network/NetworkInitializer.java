/*
 * Declares a static initialize method whose body does nothing when called.
 */
package com.dorderio.app.network;

public final class NetworkInitializer {
  public static void initialize() {
  }
}
