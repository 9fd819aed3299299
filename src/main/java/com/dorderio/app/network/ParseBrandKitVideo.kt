/*
 * Builds a BrandKitVideo from one JSON object and returns null, instead of throwing, when the
 * constructor rejects that object.
 */
package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitVideo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ParseBrandKitVideo(private val scope: CoroutineScope) : (JSONObject) -> BrandKitVideo? {
    /**
     * Cancellation is rethrown before the error handler runs, so it still stops the coroutine and
     * is not logged.
     */
    override fun invoke(it: JSONObject): BrandKitVideo? = it.runCatching(::BrandKitVideo).getOrElse { e ->
        if (e is CancellationException) throw e
        BrandKitContext.handleParseError(it, e)
        null
    }
}
