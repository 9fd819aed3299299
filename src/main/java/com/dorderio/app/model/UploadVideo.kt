/*
 * Starts VideoUploadService with an intent that carries the file path, the brand kit context
 * ordinal, the editor-reuse flag and the project's folder id.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.network.VideoUploadService
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceCompat

suspend fun Context.uploadVideo(path: String, contextToAddResult: BrandKitContext, useInEditorAfterUploadToBrandKit: Boolean, project: VideoProject) {
    // argVideoAssemblySkipped is always true here, and setData(null) leaves the intent without a
    // data URI.
    startServiceCompat(
        newIntentForClass<VideoUploadService>(
            "item" to path,
            "argBrandKitContext" to contextToAddResult.ordinal,
            "argUseInEditorAfterUploadToBrandKit" to useInEditorAfterUploadToBrandKit,
            "argFolderId" to project.folderId,
            "argVideoAssemblySkipped" to true
        ).setData(null)
    )
}
