/*
 * Returns a new string of text, type, separator and suffix in that order; a null type is appended
 * as "null".
 */
package com.dorderio.app;

import java.lang.reflect.Type;

public final class TypeTextJoinerWithSuffix {public static String joinTypeTextWithSuffix(final String text, final Type type, final String separator, final String suffix) { return new StringBuilder(text).append(type).append(separator).append(suffix).toString(); }}
