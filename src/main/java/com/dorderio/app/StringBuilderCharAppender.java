/*
 * Appends ResourceUtils.string of value, then the separator char, to the given builder in place.
 */
package com.dorderio.app;

import com.dorderio.core.base.ResourceUtils;

public final class StringBuilderCharAppender {public static void appendCharOf(final int value, final StringBuilder builder, final char separator) { builder.append(ResourceUtils.string(value)).append(separator); }}
