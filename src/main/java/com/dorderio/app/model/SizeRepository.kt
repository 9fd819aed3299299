package com.dorderio.app.model

import android.content.SharedPreferences
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.ApiService
import com.dorderio.core.base.gson
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import org.json.JSONArray

/** The print and screen sizes the app offers, kept in the general preferences and fetched through the API. */
@Singleton
class SizeRepository @Inject constructor(
    @Named("GeneralSharedPreferences") private val preferences: SharedPreferences,
    private val api: ApiService
) {
    /** The standard sizes by category, as last loaded; empty until then. */
    var categories: List<SizeCategory> = emptyList()

    fun hasSizes() = categories.isNotEmpty()

    /** The standard sizes' dimensions, by their unit. */
    val sizesByUnit: Map<String, List<Size>>
        get() = categories.flatMap { it.sizes }.groupBy({ it.unit }, { it.dimensions })

    /** The units a custom size can be given in, in the order the size dialogs list them. */
    val units: List<SizeUnit> = listOf(
        SizeUnit("px", 20.0, 10000.0, 20.0, 10000.0),
        SizeUnit("mm", 10.0, 3000.0, 10.0, 3000.0),
        SizeUnit("cm", 1.0, 300.0, 1.0, 300.0),
        SizeUnit("in", 0.5, 120.0, 0.5, 120.0)
    )

    /** Loads the standard sizes (config/sizes.json). */
    suspend fun fetchSizes(): ApiResponse<JSONArray?> {
        val result = api.execute<JSONArray>("config/sizes.json", doNotAppendCredentials = true)
        result.data?.let { data -> categories = gson.fromJson(data.toString(), Array<SizeCategory>::class.java).toList() }
        return result
    }
}
