package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitItem2
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ParseBrandKitItem2(private val scope: CoroutineScope) : (JSONObject) -> BrandKitItem2? {
    /**
     * The JSONObject goes straight to the BrandKitItem2 constructor; any field checks happen
     * there, not here.
     */
    override fun invoke(it: JSONObject): BrandKitItem2? = it.runCatching(::BrandKitItem2).getOrElse { e ->
        if (e is CancellationException) throw e
        BrandKitContext.handleParseError(it, e)
        null
    }
}
