package com.dorderio.app.network

import com.dorderio.app.model.GoogleFontFamily
import com.dorderio.app.utilities.Fonts
import com.dorderio.core.base.gson

/**
 * Loads the Google font families the server lists (config/google_fonts.json, {"items": [...]}) into
 * [Fonts.GOOGLE], once; true when they are loaded.
 */
suspend fun Repository.loadGoogleFonts(): Boolean {
    if (Fonts.GOOGLE.isNotEmpty()) return true
    val items = api.fetchGoogle().data?.optJSONArray("items") ?: return false
    val families = (0 until items.length()).map { gson.fromJson(items.getJSONObject(it).toString(), GoogleFontFamily::class.java) }
    (Fonts.GOOGLE as MutableList<GoogleFontFamily>).addAll(families)
    return true
}
