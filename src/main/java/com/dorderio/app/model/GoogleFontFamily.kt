/*
 * Models a font family read by Gson, or one variant split off from a parent family. withVariant
 * builds a one-variant child that points back to its parent, and the parent's variant list then
 * drives how the child's styles map is filled. toApiQuery turns a style into a name, weight and
 * italic query string. clone round-trips through JSON, retries loosely on a duplicate-key error,
 * and otherwise copies field by field.
 */
package com.dorderio.app.model

import com.dorderio.app.ExceptionLogger
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.styleToWeight
import com.dorderio.app.utilities.toTitleCase
import com.dorderio.app.utilities.variantToStyle
import com.dorderio.core.base.gson
import com.dorderio.core.base.plainGson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.toJson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.concurrent.CancellationException

class GoogleFontFamily(
    familyName: String,
    @SerializedName("category")
    val category: String,
    @SerializedName("variants")
    val variants: List<String>,
    @SerializedName("subsets")
    val subsets: List<String>,
    @SerializedName("files")
    val files: Map<String, String>,
    @SerializedName("variant_name")
    private val variantName: String?,
    @SerializedName("variant_parent")
    private val variantParent: GoogleFontFamily?
) : FontFamily(familyName) {

    companion object {
        /**
         * Returns the first entry in Fonts.GOOGLE whose name matches exactly and that lists the
         * variant, or null if none does.
         */
        fun find(family: String, variant: String): GoogleFontFamily? =
            Fonts.GOOGLE.find { it.familyName == family && variant in it.variants }

        const val CONDENSED_SUFFIX = " Condensed"
    }

    val fileUrls: Map<String, String> get() = files

    val variantNames: List<String> get() = variants

    /** The languages (subsets) the family writes. */
    val languages: List<String> get() = subsets

    /**
     * Gson skips transient fields, so these flags are lost on a JSON clone; null means the state
     * has not been set yet.
     */
    @Transient
    var isCompleteInUserAssets: Boolean? = null

    @Transient
    var isCompleteInCompanyAssets: Boolean? = null

    /**
     * Returns the company or user flag depending on the context, which may still be null.
     */
    fun isComplete(context: BrandKitContext) =
        if (context.isCompany)
            isCompleteInCompanyAssets
        else
            isCompleteInUserAssets

    fun setComplete(context: BrandKitContext, complete: Boolean) {
        if (context.isCompany)
            isCompleteInCompanyAssets = complete
        else
            isCompleteInUserAssets = complete
    }

    @SerializedName("family_styles")
    override var styles: MutableMap<String, String> = LinkedHashMap()
        get() {
            // Gson may leave the field null when it is absent from the JSON
            if (field == null)
                field = LinkedHashMap()

            // Filled only while empty, from the parent's variants but only those in this object's
            // own files. For example, with parent variants [regular, 700] and child files {700},
            // one entry is added, keyed by the style of 700.
            if (field.isEmpty()) {
                (variantParent ?: this).variants.forEach {
                    if (files.containsKey(it))
                        field[it.variantToStyle()] = files.getValue(it)
                }
            }

            return field
        }

    /**
     * Returns null when no file exists for the variant. The name is the title-cased style,
     * preceded by the family name and a space when addFamilyName is true.
     */
    fun withVariant(variant: String, addFamilyName: Boolean = false) =
        if (files.containsKey(variant))
            GoogleFontFamily(
                familyName,
                category,
                listOf(variant),
                subsets,
                mapOf(variant to files.getValue(variant)),
                "${if (addFamilyName) "$familyName " else ""}${variant.variantToStyle().toTitleCase()}",
                this
            )
        else
            null

    fun toApiQuery(fontStyle: String): String {
        // For example, "Sans Condensed" gives baseName "Sans" and adds width=75 to the query.
        val condensedWidth = familyName.endsWith(CONDENSED_SUFFIX, ignoreCase = true)
        val baseName = if (condensedWidth) familyName.substring(0, familyName.length - CONDENSED_SUFFIX.length) else familyName
        var query = "name=$baseName&weight=${fontStyle.styleToWeight()}&italic=${if (fontStyle.contains("Italic")) 1 else 0}"

        if (condensedWidth)
            query += "&width=75"

        // variantName is null for a whole family rather than a withVariant child, so the request
        // is marked best effort.
        if (variantName == null)
            query += "&besteffort=true"

        return query
    }

    override fun clone(): GoogleFontFamily {
        val json = toJson()
        val type: Type = object : TypeToken<GoogleFontFamily>() {}.type
        val copy: GoogleFontFamily? = try {
            gson.fromJson<GoogleFontFamily>(json, type)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            if (t is JsonSyntaxException && t.message?.contains("duplicate key") == true) {
                ExceptionLogger.log("Duplicate JSON key, falling back to remove duplicates and retry", t)
                // Parse loosely first so duplicate keys collapse, then deserialize again
                try {
                    // Parses into an untyped tree, where duplicate keys collapse, then serializes
                    // again and reads that with plainGson.
                    gson.fromJson(json, object : TypeToken<Any>() {})?.toJson()?.let {
                        plainGson.fromJson<GoogleFontFamily>(it, type)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (t1: Throwable) {
                    ErrorReporter.report(Exception("$type cannot be deserialized from $json", t1))
                    null
                }
            } else {
                ErrorReporter.report(Exception("$type cannot be deserialized from $json", t))
                null
            }
        }

        // The fallback copies the collections and clones the parent recursively; the transient
        // flags are not carried over.
        return copy
            ?: GoogleFontFamily(
                familyName,
                category,
                variants.toList(),
                subsets.toList(),
                files.toMap(),
                variantName,
                variantParent?.clone()
            )
    }

    override val name: String get() = variantName ?: familyName

    /**
     * Uses the first variant's style, or styleName(400, false) when the list is empty.
     */
    val style: String get() = variants.firstOrNull()?.variantToStyle() ?: styleName(400, false)
}
