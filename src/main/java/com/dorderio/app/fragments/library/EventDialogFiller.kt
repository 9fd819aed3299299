package com.dorderio.app.fragments.library

import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.App
import com.dorderio.core.util.AlertBuilder
import com.dorderio.pdf.R

internal class EventDialogFiller(private val dorderioInstalled: App?, private val videos: BrandKitVideos, private val event: Event) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(d: AlertBuilder<out AlertDialog>) {
        // If a Dorderio app is installed, the positive button edits there; otherwise it offers the
        // free install.
        dorderioInstalled?.let {
            d.positiveButton(R.string.edit, onClick = RedirectToAddVideo(videos, it, event))
        } ?: run {
            d.positiveButton(R.string.get_dorderio_for_free, onClick = OpenVideoEditing(videos))
        }

        // Adding a video directly is offered in both cases.
        d.negativeButton(R.string.add_video, onClick = OpenVideoPicker(videos))
    }
}
