package com.dorderio.dynamic

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.pspdfkit.ui.PdfFragment
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

suspend fun collectRenderCallback(
    fragment: PdfFragment,
    callback: (PspdfCoordinator, Boolean) -> Unit,
    coordinator: PspdfCoordinator,
    callbackJob: Ref.ObjectRef<Job?>
) {
    // Delivers the callback once the fragment is resumed, then stops the pending job
    fragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        // Each time the fragment reaches RESUMED, the callback reports success.
        callback.invoke(coordinator, true)
        // If callbackJob runs this collector, cancelling it ends the repeat, so the callback fires
        // once.
        callbackJob.element?.cancel()
    }
}
