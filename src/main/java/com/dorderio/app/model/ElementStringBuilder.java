/*
 * Appends an element type's key, then a string, to the caller's builder and returns all of its
 * text.
 */
package com.dorderio.app.model;

public final class ElementStringBuilder {
  public static String buildElementString(ElementType elementType, StringBuilder qsbuilder, String elementString) {
    qsbuilder.append(elementType.getKey());
    qsbuilder.append(elementString);
    return qsbuilder.toString();
  }
}
