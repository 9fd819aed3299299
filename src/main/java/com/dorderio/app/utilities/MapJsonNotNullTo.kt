package com.dorderio.app.utilities

import org.json.JSONArray
import org.json.JSONObject

/** Adds to [destination] what [mapper] gives for each object of the array, leaving out the nulls; a null array adds nothing. */
fun <R : Any, C : MutableCollection<in R>> JSONArray?.mapJsonNotNullTo(destination: C, mapper: (JSONObject) -> R?): C {
    if (this != null)
        for (i in 0 until length())
            optJSONObject(i)?.let(mapper)?.let(destination::add)
    return destination
}
