/*
 * Turns one JSON object into a BrandKitImage and returns null, rather than throwing, when the
 * constructor fails on that object.
 */
package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitImage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ParseBrandKitImage(private val scope: CoroutineScope) : (JSONObject) -> BrandKitImage? {
    override fun invoke(it: JSONObject): BrandKitImage? = it.runCatching(::BrandKitImage).getOrElse { e ->
        if (e is CancellationException) throw e
        // Only failures other than cancellation reach this point; the source object is passed
        // along with the error.
        BrandKitContext.handleParseError(it, e)
        null
    }
}
