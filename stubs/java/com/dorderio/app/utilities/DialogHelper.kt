// Stand-in for the video engine's processing and export (the app's DialogHelper): the engine that imports, crops,
// reverses and renders video projects is not part of this build, so no engine work runs here. Its cancel calls,
// which a screen makes when the user dismisses a "Processing…" dialog that no download (OkHttp call) backs,
// find nothing running; its export flow, having nothing to render, hands the project's assembled file as it is
// to the brand kit upload (VideoUploadService), with the flow's extras. Only the members the built code calls.
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.VideoUploadService
import com.dorderio.core.base.gson
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceCompat

object DialogHelper {
    /** Cancels the engine's processing: none runs in this build, so there is nothing to stop. */
    fun cancelProcessing() = Unit

    /** Cancels the engine's current step (see [cancelProcessing]). */
    fun cancel() = cancelProcessing()

    /** A "Processing…" dialog that no download backs was dismissed: the engine's processing is what it waited on (see [cancelProcessing]). */
    fun showNoCallToCancel() = cancelProcessing()
    /** Hides the engine's processing progress: none is shown in this build, so there is nothing to hide. */
    fun hideProgress() = Unit

    /**
     * The export of the video project "argProject" (its JSON) into the brand kit of "argBrandKitContext" (an ordinal,
     * -1 for none), folder "argFolderId": its assembled file is uploaded by VideoUploadService.
     */
    fun launchExportFlow(context: Context, vararg args: Pair<String, Any?>) {
        val project = gson.fromJson(args.toMap()["argProject"] as String, VideoProject::class.java)
        context.startServiceCompat(context.newIntentForClass(VideoUploadService::class.java, *args,
            "item" to project.projectFile(context, project.extension).path, "argVideoAssemblySkipped" to true))
    }
}
