/*
 * Runs once an online media item has been licensed. It reports the licence back to the picker and
 * finishes a host activity that is not a DrawerActivity. It then sends exactly one event to
 * whoever opened the picker. If an Asset is among the brand kit items, a brand kit element event
 * is sent straight away; otherwise the online item becomes URL media carrying its licence data.
 */
package com.dorderio.app.fragments.editor

import androidx.fragment.app.FragmentActivity
import com.dorderio.app.model.Asset
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.MediaItem
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.util.FragmentUtils

internal class OnlineElementPickerProceed(
    private val picker: OnlineElementPicker,
    private val item: MediaItem,
    private val activity: FragmentActivity,
    private val assets: List<BrandKitItem>?
) : () -> Unit {
    override fun invoke() {
        picker.onItemLicensed(item)

        if (activity !is DrawerActivity)
            activity.finish()

        // A brand kit asset among the selection takes precedence over the online media itself
        val asset = assets?.find { it is Asset } as? Asset

        // The opener's key goes as the event's target, where its receivers (HomeTools, the editors) read it.
        if (asset != null) {
            Event(
                "cmdBrandKitElementSelected",
                target = FragmentUtils.eventKey(picker),
                bk = asset,
                bkContext = picker.brandKitContext,
                mediaPickingFlow = picker.mediaPickingFlow
            ).send()
        } else {
            // The media gets the online URL type and copies the licence details from the licensed
            // item, so receivers get them along with the media.
            val media = Media(Media.typeOnlineUrl).apply { copyLicenseDataFrom(item) }
            // Unlike the asset event, this event is sent with an argument of 500.
            Event(
                "cmdMediaSelected",
                target = FragmentUtils.eventKey(picker),
                bk = picker.brandKitContext,
                media = media,
                mediaPickingFlow = picker.mediaPickingFlow,
                downloadedBrandKitAssets = picker.selectionFlag
            ).send(500)
        }
    }
}
