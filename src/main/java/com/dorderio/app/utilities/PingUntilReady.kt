package com.dorderio.app.utilities

import com.dorderio.app.Dorderio
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.app.model.Size
import com.dorderio.core.util.launchTask
import com.dorderio.core.util.lifecycleScope
import java.net.HttpURLConnection
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Pings this link until it is generated; [keepPinging] is asked before every ping, [completion] gets the outcome unless it stopped. */
fun <T> String.pingUntilReady(caller: T, keepPinging: suspend T.(String) -> Boolean, completion: suspend T.(Boolean) -> Unit) =
    pingForLinkThatIsGeneratingWithCompletion(this, caller, keepPinging = keepPinging, completion = completion)

/** Pings this link up to [tries] times, a second apart, until it answers 200, then hands the connection and last code to [completion]. */
fun <T> String.pingHolderUrl(caller: T, tries: Int = 1, completion: suspend T.(HttpURLConnection?, Int?) -> Boolean) {
    val url = this
    caller.lifecycleScope.launchTask {
        var (connection, code) = pingForExistingLink(url, keepConnectionOpen = true)
        var attempt = 1
        while (code != HttpURLConnection.HTTP_OK && attempt++ < tries) {
            delay(1000)
            val stale = connection
            Dorderio.appScope().launch { stale?.disconnect() }
            pingForExistingLink(url, keepConnectionOpen = true).let { connection = it.first; code = it.second }
        }
        try {
            completion(caller, connection, code)
        } finally {
            val opened = connection
            Dorderio.appScope().launch { opened?.disconnect() }
        }
    }
}

/** [size] scaled, keeping its shape, to the width of one of this recycler's columns less [padding] on each side. */
fun Recycler<*>.aspectFit(size: Size, padding: Int = 0): Size {
    val width = recyclerView.width / spanCount.coerceAtLeast(1) - 2f * padding
    if (width <= 0f || size.width <= 0f) return size
    return Size(width, width * size.height / size.width)
}
