/*
 * Sets up the audio version of a media picker activity. It fixes the picking flow to audio and
 * adds two source pages, device audio and "more". It also copies the caller's flag for disabling
 * online options into each page fragment's arguments as that page is created.
 */
package com.dorderio.app.activity

import com.dorderio.app.Screen
import com.dorderio.app.utilities.test.audioPicker
import com.dorderio.core.base.Page
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.ensureArguments
import com.dorderio.pdf.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class AudioPickerActivity : Hilt_AudioPickerActivity() {
    override var flow: MediaPickingFlow = MediaPickingFlow.AUDIO

    override fun onPageCreated(position: Int, page: Page, pageFragment: ScreenFragment) {
        super.onPageCreated(position, page, pageFragment)

        // If the launching intent lacks the extra, this writes false, so online options stay on
        // unless the caller turns them off.
        pageFragment.ensureArguments().apply {
            putBoolean("argDisableOnlineOptions", intent.getBooleanExtra("argDisableOnlineOptions", false))
        }
    }

    override fun addSourceButtons() {
        addPage(Screen.DEVICE_AUDIO_PICKER, R.string.gallery, contentDescription = audioPicker.button.gallery.key)
        addPage(Screen.MEDIA_SOURCE_PICKER, R.string.more, contentDescription = audioPicker.button.more.key)
    }
}
