/*
 * Adapts the font picker list for content editing. Internal fonts always count as enabled and
 * appear as a drawable tinted to the text colour. Other fonts appear as text, set in italic when
 * disabled. Unselected rows are removed only when their font is disabled.
 */
package com.pspdfkit.internal.ui.inspector

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

class ContentEditingFontInspectorAdapter(
    context: Context,
    parent: RecyclerView,
    availableFonts: List<Font>,
    defaultFont: Font,
    listener: FontPickerInspectorView.FontPickerListener
) : FontInspectorAdapter(
    context,
    parent,
    availableFonts,
    defaultFont,
    listener
) {

    override fun isItemEnabled(font: Font): Boolean {
        // Internal fonts are always enabled.
        if (font is InternalFont) {
            return true
        }
        return super.isItemEnabled(font)
    }

    override fun enableViewHolderItem(viewHolder: FontInspectorAdapter.FontInspectorViewHolder, enable: Boolean, font: Font) {
        super.enableViewHolderItem(viewHolder, enable, font)

        // Internal fonts are shown as a tinted drawable instead of text.
        if (font is InternalFont) {
            viewHolder.fontText.visibility = View.GONE
            // When getDrawable returns null, the text is still hidden and the image is left as it
            // was.
            val drawable = ContextCompat.getDrawable(context, font.fontDrawable)
            if (drawable != null) {
                viewHolder.fontImage.visibility = View.VISIBLE
                viewHolder.fontImage.setImageDrawable(ViewUtils.tintDrawable(drawable, viewHolder.fontText.currentTextColor))
            }
        } else {
            viewHolder.fontText.visibility = View.VISIBLE
            viewHolder.fontImage.visibility = View.GONE

            if (!enable) {
                viewHolder.fontText.setTypeface(null, Typeface.ITALIC)
            }
        }
        // Copies whatever alpha the text has after the base class styled it, so the checkmark
        // matches the row's text.
        viewHolder.fontCheckmark.alpha = viewHolder.fontText.alpha
    }

    override fun getUnsupportedFontText(view: View, font: Font): String {
        return font.name
    }

    override fun shouldRemoveUnselectedItem(index: Int): Boolean {
        // An index without a font gives false, so the row is kept.
        val font = getFontAtPosition(index)
        return if (font != null) {
            !isItemEnabled(font)
        } else {
            false
        }
    }
}
