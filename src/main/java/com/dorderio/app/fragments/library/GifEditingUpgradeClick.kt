/*
 * Upgrade-button callback: opens App.DORDERIO labelled "GIF editing" through the screen's
 * activity, doing nothing when detached.
 */
package com.dorderio.app.fragments.library

import android.content.DialogInterface
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.openApp

class GifEditingUpgradeClick(private val screen: BrandKitVideos) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        screen.activity?.openApp(App.DORDERIO, "GIF editing")
    }
}
