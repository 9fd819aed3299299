/*
 * Maps an index to the wrapped JSONArray's entry there, read through stringAtOrNull.
 */
package com.dorderio.app.network

import com.dorderio.core.util.stringAtOrNull
import org.json.JSONArray

private class TriggeredBlacklistKeywordLambda(val it: JSONArray) : Function1<Int, String?> {
    override fun invoke(p1: Int) = it.stringAtOrNull(p1)
}
