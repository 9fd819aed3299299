package com.dorderio.app.fragments.library

import android.content.DialogInterface
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.offerAppInstall

internal class OpenVideoEditing(private val videos: BrandKitVideos) : (DialogInterface) -> Unit {
    override fun invoke(d: DialogInterface) {
        // Skipped when detached; otherwise offers installing Dorderio for video editing.
        videos.activity?.run {
            offerAppInstall(App.DORDERIO.packageName, "video editing")
        }
    }
}
