package com.dorderio.app.activity

import com.dorderio.app.Screen
import com.dorderio.pdf.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * Picks an image: from the device's gallery, or from another app. The choice is posted as
 * "cmdMediaSelected" for the caller's flow.
 */
@AndroidEntryPoint
class PhotoPickerActivity : Hilt_PhotoPickerActivity() {
    override var flow: MediaPickingFlow = MediaPickingFlow.ADD_IMAGE

    override fun addSourceButtons() {
        // ADD_AI (the brand kit's "try AI"): the AI screen first, a logo's for the logo and icon flows.
        if (mode == "ADD_AI") addPage(if (flow == MediaPickingFlow.LIBRARY_LOGO || flow == MediaPickingFlow.LIBRARY_ICON) Screen.LOGO_AI else Screen.IMAGE_AI, R.string.get_started_ai)
        addPage(Screen.GALLERY_PICKER, R.string.gallery)
        addPage(Screen.MEDIA_SOURCE_PICKER, R.string.more)
    }
}
