package com.dorderio.app.model

/** The groups a template's placeholders are shown in; a group the app doesn't know is CUSTOM. */
enum class TemplatePlaceholdersGroupType(private val key: String) {
    MEDIA("media"), LOGO("logo"), MLS("mls"), CUSTOM("custom");

    fun key(): String = key

    companion object {
        fun fromKey(key: String): TemplatePlaceholdersGroupType = values().firstOrNull { it.key == key } ?: CUSTOM
    }
}
