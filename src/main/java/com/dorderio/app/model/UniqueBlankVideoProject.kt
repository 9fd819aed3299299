package com.dorderio.app.model

import android.content.Context

import com.dorderio.app.utilities.Constants
import com.dorderio.core.base.string
import com.dorderio.pdf.R

suspend fun VideoProject.Companion.uniqueBlankVideoProject(context: Context): VideoProject = VideoProject().apply {
    val videoProjectName = string(R.string.untitled)
    // Takes the extension of the first entry in the map's iteration order.
    val videoProjectExtension = Constants.extensionsByType.values.first()

    title = videoProjectName
    extension = videoProjectExtension
    videoProjectSize = Size(1920, 1080)

    // Append a counter to the title until no project file with that name exists
    var num = 1
    while (projectFile(context, videoProjectExtension).exists())
        // Tries "Untitled", then "Untitled_1", "Untitled_2", and so on.
        title = "${videoProjectName}_${num++}"

    // The blank part is added only after the title is settled.
    addPart(VideoPart.Type.BLANK)
}
