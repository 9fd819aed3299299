/*
 * Returns a new string made of text, then the type's string form, then the suffix.
 */
package com.dorderio.app;

import java.lang.reflect.Type;

public final class TypeTextJoiner {public static String joinTypeText(final String text, final Type type, final String suffix) { return new StringBuilder(text).append(type).append(suffix).toString(); }}
