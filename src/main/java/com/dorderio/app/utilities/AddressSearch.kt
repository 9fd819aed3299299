package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.AddressSuggestion
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONArray
import org.json.JSONObject

/** The suggestions of this list that [parse] reads, added to [into]. */
fun JSONArray.parseSuggestions(into: ArrayList<AddressSuggestion>, parse: (JSONObject) -> AddressSuggestion?): ArrayList<AddressSuggestion> {
    for (i in 0 until length()) optJSONObject(i)?.let(parse)?.let(into::add)
    return into
}

/** Tells the user that what was asked for could not be loaded. */
fun Context?.showLoadFailure() = toast(R.string.something_went_wrong)
