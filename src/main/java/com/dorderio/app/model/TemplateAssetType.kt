package com.dorderio.app.model

/**
 * The kinds of placeholder a template names, under their key in the template's "placeholders"
 * object; SECTION is the heading the placeholder form puts before each kind.
 */
enum class TemplateAssetType(private val key: String) {
    TEXT("text"), IMAGE("image"), LOGO("logo"), COLOR("color"), SECTION("section");

    fun apiKey(): String = key

    companion object {
        /** The kinds a template's placeholders can have (not the SECTION heading). */
        fun all(): List<TemplateAssetType> = values().filter { it != SECTION }

        fun forName(name: String): TemplateAssetType? = all().firstOrNull { it.key == name }
    }
}
