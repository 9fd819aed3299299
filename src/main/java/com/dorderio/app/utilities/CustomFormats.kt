package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.Dorderio
import com.dorderio.app.model.FormatCategory
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Size
import com.dorderio.core.base.appContext
import com.dorderio.core.base.gson
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.google.gson.reflect.TypeToken
import java.util.Locale

/*
 * The user's own formats (sizes), kept in the user's preferences: the formats themselves, the
 * order of their ids within a category, and the order of the categories on the create screens.
 */

private const val KEY_CUSTOM_FORMATS = "custom_formats"
private const val KEY_CATEGORY_ORDER = "format_category_order"

private fun <T> readList(key: String, type: TypeToken<MutableList<T>>): MutableList<T> =
    getUserPreferences().getString(key, null)?.let { gson.fromJson<MutableList<T>>(it, type.type) } ?: mutableListOf()

private fun writeList(key: String, list: List<*>) = getUserPreferences().edit().putString(key, gson.toJson(list)).apply()

/** The formats the user made, newest first. */
fun customFormats(): MutableList<LayoutFormat> = readList(KEY_CUSTOM_FORMATS, object : TypeToken<MutableList<LayoutFormat>>() {})

fun saveCustomFormats(formats: List<LayoutFormat>) = writeList(KEY_CUSTOM_FORMATS, formats)

/** The ids of the category [categoryId]'s formats, in the order the user keeps them. */
fun formatIds(categoryId: String): MutableList<Any?> = readList("format_ids_$categoryId", object : TypeToken<MutableList<Any?>>() {})

fun saveFormatIds(ids: List<Any?>, categoryId: String) = writeList("format_ids_$categoryId", ids)

/** The category ids in the order the user set; empty while the user set none. */
fun categoryOrder(): MutableList<String> = readList(KEY_CATEGORY_ORDER, object : TypeToken<MutableList<String>>() {})

fun saveCategoryOrder(order: List<String>) = writeList(KEY_CATEGORY_ORDER, order)

/** The category that holds the user's own formats. */
fun customFormatsCategory(formats: List<LayoutFormat>): FormatCategory = FormatCategory().apply {
    id = "CUSTOM_FORMATS"
    key = "CUSTOM_FORMATS"
    name = appContext.getString(R.string.my_formats)
    this.formats = formats
}

/** The loaded formats of [size] in [unit]. */
fun findFormats(size: Size, unit: String): List<LayoutFormat> =
    Dorderio.formatsRepository.getFormats().filter { it.width == size.width && it.height == size.height && it.unit.equals(unit, ignoreCase = true) }

/** A unit's code as shown and stored with a format ("px", "mm", "in"). */
fun String.toUnitLabel(): String = lowercase(Locale.ROOT)

fun Context.showUnexpectedError() = toast(R.string.something_went_wrong)

/** The units of paper sizes used where the user lives, the first being the usual one. */
enum class MeasurementSystem(val units: Array<String>) {
    METRIC(arrayOf("cm", "mm")),
    IMPERIAL(arrayOf("in"))
}

/** Inches in the US, centimetres elsewhere (as the format list's custom size picks). */
fun measurementSystem(): MeasurementSystem = if (getUserCountry() == Locale.US.country) MeasurementSystem.IMPERIAL else MeasurementSystem.METRIC
