/*
 * Serializes the URL list to JSON with Gson and stores it under prefsKeyPdfUrls; the caller must
 * still commit or apply the returned editor.
 */
package com.dorderio.app.utilities

import android.content.SharedPreferences
import com.dorderio.core.base.gson

internal fun savePdfUrlsEditor(editor: SharedPreferences.Editor, allPdfUrls: List<String>): SharedPreferences.Editor =
    editor.putString("prefsKeyPdfUrls", gson().toJson(allPdfUrls, StringListTypeToken().type))
