/*
 * Uses a chosen brand kit asset by converting it to Media and passing it, with the picker and its
 * weak reference, to OnlinePhotoPicker.useBrandKitMedia.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.BrandKitItem
import java.lang.ref.WeakReference

internal class SelectAssetAction(
    private val fragmentRef: WeakReference<OnlinePhotoPicker>,
    private val picker: OnlinePhotoPicker
) : (BrandKitItem) -> Unit {
    override fun invoke(asset: BrandKitItem) {
        OnlinePhotoPicker.useBrandKitMedia(asset.toMedia(), fragmentRef, picker)
    }
}
