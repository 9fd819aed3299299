package com.pspdfkit.internal.ui.inspector

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.FontPickerInspectorView

/**
 * An adapter listing the available [Font]s. It supports sub-classing to allow an altered look
 * and feel of its elements.
 */
open class FontInspectorAdapter(
    val context: Context,
    private val parent: RecyclerView,
    initialFonts: List<Font>,
    defaultFont: Font,
    private val listener: FontPickerInspectorView.FontPickerListener
) : RecyclerView.Adapter<FontInspectorAdapter.FontInspectorViewHolder>() {
    /**
     * A copy, so removing items never changes the caller's list.
     */
    private val availableFonts: MutableList<Font> = initialFonts.toMutableList()
    private var selectedFont: Font = defaultFont

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Removes an item from the fonts list.
     *
     * @param index The index of the item to remove.
     */
    private fun removeItem(index: Int) {
        // An out-of-range index is ignored; removeAt then throws before anything is notified.
        try {
            availableFonts.removeAt(index)
            notifyItemRemoved(index)
        } catch (e: Exception) {
            // Nothing to do.
        }
    }

    /**
     * Called to enable or disable a [FontInspectorViewHolder] depending on the font being supported.
     *
     * @param viewHolder the view holder object to enable or disable
     * @param enable whether or not to enable the view. If the view is disabled, the [Font.defaultTypeface]
     * is null.
     */
    @SuppressLint("SetTextI18n")
    protected open fun enableViewHolderItem(viewHolder: FontInspectorViewHolder, enable: Boolean, font: Font) {
        if (enable) {
            viewHolder.fontText.text = font.name
            viewHolder.fontText.alpha = 1f
            viewHolder.itemView.isEnabled = true
        } else {
            viewHolder.fontText.text = getUnsupportedFontText(viewHolder.fontText, font)
            viewHolder.fontText.alpha = .5f
            viewHolder.itemView.isEnabled = false
        }
    }

    /**
     * Called to find out if the font is supported.
     *
     * @param font The font to check for support.
     * @return `true` if the [Font] is supported, `false` otherwise. The font is supported when the
     * [Font.defaultTypeface] is not null.
     */
    protected open fun isItemEnabled(font: Font): Boolean {
        return font.defaultTypeface != null
    }

    /**
     * Checks if the previously selected item should be removed from the list once another font is selected.
     *
     * @param index The index of the item to check for removal.
     * @return `true` if the item should be removed, `false` otherwise.
     */
    protected open fun shouldRemoveUnselectedItem(index: Int): Boolean {
        // By default every font stays in the list.
        return false
    }

    /**
     * Returns the [Font] at the specified `position` in the adapter.
     *
     * @param position The position to retrieve the Font.
     * @return The Font at the specified position or null.
     */
    protected fun getFontAtPosition(position: Int): Font? {
        // Returns null for any position outside the list instead of throwing.
        return availableFonts.getOrNull(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontInspectorViewHolder {
        // Not attached here; RecyclerView attaches item views itself.
        val root = inflater.inflate(R.layout.pspdf__view_inspector_font_list_item, parent, false)
        return FontInspectorViewHolder(root)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: FontInspectorViewHolder, position: Int) {
        val font = availableFonts[position]

        // Set the font on the holder.
        viewHolder.fontText.typeface = font.defaultTypeface

        // Enable/Disable the viewHolder depending on the support of the font.
        val enable = isItemEnabled(font)
        enableViewHolderItem(viewHolder, enable, font)
        // Fonts are compared with equals, so any equal Font instance shows the checkmark.
        val showCheckmark = font == selectedFont
        viewHolder.fontCheckmark.visibility = if (showCheckmark) View.VISIBLE else View.INVISIBLE

        // Disabled rows get no click listener. A listener left over from an earlier binding of a
        // recycled holder cannot fire, because enableViewHolderItem has set the item view to
        // disabled.
        if (enable) {
            viewHolder.itemView.setOnClickListener {
                // The listener is told first, before the checkmarks and selectedFont change.
                listener.onFontSelected(font)

                // Hide the previous checkmark.
                val prevSelectedFontPosition = availableFonts.indexOf(selectedFont)
                val previousViewHolder =
                    parent.findViewHolderForAdapterPosition(prevSelectedFontPosition) as? FontInspectorViewHolder
                if (previousViewHolder != null) {
                    previousViewHolder.fontCheckmark.visibility = View.INVISIBLE
                    // Removal is only checked when the previous row has a bound holder; an
                    // off-screen previous row is never removed here.
                    if (shouldRemoveUnselectedItem(prevSelectedFontPosition)) {
                        removeItem(prevSelectedFontPosition)
                    }
                } else {
                    notifyItemChanged(prevSelectedFontPosition)
                }

                // Show the new checkmark.
                selectedFont = font
                viewHolder.fontCheckmark.visibility = View.VISIBLE
            }
        }

        // Tag each row with its font so the font can be read back from the view.
        viewHolder.itemView.tag = font
    }

    override fun getItemCount(): Int {
        return availableFonts.size
    }

    @SuppressLint("StringFormatInvalid")
    protected open fun getUnsupportedFontText(view: View, font: Font): String {
        return LocalizationUtils.getString(context, R.string.pspdf__font_missing, view, font.name)
    }

    /**
     * A view holder object that maintains a reference to the TextView, the checkmark view and the
     * fontface image.
     */
    class FontInspectorViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        /** The text view of that view holder object. */
        val fontText: TextView = root.findViewById(R.id.pspdf__font_view)

        /** The checkmark view of that view holder object. */
        val fontCheckmark: View = root.findViewById(R.id.pspdf__font_checkmark)

        /** The imageview containing the fontface picture for the font. */
        val fontImage: ImageView = root.findViewById(R.id.pspdf__fontname_image)
    }
}
