/*
 * Serializes the project to JSON and passes it to DialogHelper.launchExportFlow as keyed
 * arguments, together with the share, folder, brand kit and YouTube options.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.DialogHelper
import com.dorderio.core.util.toJson

suspend fun Context.saveToBrandKit(project: VideoProject, andShare: Boolean, assetsFolderToAddResult: Long, contextToAddResult: BrandKitContext?, useInEditorAfterUploadToBrandKit: Boolean, publishToYouTube: Boolean) {
    // A null brand kit context is sent as -1, and andShare travels under the argExportFlow key.
    DialogHelper.launchExportFlow(
        this,
        "argProject" to project.toJson(),
        "argExportFlow" to andShare,
        "argFolderId" to assetsFolderToAddResult,
        "argBrandKitContext" to (contextToAddResult?.ordinal ?: -1),
        "argUseInEditorAfterUploadToBrandKit" to useInEditorAfterUploadToBrandKit,
        "argYouTube" to publishToYouTube
    )
}
