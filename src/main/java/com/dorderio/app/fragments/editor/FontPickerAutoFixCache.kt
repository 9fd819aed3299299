/*
 * Private extension that returns the picker's getCache() result unchanged.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.FontFamily

private fun FontPicker.autoFixCache(): List<FontFamily> = getCache()
