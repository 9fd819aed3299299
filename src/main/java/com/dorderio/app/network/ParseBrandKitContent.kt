/*
 * Builds a BrandKitContent from a single JSON object and returns null, instead of throwing, when
 * the constructor rejects that object.
 */
package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitContent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ParseBrandKitContent(private val scope: CoroutineScope) : (JSONObject) -> BrandKitContent? {
    /**
     * Cancellation is rethrown before anything else, so stopping a coroutine is never logged as
     * bad data.
     */
    override fun invoke(it: JSONObject): BrandKitContent? = it.runCatching(::BrandKitContent).getOrElse { e ->
        if (e is CancellationException) throw e
        BrandKitContext.handleParseError(it, e)
        null
    }
}
