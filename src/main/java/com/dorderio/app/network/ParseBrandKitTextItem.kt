package com.dorderio.app.network

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitTextItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ParseBrandKitTextItem(private val scope: CoroutineScope) : (JSONObject) -> BrandKitTextItem? {
    /**
     * The JSONObject goes straight to the BrandKitTextItem constructor; any field checks happen
     * there, not here.
     */
    override fun invoke(it: JSONObject): BrandKitTextItem? = it.runCatching(::BrandKitTextItem).getOrElse { e ->
        if (e is CancellationException) throw e
        BrandKitContext.handleParseError(it, e)
        null
    }
}
