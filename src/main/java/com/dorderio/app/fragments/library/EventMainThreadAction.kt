/*
 * Routes an add-video event on the library screen. A built-in editor or an ADD event adds the
 * video directly. Other non-plain-video events deep-link into an installed Dorderio app.
 * Everything else shows a dialog that EventDialogFiller fills.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.hasVideoEditor
import com.dorderio.app.utilities.openInApp
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.lowerCaseName
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R

/**
 * A built-in video editor or an explicit add request adds the video here; anything else goes
 * through Dorderio.
 */
internal suspend fun BrandKitVideos.onEventMainThreadAction(event: Event) {
    if (hasVideoEditor() || event.obj == VideoPart.Type.ADD)
        // The as? cast hands addVideo null when obj is not a VideoPart.Type.
        addVideo(event.obj as? VideoPart.Type)
    else {
        // Anything but a plain video goes straight to an installed Dorderio app
        if (event.obj != VideoPart.Type.VIDEO && (App.DORDERIO.isInstalled(this) || App.DORDERIO_PRO.isInstalled(this))) {
            activity?.run {
                // Builds the same ADD_VIDEO path and query that RedirectToAddVideo builds from the
                // company flag and the event type.
                openInApp(if (App.DORDERIO_PRO.isInstalled(this@onEventMainThreadAction)) App.DORDERIO_PRO else App.DORDERIO, RedirectTarget.ADD_VIDEO.lowerCaseName + "?company=${brandKitContext.isCompany}&type=${event.obj}")
            }
        } else {
            // Pro is checked first, so when both apps are installed the dialog's edit button
            // targets Pro.
            val dorderioInstalled = when {
                App.DORDERIO_PRO.isInstalled(this) -> App.DORDERIO_PRO
                App.DORDERIO.isInstalled(this) -> App.DORDERIO
                else -> null
            }

            alertCompat(
                R.string.want_to_quickly_edit_your_videos_first_before_uploading_them_to_your_designs_q,
                init = EventDialogFiller(dorderioInstalled, this, event)
            ).showDialog()
        }
    }
}
