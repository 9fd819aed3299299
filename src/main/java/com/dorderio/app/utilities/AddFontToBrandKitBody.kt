/*
 * Adds a font's variants to the brand kit on the server and then folds the server's reply into the
 * caches held by BrandKitContext. Unless alwaysAddNew is set, a cached font whose family matches
 * after familyNameRegex removal is cloned, its variants are merged and it is sent as a PATCH;
 * otherwise a new font is built and sent without an explicit method. An empty result either
 * retries on status 412 or shows a failure message on uiDispatcher and returns null. On success
 * the returned font updates brandKitFonts and brandKitFamilies, marks completeness on a matching
 * Fonts.GOOGLE family and shows the added message.
 */
package com.dorderio.app.utilities

import android.content.Context

import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.FontFamily
import com.dorderio.app.model.brandKitFamilies
import com.dorderio.app.model.brandKitFonts
import com.dorderio.app.network.MethodType
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.familyNameRegex
import com.dorderio.core.util.isOnline
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.uiDispatcher
import com.dorderio.pdf.R

import kotlinx.coroutines.withContext

import org.json.JSONObject

// Merges a variant into the cached font and records its URL on the family if missing
internal fun mergeVariant(variant: BrandKitFont.FontVariant, font: BrandKitFont?, family: FontFamily) {
    // The cached font is matched on either the raw or the normalized name, but the family map is
    // keyed only by the normalized name.
    val otherStyle = normalizeVariantName(variant.name)
    if (font != null) {
        val existing = font.variants.find { it.name == variant.name || it.name == otherStyle }
        if (existing != null) {
            // Replace URL only
            existing.updateUrl(variant.url)
        } else {
            // Add new
            font.variants.add(variant)
        }
    }

    // An existing entry is kept, so the first URL recorded for a style wins over later ones.
    if (!family.variantUrls.containsKey(otherStyle))
        family.variantUrls[otherStyle] = variant.url
}

internal suspend fun addFontToBrandKitBody(
    alwaysAddNew: Boolean,
    brandKitContext: BrandKitContext,
    ignoreVariant: Boolean,
    family: String,
    context: Context,
    variants: List<Pair<String, String>>,
    showSuccessMessage: Boolean
): BrandKitFont? {
    // When not forced new, brandKitFonts must be non-null or the !! throws.
    val existingFont = if (alwaysAddNew)
        null
    else
        brandKitContext.brandKitFonts!!.find { familyNameRegex.replace(it.family, "") == family }

    val response = if (existingFont != null) {
        val font = existingFont.clone()

        // The variant list is copied so variants added below go into a list separate from the one
        // the cached font holds.
        font.variants = ArrayList(font.variants)

        for ((style, url) in variants) {
            val otherStyle = normalizeVariantName(style)

            // Both sides are normalized, so a style in a different spelling that normalizes to the
            // same name updates the existing URL instead of adding a duplicate variant.
            font.variants.find {
                normalizeVariantName(it.name) == otherStyle
            }?.also {
                it.updateUrl(url)
            } ?: (if (ignoreVariant)
                BrandKitFont.FontVariant(url)
            else
                BrandKitFont.FontVariant(url, style)).also {
                font.variants.add(it)
            }
        }

        val json = font.toJson().toString()

        ErrorReporter.log("About to add font: $json")

        Dorderio.repository.request(
            BrandKitAssetType.FONT.apiPath(brandKitContext.isCompany) + "/${font.id}",
            json.toRequestBody(),
            AppEnvironment.baseUrl,
            method = MethodType.PATCH
        )
    } else {
        val font = if (ignoreVariant)
            BrandKitFont()
        else
            BrandKitFont(family)

        with(brandKitContext) {
            if (brandKitFonts != null)
                // The new font gets one more than the first cached font's order, e.g. first order
                // 4 gives 5 and an empty list gives 1; with no cached list, orderUnknown is set
                // instead.
                font.order = (brandKitFonts!!.firstOrNull()?.order ?: 0) + 1
            else
                font.orderUnknown = true

            for ((style, url) in variants) {
                font.variants.add(
                    if (ignoreVariant)
                        BrandKitFont.FontVariant(url)
                    else
                        BrandKitFont.FontVariant(url, style)
                )
            }

            val json = font.toJson().toString()

            ErrorReporter.log("About to add font: $json")

            Dorderio.repository.request(
                BrandKitAssetType.FONT.apiPath(isCompany),
                json.toRequestBody(),
                AppEnvironment.baseUrl
            )
        }
    }

    // A result that is null (a cast failure would throw) falls into the block, which always
    // returns, so code below sees a valid JSONObject.
    val responseJson = response.result as JSONObject? ?: run {
        // On a conflict, retry by adding it as a new font
        if (response.status == 412) {
            // The retry's result is returned directly, so no failure message is shown here for a
            // 412.
            return Fonts.addFontToBrandKit(
                context,
                brandKitContext,
                family,
                variants,
                ignoreVariant,
                true,
                showSuccessMessage
            )
        }

        val message =
            buildString {
                append(resourceString(R.string.could_not_access_your_brand_kit))
                append('\n')
                append(
                    resourceString(
                        if (isOnline(context))
                            R.string.please_try_again_soon
                        else
                            R.string.please_check_your_connection
                    )
                )
            }

        withContext(uiDispatcher) {
            context.fontAddFailedMessage(message)
        }

        return null
    }

    // The cached lists are updated from the server's copy, not from the font that was sent.
    val font = BrandKitFont(responseJson)
    val families = brandKitContext.fontFamiliesOf(listOf(font))
    val additionalValidFamilies = ArrayList<FontFamily>()

    for (f in families) {
        val existingFamily = brandKitContext.brandKitFamilies?.find {
            it.name == f.name
        }

        // For a family not yet cached, the font is put at the front of brandKitFonts and its
        // family is queued for the merged list below.
        if (existingFamily == null) {
            brandKitContext.brandKitFonts?.add(0, font)
            additionalValidFamilies += f
        } else if (font.variants.isNotEmpty()) {
            // This lookup compares family names exactly, without the regex used for the initial
            // lookup.
            val cachedFont =
                brandKitContext.brandKitFonts?.find { it.family == existingFamily.name }
            font.variants.forEach {
                mergeVariant(it, cachedFont, existingFamily)
            }
        }
    }

    (brandKitContext.brandKitFamilies
        ?.plus(additionalValidFamilies)
        ?.toMutableList())
        ?.apply {
            // The merged family list is sorted by name and stored only when brandKitFamilies was
            // already non-null.
            sortBy { it.name }
        }?.let {
            brandKitContext.brandKitFamilies = it
        }

    // A Google family counts as complete only when the returned variant names include every one of
    // its variantNames.
    Fonts.GOOGLE.find { it.name == family }?.let { fontFamily ->
        fontFamily.setComplete(brandKitContext, font.variants.map { it.name }.containsAll(fontFamily.variantNames))
    }

    withContext(uiDispatcher) {
        context.fontAddedMessage(showSuccessMessage, variants, font)
    }

    return font
}
