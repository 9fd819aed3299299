/*
 * Appends text to the builder, then logs the builder's whole accumulated contents through
 * ErrorReporter.
 */
package com.dorderio.app;

import com.dorderio.core.util.ErrorReporter;

public final class StringBuilderLogger {public static void appendAndLog(final StringBuilder builder, final String text) { builder.append(text); ErrorReporter.log(builder.toString()); }}
