/*
 * Empty final class with no fields, methods or behavior.
 */
package com.dorderio.app.fragments;

public final class FragmentsModule {}
