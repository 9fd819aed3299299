/*
 * Suspends and returns whatever the picker's loadCachedItems gives.
 */
package com.dorderio.app.fragments.editor

internal suspend fun loadFontFamilies(picker: FontPicker) = picker.loadCachedItems()
