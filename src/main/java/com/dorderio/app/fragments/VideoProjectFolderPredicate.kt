/*
 * Function object that returns true for video projects whose folderId equals the captured folder's
 * id.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Folder
import com.dorderio.app.model.VideoProject

class VideoProjectFolderPredicate(private val item: Folder) :(VideoProject) -> Boolean {
    override fun invoke(videoProject: VideoProject): Boolean = (videoProject.folderId == item.id)
}
