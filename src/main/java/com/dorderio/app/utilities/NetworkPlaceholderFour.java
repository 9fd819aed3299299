/*
 * Defines a final class whose body is empty, with no members.
 */
package com.dorderio.app.utilities;

public final class NetworkPlaceholderFour { }
