package com.dorderio.app.model

/**
 * What a template says of one placeholder ("placeholders" entry, with the campaign's settings for
 * its id): its kind, label, place in its group and the profile field that fills it.
 */
data class PlaceholderDetails(
    val id: String,
    val type: TemplateAssetType,
    val label: String?,
    val order: Int,
    val maxLength: Int? = null,
    val keepIfEmpty: Boolean = false,
    val tooltip: String? = null,
    val group: String? = null,
    val mls: String? = null,
    val userProfileKey: String? = null,
    val brandKitFolders: List<Long>? = null,
    val isBrandAsset: Boolean = false
)
