/*
 * Turns one JSONObject into a BrandKitSmartText as a function object; an exception from the
 * constructor is wrapped in Result, reported with its source JSON through
 * BrandKitContext.handleParseError, and turned into null.
 */
package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitSmartText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

private class BrandKitSmartTextParser(private val scope: CoroutineScope) : (JSONObject) -> BrandKitSmartText? {
    override fun invoke(it: JSONObject): BrandKitSmartText? =
        try {
            Result.success(BrandKitSmartText(it))
        } catch (e: CancellationException) {
            // Caught before Throwable so cancellation is rethrown, not reported as a parse error.
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }.getOrElse { error ->
            BrandKitContext.handleParseError(it, error)
            null
        }
}
