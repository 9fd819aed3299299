package com.dorderio.app.model

import com.dorderio.core.view.SearchMatcher
import com.google.gson.annotations.SerializedName

/**
 * A group of layout formats (sizes) as the formats endpoint serves it. A LayoutFormat is itself a
 * category entry, so a category list can hold formats and nested categories side by side.
 */
open class FormatCategory {
    /** A string key for categories ("CUSTOM_FORMATS"), a number for formats. */
    @SerializedName("id")
    var id: Any? = null
        get() = (field as? Double)?.takeIf { it % 1.0 == 0.0 }?.toLong() ?: field

    @SerializedName("key")
    var key: String = ""

    @SerializedName(value = "name", alternate = ["title"])
    var name: String = ""

    @SerializedName("subtitle")
    var subtitle: String? = null

    @SerializedName("thumbnail")
    var thumbnail: String? = null

    @SerializedName("hidden")
    var hidden: Boolean = false

    /** Raised by the server when the category's content changes (AutomatedCollectionsAdapter rebinds on it). */
    @SerializedName("version")
    var version: Int = 0

    /** Templates are still being added to it (a workspace's propagation). */
    @SerializedName("pending")
    var pending: Boolean = false

    val isPropagating: Boolean
        get() = pending

    /** Its templates as last listed; dropped when they changed. */
    @Transient
    var cachedData: Any? = null

    /** Checked in the account set-up's formats step. */
    @Transient
    var selected: Boolean = false

    @SerializedName("formats")
    var pages: List<LayoutFormat> = emptyList()

    var title: String
        get() = name
        set(value) {
            name = value
        }

    var formats: List<LayoutFormat>
        get() = pages
        set(value) {
            pages = value
        }

    /** Taken off the create screens (the user's own formats category once its last format is deleted). */
    @Transient
    private var removed: Boolean = false

    fun isRemoved() = removed

    fun setRemoved(removed: Boolean) {
        this.removed = removed
    }

    /** Replaces the formats, in the order the user set. */
    fun updateFormats(formats: List<LayoutFormat>) {
        this.formats = formats
    }

    /** Every word of [query] begins a word of the name. */
    fun categoryMatches(query: String) = SearchMatcher.matches(title, query, true)

    /** Every word of [query] begins a word of the name or of the size. */
    fun formatMatches(query: String) =
        SearchMatcher.matches(title, query, true) || (this as? LayoutFormat)?.let { SearchMatcher.matches(it.formattedSize, query, true) } == true

    /** A category this app shows: one the server does not hide. */
    val isRelevantToApp: Boolean
        get() = !hidden
}
