package com.pspdfkit.internal.views.inspector.contentediting

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.annotation.ColorInt
import com.pspdfkit.contentediting.ContentEditingFillColorConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.internal.ui.fonts.SystemFontManager
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.views.contentediting.ContentEditingFormatter
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.ColorPickerInspectorView
import com.pspdfkit.ui.inspector.views.ContentEditingFontNamesPickerView
import com.pspdfkit.ui.inspector.views.ContentEditingFontSizesPickerView
import com.pspdfkit.ui.inspector.views.ContentEditingLineSpacingPickerView
import com.pspdfkit.ui.inspector.views.CustomColorPickerInspectorDetailView
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView
import com.pspdfkit.ui.special_mode.controller.ContentEditingController

/**
 * Helper for creating pickers for the content editing inspector.
 */
internal class ContentEditingInspectorFactory(val controller: ContentEditingController) {
    /** The context of the controller's fragment. */
    private val context: Context = controller.getFragment().requireContext()

    /** The color configuration to supply available and default values. */
    private val configuration: ContentEditingFillColorConfiguration =
        controller.fragment.contentEditingConfiguration

    /** The system font manager to query available fonts. */
    private val fontManager: SystemFontManager = Modules.getSystemFontManager()

    /**
     * Creates the font name picker from the given face list, skipping blacklisted families.
     */
    private fun contentEditingFontPickerView(
        systemFaceList: List<FaceListEntry>,
        fontPickerListener: FontPickerInspectorView.FontPickerListener,
        styleInfo: StyleInfo?
    ): View {
        // This is kept mutable so an unresolved font name can be put at index 0.
        val systemFonts: MutableList<Font> = ArrayList()

        val fontsList = systemFaceList.filter { !SystemFontManager.isBlacklistedFont(it.family) }

        val fonts: List<Font> = fontsList.map { fontEntry ->
            val fontFromVariants = fontEntry.variants.firstNotNullOfOrNull { variant ->
                val systemFont = fontManager.getFontByFileName(variant.fontFilePath)
                systemFont
                    ?.takeIf { it.defaultTypeface != null }
                    ?.let { f ->
                        val typeface = f.defaultTypeface ?: Typeface.DEFAULT
                        Font(
                            fontEntry.family,
                            typeface
                        )
                    }
            }
            // Each entry yields exactly one font. The order is: a system font found by a variant's
            // file path, then a built-in font of that family, then the family name with the
            // default typeface. So the list has one font per remaining family, in face-list order.
            fontFromVariants ?: InternalFont.getByName(fontEntry.family)
            ?: Font(fontEntry.family, Typeface.DEFAULT)
        }
        systemFonts.addAll(fonts)

        // If the font name is not found in the system fonts list, we have to add it at the
        // front of the list. We don't have a proper typeface for this font and can only use
        // the font name to display it.
        val effectiveFont: Font
        // An unresolved font has no usable typeface. It is put first and preselected so the
        // current name still shows, rendered only by its name.
        if (styleInfo != null && !styleInfo.isFontResolved) {
            val displayName = styleInfo.getFontNameForDisplay(this.context)
            systemFonts.add(0, Font(displayName))
            effectiveFont = systemFonts.first()
        } else {
            // If there is no style info to get from the controller, we use the last entry as the fallback default.
            effectiveFont = if (styleInfo != null) {
                // This matches by display name and falls back to the last entry when no font has
                // that name. Like the branch below, last() throws if the face list is empty or
                // every family was filtered out, so at least one entry must remain.
                systemFonts.find{ it.name == styleInfo.getFontNameForDisplay(context)} ?: systemFonts.last()
            } else {
                systemFonts.last()
            }
        }

        return ContentEditingFontNamesPickerView(this.context, systemFonts, effectiveFont, fontPickerListener)
    }

    /**
     * When creating color picker for text editing, we should not display the preset for
     * none color for the Foreground picker. Use the custom color picker if enabled through the configuration.
     */
    private fun createColorPickerDetailView(
        customColorPickerEnabled: Boolean,
        availableColors: List<Int>,
        @ColorInt defaultColor: Int
    ): ColorPickerInspectorView.ColorPickerDetailView {
        if (customColorPickerEnabled) {
            return CustomColorPickerInspectorDetailView(
                this.context,
                availableColors,
                defaultColor
            )
        } else {
            return ColorPickerInspectorDetailView(
                this.context, availableColors,
                defaultColor,
                false
            )
        }
    }

    /**
     * Get the content editing color picker view.
     * @param currentFormatter ContentEditingFormatter to interact with text formatting actions
     * @param styleInfo On current text editing session, used to preselect the current font color.
     */
    fun getContentEditingColorPicker(currentFormatter: ContentEditingFormatter, styleInfo: StyleInfo?): View {
        val customColorPickerEnabled = configuration.customColorPickerEnabled()
        val availableFillColors = configuration.availableFillColors
        // The color of the current text takes precedence over the configured default fill color.
        val defaultColor = styleInfo?.colorInt ?: configuration.defaultFillColor
        val colorPicker = createColorPickerDetailView(customColorPickerEnabled, availableFillColors, defaultColor)
        // Each pick is applied to the formatter at once. There is no separate confirm step here.
        colorPicker.setOnColorPickedListener { _: PropertyInspectorView, color: Int -> currentFormatter.setFontColor(color) }
        return colorPicker.getView()
    }

    /**
     * Get the content editing font picker view
     */
    fun getContentEditingFontPickerView(
        faceListEntries: List<FaceListEntry>,
        currentFormatter: ContentEditingFormatter,
        styleInfo: StyleInfo?
    ): View {
        val fontPickerListener = FontPickerInspectorView.FontPickerListener { font: Font ->
            currentFormatter.setFaceName(
                font.name
            )
        }

        return contentEditingFontPickerView(faceListEntries, fontPickerListener, styleInfo)
    }

    /**
     * Get the content editing font size picker view
     * @param currentFormatter ContentEditingFormatter to interact with text formatting actions
     * @param styleInfo On current text editing session get number indicating desired font size.
     */
    fun getContentEditingFontSizePickerView(currentFormatter: ContentEditingFormatter, styleInfo: StyleInfo?): View {
        val availableFontSizes = currentFormatter.availableFontSizes
        val displayString = styleInfo?.formattedPointSize
        val selectedSize =
            if (styleInfo == null || displayString == null) {
                null
            } else {
                // Matching compares the size's string form with the formatted point size. For
                // example, "12" selects 12, but "12.5" matches no size and becomes the custom
                // label instead.
                availableFontSizes.find { it.toString() == displayString }
            }
        // A label is set only when a current size exists but is not among the offered sizes. With
        // no style info, neither a selection nor a label is passed.
        val customSizeLabel = if (selectedSize == null && styleInfo != null) styleInfo.formattedPointSize else null
        return ContentEditingFontSizesPickerView(
            this.context, availableFontSizes, selectedSize, customSizeLabel
        ) { number: Int -> currentFormatter.setFontSize(number) }
    }

    /**
     * Get the content editing line spacing picker view
     * @param currentFormatter ContentEditingFormatter to interact with text formatting actions
     * @param spacing On current text editing session, get number decimal indicating line spacing.
     */
    fun getContentEditingLineSpacingPickerView(currentFormatter: ContentEditingFormatter, spacing: Float?): View {
        val lineSpacings: MutableList<Float> =
            mutableListOf(1f, 1.15f, 1.5f, 2f)
        val selectedSize =
            spacing?.let{ size -> lineSpacings.firstOrNull { space -> MathUtils.equal(space, size) } }
        val customSpacingLabel =
            if ((spacing != null) && (selectedSize == null)) spacing else null
        return ContentEditingLineSpacingPickerView(
            context,
            lineSpacings,
            selectedSize,
            customSpacingLabel
        ) { value: Float -> currentFormatter.setLineSpacing(value) }
    }
}
