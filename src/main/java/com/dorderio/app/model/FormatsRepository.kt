package com.dorderio.app.model

import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.network.ApiService
import com.dorderio.app.network.RepositoryResult
import com.dorderio.app.network.UserRepository
import com.dorderio.app.utilities.activeCompanyIdInt
import com.dorderio.app.utilities.categoryOrder
import com.dorderio.app.utilities.customFormats
import com.dorderio.app.utilities.customFormatsCategory
import com.dorderio.app.utilities.formatIds
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import di.AppDispatchers
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import org.json.JSONArray

/** The design formats and their categories, fetched through the API and cached for the user. */
@Singleton
class FormatsRepository @Inject constructor(
    @ApplicationContext val context: Context,
    @Named("Language") private val language: String,
    @Named("Dispatchers") private val dispatchers: AppDispatchers,
    val userRepository: UserRepository,
    private val versionedEndpointsRepository: VersionedEndpointsRepository,
    val sizeRepository: SizeRepository,
    private val gson: Gson,
    private val api: ApiService,
    @Named("GeneralSharedPreferences") private val preferences: SharedPreferences
) {
    /** The format categories, and formats standing alone, as last loaded; empty until then. */
    var formats: List<FormatCategory> = emptyList()

    /** Marks (or clears) a change to the company's formats on the server; the cached ones are outdated until reloaded. */
    fun markCompanyChanged(companyId: Long, changed: Boolean) =
        preferences.edit().putBoolean("formats_changed_$companyId", changed).apply()

    /** Loads the formats for the company (its id), dropping the cached ones first when asked. */
    suspend fun loadFormats(companyId: String, clearCache: Boolean): RepositoryResult<JSONArray?> {
        if (clearCache) formats = emptyList()
        formatsKey = companyId + Cache.formatsKeySuffix()
        val result = api.execute<JSONArray>("config/formats.json?language=$language", doNotAppendCredentials = true)
        result.data?.let { data ->
            formats = gson.fromJson(data.toString(), Array<FormatCategory>::class.java).toList()
            refresh()
            loaded = true
            companyId.toLongOrNull()?.let { markCompanyChanged(it, false) }
        }
        return result
    }

    /** The key of the company whose formats were loaded last ("<company id><suffix>"). */
    private var formatsKey: String? = null

    /** The formats loaded for [key]; none when another company's are loaded. */
    fun cachedFormats(key: String): List<FormatCategory> = if (key == formatsKey) formats else emptyList()

    /** The active company's formats as loaded; none when another company's are loaded. */
    fun cachedFormats() = cachedFormats(activeCompanyIdInt.toString() + Cache.formatsKeySuffix())

    /** Loads the company's formats again; true when they came. */
    suspend fun refreshFormats(companyId: String, category: FormatCategory?): Boolean = loadFormats(companyId, true).data != null

    /** True once a load has succeeded, even if it brought no formats. */
    private var loaded = false

    fun isLoaded() = loaded

    /** The active company's formats were changed on the server since they were loaded. */
    fun isOutdated() = preferences.getBoolean("formats_changed_$activeCompanyIdInt", false)

    /** Loads the active company's formats. */
    suspend fun fetchFormats(clearCache: Boolean = false) = loadFormats(activeCompanyIdInt.toString(), clearCache)

    /** Loads the own company's formats (company 1, as the user's own company is sent). */
    suspend fun ownCompanyFormats() = loadFormats("1", false)

    /** The active company's categories, as loaded for it. */
    fun companyCategories() = cachedFormats()

    /** The formats listed at [endpoint] of [env], fetched without the session's credentials for a [guest]; null when none came. */
    suspend fun fetchFormats(endpoint: String, env: String, guest: Boolean): List<LayoutFormat>? =
        api.execute<JSONArray>(endpoint, null, env, guest).data?.let { gson.fromJson<List<LayoutFormat>>(it.toString(), LayoutFormatListTypeToken().type) }

    /** Fetches the ids of the templates the user owns ("affiliation/expense") into [Cache.ownedTemplateIds]. */
    suspend fun fetchExpenses() = api.execute<JSONArray>("affiliation/expense").let { fetchExpensesResult(RepositoryResult(it.data, it.status)) }

    fun categories(): List<FormatCategory> = formats

    /** Replaces the categories, as reordered or extended on this device. */
    fun updateCategories(categories: List<FormatCategory>) {
        formats = categories
    }

    /**
     * Joins the user's own formats (their category, while it has any) to the categories and puts them in the
     * order the user set: the categories' (categoryOrder) and each category's formats' (formatIds). A category
     * set removed drops out.
     */
    fun refresh() {
        val categories = formats.filter { it.id != "CUSTOM_FORMATS" && !it.isRemoved() }.toMutableList()
        customFormats().takeIf { it.isNotEmpty() }?.let { categories.add(0, customFormatsCategory(it)) }
        fun <T> List<T>.ordered(order: List<Any?>, key: (T) -> Any?) =
            sortedBy { order.indexOf(key(it)).takeIf { i -> i >= 0 } ?: order.size }
        formats = categories.ordered(categoryOrder()) { it.key }.onEach { category ->
            if (category !is LayoutFormat)
                category.formats = category.formats.ordered(formatIds(category.key)) { it.id }
        }
    }

    /** Every format: those standing alone and those of each category. */
    @JvmName("allFormats")
    fun getFormats(): List<LayoutFormat> = formats.flatMap { (it as? LayoutFormat)?.let(::listOf) ?: it.formats }
}
