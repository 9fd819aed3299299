/*
 * An empty final class with no fields, constructors or methods of its own.
 */
package com.dorderio.dynamic;

public final class DynamicMarker {
}
