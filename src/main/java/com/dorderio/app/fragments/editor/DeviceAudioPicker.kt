/*
 * Feeds the device-media picker base with audio: its screen, strings, read permission and a
 * one-column list. The list comes from queryMedia on the audio collection, newest first, and each
 * row is titled by its file's name.
 */
package com.dorderio.app.fragments.editor

import android.app.Activity
import android.provider.MediaStore
import com.dorderio.app.Screen
import com.dorderio.app.model.Media
import com.dorderio.core.base.Page
import com.dorderio.core.util.MediaPermissions
import com.dorderio.pdf.R
import java.io.File

/** The sound files on the device (MediaStore audio), each shown by its file name. */
class DeviceAudioPicker : DeviceMediaPicker() {
    override val screen: Page
        get() = Screen.DEVICE_AUDIO_PICKER

    override val permissionNotGrantedTextId: Int
        get() = R.string.audio_permission_not_granted

    override val noMediaTextId: Int
        get() = R.string.no_audio

    override val readStoragePermission: String
        get() = MediaPermissions.Storage.readAudio

    override val spanCount: Int
        get() = 1

    /**
     * Never null here, because queryMedia returns an empty list when the store can't be read.
     */
    override val Activity.loadMedia: MutableList<Media>?
        get() = contentResolver.queryMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)

    override fun bindMedia(holder: ViewHolder, item: Media) {
        // A row without a path gets a null title; for example, /storage/emulated/0/Music/song.mp3
        // shows as song.mp3.
        holder.titleView.text = item.fileUrl?.let { File(it).name }
    }
}
