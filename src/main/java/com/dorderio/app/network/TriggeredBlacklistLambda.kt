/*
 * Maps an index to the nested JSONArray there, and optJSONArray gives null otherwise.
 */
package com.dorderio.app.network

import org.json.JSONArray

private class TriggeredBlacklistLambda(val jaBlacklistKeywordBlocks: JSONArray) : Function1<Int, JSONArray?> {
    override fun invoke(p1: Int) = jaBlacklistKeywordBlocks.optJSONArray(p1)
}
