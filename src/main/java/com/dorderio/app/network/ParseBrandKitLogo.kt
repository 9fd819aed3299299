/*
 * Builds a BrandKitLogo from a single JSON object and returns null in place of an exception when
 * the constructor throws.
 */
package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitLogo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ParseBrandKitLogo(private val scope: CoroutineScope) : (JSONObject) -> BrandKitLogo? {
    /**
     * Cancellation is let through first, so a cancelled coroutine is never taken for a broken logo
     * entry.
     */
    override fun invoke(it: JSONObject): BrandKitLogo? = it.runCatching(::BrandKitLogo).getOrElse { e ->
        if (e is CancellationException) throw e
        BrandKitContext.handleParseError(it, e)
        null
    }
}
