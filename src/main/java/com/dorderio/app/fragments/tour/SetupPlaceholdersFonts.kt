/*
 * Binds four font placeholder slots (primary to quaternary) to their buttons, lets the user pick a
 * font for a slot, and writes the result back into that slot. Picking either opens
 * FontPickerActivity directly or shows a font-sources dialog, and the choice returns as an Event
 * handled in onEventMainThread. A chosen font already in the brand kit is reused; otherwise it is
 * added through Fonts.addFontVariantToBrandKit and set when the callback returns. activeKey
 * decides which slot a result lands in, and viewCache keeps looked-up progress views until
 * clearViewCache empties it.
 */
package com.dorderio.app.fragments.tour

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.main.FontPickerActivity
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.BrandKitFontSelection
import com.dorderio.app.model.Event
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.GoogleFontFamily
import com.dorderio.app.model.brandKitFonts
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.opensFontPickerDirectly
import com.dorderio.app.utilities.skipsFontSourcesDialog
import com.dorderio.app.utilities.fontFamiliesOf
import com.dorderio.app.utilities.toFontFamilyAndVariant
import com.dorderio.app.utilities.toVariantName
import com.dorderio.core.util.applyVisibility
import com.dorderio.core.util.attachKey
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.textString
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.view.ProgressBar
import com.dorderio.pdf.R
import com.dorderio.core.util.withArgs

class SetupPlaceholdersFonts : PlaceholderAssetSetup<BrandKitFont>(
        when (microApp) {
            MicroApp.LOGO -> null
            else -> null
        },
        "font_primary" to R.id.bPrimary,
        "font_secondary" to R.id.bSecondary,
        "font_tertiary" to R.id.bTertiary,
        "font_quaternary" to R.id.bQuaternary
) {
    override val screen = DialogScreen.SETUP_PLACEHOLDERS_FONTS

    // Holds views by id for getViewById; only found views are stored.
    val viewCache = mutableMapOf<Int, View?>()

    override fun BrandKitFont.getImageType() = familyName

    override fun ViewGroup.launchPhotoPicker(key: String, item: BrandKitFont?) {
        val groupResult = this
        // If either utility check is true, the picker activity opens straight away; otherwise the
        // sources dialog is shown instead.
        if (opensFontPickerDirectly() || skipsFontSourcesDialog()) {
            // text is the label of the group's first child; if that child is not a TextView, the
            // method returns and nothing is launched. item is passed as its family name, or null
            // for an empty slot.
            val pairs = arrayOf<Pair<String, Any?>>(
                    "argShowAll" to true,
                    "argBrandKitContext" to brandKitContext.ordinal,
                    "item" to item?.familyName,
                    "text" to ((groupResult.getChildAt(0) as? TextView)?.textString ?: return)
            )

            // No intent is built or started while the fragment has no activity.
            activity?.let { it.newIntentForClass(FontPickerActivity::class.java, *pairs) }?.let { startActivity(it) }
        } else {
            groupResult.context.toolbarActivity()?.run {
                val dlg = DialogScreen.FONT_SOURCES.create()
                dlg.withArgs("argBrandKitContext" to brandKitContext.ordinal)

                dlg.attachKey(activeKey)
                showDialogScreen(dlg, false)
            }
        }
    }

    override fun ViewGroup.bindPlaceholderView(
            key: String,
            item: BrandKitFont?
    ) {
        val groupResult = this
        // Resolves the item through fontFamiliesOf with a one-element list. A null item or an
        // empty result leaves font null, which the steps below treat as an empty slot.
        val font = item?.let { brandKitContext.fontFamiliesOf(arrayListOf(it)).firstOrNull() }

        val text = groupResult.getChildAt(2) as? TextView
        // Child 1 shows only while the slot has no font. Child 2 is the label.
        groupResult.getChildAt(1).visibility = if (font != null) View.GONE else View.VISIBLE

        // The label is the family name plus the first variant key unless that key is "Regular".
        // For example, "Lato" with first key "Bold" shows "Lato Bold", and with "Regular" it shows
        // "Lato". A null font clears the text.
        text?.text = font?.let { v ->
            if (v.variantUrls.keys.first() != "Regular") "${v.name} ${v.variantUrls.keys.first()}" else v.name
        }

        if (font != null) {
            // The typeface loads asynchronously and is applied in the callback. With no activity,
            // the method returns before loading.
            Fonts.loadTypeface(activity ?: return, font) { typeface ->
                text?.typeface = typeface
            }
        } else {
            // Resets to the default typeface so a previous slot's font does not remain on an empty
            // slot.
            text?.setTypeface(null, Typeface.NORMAL)
        }
    }

    // On a miss, the view is looked up under the fragment's root view. A failed lookup returns
    // null without caching, so later calls try again.
    fun getViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    // After clearing, the next getViewById call looks each view up again from the current view.
    override fun clearViewCache() = viewCache.clear()

    override fun onPause() {
        // Releases the font request thread for the activity before the base class pauses.
        Fonts.releaseRequestThread(requireActivity())

        super.onPause()
    }

    fun onEventMainThread(event: Event) {
        // Captured now so that the callbacks below apply to the key being edited when the event arrived
        val key = activeKey

        when (event.command) {
            "cmdFontSelected" -> {
                when (val it = event.data) {
                    is BrandKitFontSelection -> {
                        // The variant is turned into a name and matched against kit fonts by both
                        // family name and variant name, so the same family in another variant does
                        // not match.
                        val fontFamilyName = it.font.name
                        val variantName = it.variant.toVariantName(false)
                        val existingFontInKit = brandKitContext.brandKitFonts?.firstOrNull {
                            it.familyName == fontFamilyName &&
                                    it.variants.any { it.name == variantName }
                        }

                        if (existingFontInKit != null) {
                            setPlaceholderValue(existingFontInKit, key)
                        } else {
                            // The progress view stays visible until the add callback runs. It is
                            // hidden there whatever the result, and a null result leaves the slot
                            // unchanged.
                            progressView()?.let { applyVisibility(View.VISIBLE, it) }

                            // The !! throws if the selected variant has no URL in variantUrls.
                            Fonts.addFontVariantToBrandKit(
                                activity ?: return,
                                brandKitContext,
                                it.font.variantUrls[it.variant]!!,
                                fontFamilyName,
                                variantName
                            ) {
                                progressView()?.let { applyVisibility(View.GONE, it) }

                                if (it != null)
                                    setPlaceholderValue(it, key)
                            }
                        }
                    }
                    is GoogleFontFamily -> {
                        val fontFamilyName = it.name
                        // Uses the family's first variant name and first file URL, and shows no
                        // progress view. first() throws on an empty collection.
                        val variantName = it.variantNames.first()
                        val existingFontInKit = brandKitContext.brandKitFonts?.firstOrNull {
                            it.familyName == fontFamilyName &&
                                    it.variants.any { it.name == variantName }
                        }
                        if (existingFontInKit != null) {
                            setPlaceholderValue(existingFontInKit, key)
                        } else {
                            Fonts.addFontVariantToBrandKit(
                                activity ?: return,
                                brandKitContext,
                                it.fileUrls.values.first(),
                                fontFamilyName,
                                variantName
                            ) {
                                if (it != null)
                                    setPlaceholderValue(it, key)
                            }
                        }
                    }
                }
            }
            "cmdFileUploadProgress" -> {
                (getViewById(com.dorderio.app.R.id.flProgress) as FrameLayout?)?.visibility = View.VISIBLE
                (getViewById(com.dorderio.app.R.id.progressBarUpload) as ProgressBar?)?.progress =
                        (event.data as? ConversionStatus)?.progress ?: 0
                (getViewById(com.dorderio.app.R.id.progressBarUpload) as ProgressBar?)?.isIndeterminate =
                        (event.data as? ConversionStatus)?.indeterminate == true
            }
            "cmdFileUploaded" -> {
                (getViewById(com.dorderio.app.R.id.flProgress) as FrameLayout?)?.visibility = View.GONE
                // Swaps the upload overlay for the general progress view while the uploaded font
                // is added to the kit.
                progressView()?.let { applyVisibility(View.VISIBLE, it) }
                // filePath and event.string must both be non-null, or !! throws.
                val v = event.filePath!!
                // The family and variant names are derived from the uploaded file's path.
                val pair = v.toFontFamilyAndVariant()

                Fonts.addFontVariantToBrandKit(
                    activity ?: return,
                    brandKitContext,
                    event.string!!,
                    pair.first,
                    pair.second,
                    true
                ) {
                    progressView()?.let { applyVisibility(View.GONE, it) }

                    // event.data must be a Bundle here, or the cast throws inside the callback.
                    if (it != null)
                        // The target key comes from the "text" entry of the event's Bundle,
                        // falling back to activeKey as read when the callback runs, not when the
                        // event arrived.
                        setPlaceholderValue(it, (event.data as Bundle).getString("text", activeKey))
                }
            }
            "cmdFileUploadFail" -> {
                (getViewById(com.dorderio.app.R.id.flProgress) as FrameLayout?)?.visibility = View.GONE
            }
        }
    }

}
