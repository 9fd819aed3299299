/*
 * Handles a dialog button by deep-linking into the chosen Dorderio app at the ADD_VIDEO target.
 * The query carries the brand kit's company flag and the event's object. Nothing happens when the
 * fragment is detached.
 */
package com.dorderio.app.fragments.library

import android.content.DialogInterface
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.openInApp
import com.dorderio.core.util.lowerCaseName

internal class RedirectToAddVideo(private val videos: BrandKitVideos, private val dorderioInstalled: App, private val event: Event) : (DialogInterface) -> Unit {
    override fun invoke(d: DialogInterface) {
        videos.activity?.run {
            openInApp(dorderioInstalled, RedirectTarget.ADD_VIDEO.lowerCaseName + "?company=${videos.brandKitContext.isCompany}&type=${event.obj}")
        }
    }
}
