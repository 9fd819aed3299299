/*
 * Builds a BrandKitFont from one JSONObject as a function object; if construction throws, the
 * error and that JSON go to BrandKitContext.handleParseError and the result is null.
 */
package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitFont
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

private class BrandKitFontParser(private val scope: CoroutineScope) : (JSONObject) -> BrandKitFont? {
    override fun invoke(it: JSONObject): BrandKitFont? =
        try {
            Result.success(BrandKitFont(it))
        } catch (e: CancellationException) {
            // Rethrown so cancellation still propagates instead of becoming a null result.
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }.getOrElse { error ->
            BrandKitContext.handleParseError(it, error)
            null
        }
}
