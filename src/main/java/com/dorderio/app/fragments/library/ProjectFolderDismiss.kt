/*
 * Handles a dialog event by adding the stored video project to the folder with the stored id.
 */
package com.dorderio.app.fragments.library

import android.content.DialogInterface
import com.dorderio.app.model.VideoProject

internal class ProjectFolderDismiss(
    private val videos: BrandKitVideos,
    private val project: VideoProject,
    private val folderId: Long
) : Function1<DialogInterface, Unit> {
    override fun invoke(d: DialogInterface) {
        videos.addVideoProject(project, folderId)
    }
}
