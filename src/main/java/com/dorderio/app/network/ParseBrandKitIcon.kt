/*
 * Builds a BrandKitIcon from one JSON object; if the constructor throws on that object, null is
 * returned and the error is reported.
 */
package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitIcon
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ParseBrandKitIcon(private val scope: CoroutineScope) : (JSONObject) -> BrandKitIcon? {
    /**
     * Cancellation is rethrown unchanged, so coroutine cancellation is not counted as an icon
     * parse failure.
     */
    override fun invoke(it: JSONObject): BrandKitIcon? = it.runCatching(::BrandKitIcon).getOrElse { e ->
        if (e is CancellationException) throw e
        BrandKitContext.handleParseError(it, e)
        null
    }
}
