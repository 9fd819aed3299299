package com.dorderio.app.utilities

import android.app.Activity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Category
import com.dorderio.core.base.gson
import com.dorderio.core.util.readStream
import com.google.gson.reflect.TypeToken

/**
 * Loads the business categories into the cache once; they ship with the app as
 * assets/business_categories.json (no endpoint of the backend serves them).
 */
fun Activity.fetchBusinessCategories() {
    if (Cache.businessCategories.isNotEmpty())
        return
    val json = assets.open("business_categories.json").readStream()
    Cache.setBusinessCategories(gson.fromJson(json, object : TypeToken<List<Category>>() {}.type))
}
