package com.dorderio.app.model

import android.content.Context

suspend fun VideoProject.Companion.uniqueVideoProject(name: String, extension: String, context: Context): VideoProject = VideoProject().apply {
    title = name
    this.extension = extension

    // Append a counter to the title until no project file with that name exists
    var num = 1
    // Titles tried are name, then name_1, name_2, and so on.
    while (projectFile(context, extension).exists())
        title = "${name}_${num++}"
}
