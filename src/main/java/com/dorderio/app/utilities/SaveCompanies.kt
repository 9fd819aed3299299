package com.dorderio.app.utilities

import com.dorderio.app.model.Cache
import com.dorderio.app.model.Company
import com.dorderio.core.base.getDefaultPreferences
import org.json.JSONArray

/**
 * Keeps [companies] (the JSON of the user's companies) in the default preferences, where
 * `Repository.createCompany` reads the list back, and as the companies held in memory.
 */
fun saveCompanies(companies: JSONArray) {
    getDefaultPreferences().edit().putString("prefsKeyCompaniesJsonString", companies.toString()).apply()
    Cache.companies = (0 until companies.length()).mapNotNull { companies.optJSONObject(it)?.let(::Company) }
}
