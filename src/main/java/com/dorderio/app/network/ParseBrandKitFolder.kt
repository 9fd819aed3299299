/*
 * Turns one JSON object into a BrandKitFolder and yields null, not an exception, when the
 * constructor throws while reading it.
 */
package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitFolder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ParseBrandKitFolder(private val scope: CoroutineScope) : (JSONObject) -> BrandKitFolder? {
    /**
     * A cancellation is thrown again before any handling, so it is never swallowed as a malformed
     * folder.
     */
    override fun invoke(it: JSONObject): BrandKitFolder? = it.runCatching(::BrandKitFolder).getOrElse { e ->
        if (e is CancellationException) throw e
        BrandKitContext.handleParseError(it, e)
        null
    }
}
