/*
 * Empty final class with no members or behavior.
 */
package com.dorderio.app;

public final class Placeholder{
}
