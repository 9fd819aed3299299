/*
 * Finishes the host activity unless it is a DrawerActivity, then hands one asset to the callback,
 * preferring an asset whose type matches the expected type.
 */
package com.dorderio.app.fragments.create

import androidx.fragment.app.FragmentActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.BrandKitItem
import com.dorderio.core.activity.DrawerActivity

internal class AddToAssetsProceed(
    private val activity: FragmentActivity,
    private val assets: List<BrandKitItem>?,
    private val expectingType: BrandKitAssetType,
    private val andDo: (BrandKitItem) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Finishing happens even when the list is null or empty, and in that case andDo is never
        // called.
        if (activity !is DrawerActivity)
            activity.finish()

        // Prefer an asset of the expected type, else fall back to the first one
        (
            assets?.firstOrNull { BrandKitAssetType.fromTypeName(it.type) == expectingType }
                ?: assets?.firstOrNull()
            )
            ?.let(andDo)
    }
}
