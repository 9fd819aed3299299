package com.dorderio.app.fragments

import android.content.Intent
import com.dorderio.app.model.Project
import com.dorderio.core.fragment.ScreenFragment

/** A screen that downloads or shares [project] through the download service. */
interface Download {
    var project: Project

    /** A download waiting for a credit to be used on the project. */
    var shareIntent: Intent?

    val fragment: ScreenFragment

    /** The download service was started on [intent]. */
    fun onDownload(intent: Intent)
}
