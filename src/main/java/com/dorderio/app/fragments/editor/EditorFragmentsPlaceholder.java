/*
 * Declares an empty final class with no fields or methods.
 */
package com.dorderio.app.fragments.editor;

public final class EditorFragmentsPlaceholder {}
