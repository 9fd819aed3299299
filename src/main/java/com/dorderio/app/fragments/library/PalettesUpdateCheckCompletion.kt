/*
 * Renders the palettes section once both the color fetch and the palette fetch have finished,
 * using three BooleanRef flags shared with the two loaders. Until both loaded flags are true it
 * does nothing, so each loader can safely call it after its own fetch. On success it fills the
 * first row's color slots and at most one palette item. On error it clears every slot and calls
 * onLoadError. In both cases it then hides the placeholders.
 */
package com.dorderio.app.fragments.library

import android.view.View
import android.view.ViewGroup
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.core.base.getIdentifier
import com.dorderio.core.util.inflate
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import kotlin.math.min

internal suspend fun <T : BrandKitAsset> BrandKitElementsWithPlaceholders<T>.checkCompletion(colorsLoaded: Ref.BooleanRef, palettesLoaded: Ref.BooleanRef, error: Ref.BooleanRef, holder: BrandKitElementsWithPlaceholders<T>.PalettesViewHolder) {
    if (colorsLoaded.element && palettesLoaded.element) {
        if (!error.element) {
            val packRow = holder.palettesGroup.getChildAt(0)

            (1..6).forEach { i ->
                (packRow.findViewById<View>(getIdentifier("b$i", "id")) as? ViewGroup)?.let { v ->
                    holder.bindPalette(v, brandKitContext.colors?.getOrNull(i - 1), error = false)
                }
            }

            // Without showAllPalettes, palettes that have no colors are hidden.
            val showcasedPalettes = if (showAllPalettes)
                brandKitContext.palettes
            else
                brandKitContext.palettes?.filter { it.colors.isNotEmpty() }

            // Child 0 is never removed. For example, with 5 children and 3 palettes, one view is
            // removed, leaving 4.
            while (holder.container().childCount - 1 > (showcasedPalettes?.size ?: 0))
                holder.container().removeViewAt(1)

            // Adds a view only while fewer than min(1, count) palette views exist, so at most one
            // is inflated here.
            while (holder.container().childCount - 1 < min(1, showcasedPalettes?.size ?: 0))
                holder.container().inflate(R.layout.item_brand_kit_palette_limited, true)

            // Only the first palette is kept when there are several
            (showcasedPalettes.takeIf { (it?.size ?: 0) > 1 }?.let { it.dropLast(it.size - 1) } ?: showcasedPalettes)?.forEachIndexed { i, palette ->
                (holder.container().getChildAt(i + 1) as? ViewGroup)?.let {
                    holder.bindPaletteItem(it, palette)
                }
            }

        } else {
            val packRow = holder.palettesGroup

            // Every row is cleared, not just the first, with null colors and the error flag set.
            for (i in 0 until packRow.childCount) {
                val legacyItemView = packRow.getChildAt(i)

                (1..6).forEach { i ->
                    (legacyItemView.findViewById<View>(getIdentifier("b$i", "id")) as? ViewGroup)?.let { v ->
                        holder.bindPalette(v, null, null, true)
                    }
                }
            }

            onLoadError()
        }

        holder.updatePlaceholders(false)
    }
}
