/*
 * An empty final class that declares no fields, constructors or methods.
 */
package com.dorderio.app.network;

public final class NetworkPlaceholderTwo { }
