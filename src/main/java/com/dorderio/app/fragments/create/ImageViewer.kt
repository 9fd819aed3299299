package com.dorderio.app.fragments.create

import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import com.dorderio.pdf.R

/**
 * The dialog DialogScreen names for this screen: nothing else in the project says more about it, so it
 * is in its plainest form, an alert showing its title.
 */
@AndroidEntryPoint
class ImageViewer : HiltDialogScreenFragment() {
    override val layoutResId = R.layout.fragment_fallback
    override val titleResId = R.string.dialog_title_image_viewer
    override val screenName = "Image Viewer"

    override fun restoreState(savedInstanceState: Bundle?) = Unit
}
