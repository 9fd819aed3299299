/*
 * Broadcasts a brand kit selection: each asset passed in becomes a cmdBrandKitElementSelected
 * event keyed by the picker's instance key, carrying the picker's brand kit context and media
 * picking flow.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Event
import com.dorderio.core.util.instanceKey

internal class AddToAssetsEvent(private val picker: OnlinePhotoPicker) : (BrandKitItem) -> Unit {
    override fun invoke(asset: BrandKitItem) {
        Event(
            "cmdBrandKitElementSelected",
            instanceKey(picker),
            item = asset,
            type = picker.brandKitContext,
            flowOverride = picker.mediaPickingFlow
        ).send(500L)
    }
}
