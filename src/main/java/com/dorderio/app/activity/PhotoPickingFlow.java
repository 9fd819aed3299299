/*
 * Seven constants, one for each named photo-picking flow.
 */
package com.dorderio.app.activity;

public enum PhotoPickingFlow {
    LIBRARY_IMAGE,
    LIBRARY_BACKGROUND,
    LIBRARY_LOGO,
    LIBRARY_ICON,
    EDITOR_IMAGE,
    EDITOR_BACKGROUND,
    CONVERT_IMAGE;
}
