/*
 * Runs when a logo image load ends: on success it stores the loaded drawable's intrinsic width and
 * height as an Asset's size and clears the item's placeholder flag.
 */
package com.dorderio.app.fragments.library

import android.widget.ImageView
import com.dorderio.app.model.Asset
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Size
import com.dorderio.core.base.recycler.RecyclerViewHolder

class LogoLoadedCallback(
    private val value: BrandKitItem?,
    private val ivImage: ImageView
) : (RecyclerViewHolder, Boolean) -> Unit {
    override fun invoke(p1: RecyclerViewHolder, p2: Boolean) {
        // When the load failed, the item keeps its placeholder state.
        if (p2) {
            (value as? Asset)?.let {
                it.setSize(
                    Size(
                        ivImage.drawable.intrinsicWidth,
                        ivImage.drawable.intrinsicHeight
                    )
                )
            }
            value?.isPlaceholder = false
        }
    }
}
