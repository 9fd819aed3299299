package com.dorderio.app.fragments.library

import android.content.DialogInterface
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.openApp

internal class OpenVideoEditing(private val videos: BrandKitVideos) : (DialogInterface) -> Unit {
    override fun invoke(d: DialogInterface) {
        // Skipped when detached; otherwise offers installing Dorderio for video editing.
        videos.activity?.run {
            openApp(App.DORDERIO, "video editing")
        }
    }
}
