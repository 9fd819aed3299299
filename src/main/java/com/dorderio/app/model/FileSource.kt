package com.dorderio.app.model

import com.dorderio.app.utilities.App
import com.dorderio.core.fragment.PickerItem
import com.dorderio.pdf.R

/** A place the file picker offers to pick a file from; [app] is the app that serves it. */
enum class FileSource(val app: App, override val titleId: Int, override val iconId: Int) : PickerItem {
    MY_PDFS(App.THIS, R.string.file_source_my_pdfs, R.drawable.ic_my_pdfs_24dp),
    FILES(App.FILES, R.string.file_source_files, R.drawable.ic_files_24dp),
    GALLERY(App.THIS, R.string.file_source_gallery, R.drawable.ic_gallery_24dp),
    GOOGLE_PHOTOS(App.GOOGLE_PHOTOS, R.string.file_source_google_photos, R.drawable.ic_google_photos_24dp),
    GOOGLE_DRIVE(App.GOOGLE_DRIVE, R.string.file_source_google_drive, R.drawable.ic_google_drive_24dp);

    override val packageName: String get() = app.packageName
}
