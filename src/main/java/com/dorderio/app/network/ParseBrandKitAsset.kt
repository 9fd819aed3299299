package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitAsset
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Turns one JSON object into a BrandKitAsset, returning null instead of throwing when the
 * constructor rejects it.
 */
class ParseBrandKitAsset(private val scope: CoroutineScope) : (JSONObject) -> BrandKitAsset? {
    override fun invoke(it: JSONObject): BrandKitAsset? = it.runCatching(::BrandKitAsset).getOrElse { e ->
        // Cancellation is passed on, any other parse failure is reported and skipped
        if (e is CancellationException) throw e
        BrandKitContext.handleParseError(it, e)
        null
    }
}
