/*
 * Turns one JSON object into a BrandKitPalette; a constructor failure is reported, and null comes
 * back instead of an exception.
 */
package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitPalette
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ParseBrandKitPalette(private val scope: CoroutineScope) : (JSONObject) -> BrandKitPalette? {
    override fun invoke(it: JSONObject): BrandKitPalette? = it.runCatching(::BrandKitPalette).getOrElse { e ->
        if (e is CancellationException) throw e
        BrandKitContext.handleParseError(it, e)
        // Null stands for a palette that could not be read, so callers must be ready to skip it.
        null
    }
}
