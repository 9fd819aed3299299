package com.dorderio.app.model

import android.content.SharedPreferences
import com.dorderio.app.network.ApiService
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/** The print and screen sizes the app offers, kept in the general preferences and fetched through the API. */
@Singleton
class SizeRepository @Inject constructor(
    @Named("GeneralSharedPreferences") private val preferences: SharedPreferences,
    private val api: ApiService
) {
    /** The standard sizes by category, as last loaded; empty until then. */
    var categories: List<SizeCategory> = emptyList()
}
