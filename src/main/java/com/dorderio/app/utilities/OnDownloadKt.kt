package com.dorderio.app.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorderio.app.model.Project
import com.dorderio.core.util.asActivityIntent

/** Whether a single shared JPG or PNG may go straight to this app's own import. */
val canImportSharedImages: Boolean get() = userPrefs.getBoolean("prefsKeyCanImportSharedImages", true)

/** Whether downloaded zips are kept after they are unzipped. */
val keepDownloadedZips: Boolean get() = userPrefs.getBoolean("prefsKeyKeepDownloadedZips", false)

/** Hands the link to the given Wattpad app. */
fun Context.sendToWattpad(app: App, url: String) {
    startActivity(
        Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.packageName)
            .putExtra(Intent.EXTRA_TEXT, url).asActivityIntent()
    )
}

/** A send intent for the files (one or several), for the given app, or for a chooser when none. */
fun createShareIntent(project: Project, uris: List<Uri>, packageName: String?, mimeType: String): Intent {
    val intent = if (uris.size == 1)
        Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.first())
    else
        Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
    intent.type = mimeType
    intent.putExtra(Intent.EXTRA_SUBJECT, project.title)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    return if (packageName != null) intent.setPackage(packageName) else Intent.createChooser(intent, project.title)
}
