// Stand-in for the video engine's processing control (the app's DialogHelper): the engine that imports, crops,
// reverses and exports video projects is not part of this build, so no engine work runs here. Its cancel calls,
// which a screen makes when the user dismisses a "Processing…" dialog that no download (OkHttp call) backs,
// find nothing running. Only the members the built code calls.
package com.dorderio.app.utilities

object DialogHelper {
    /** Cancels the engine's processing: none runs in this build, so there is nothing to stop. */
    fun cancelProcessing() = Unit

    /** Cancels the engine's current step (see [cancelProcessing]). */
    fun cancel() = cancelProcessing()
}
