/*
 * Completion callback that reloads the coordinator only when the operation succeeded.
 */
package com.dorderio.dynamic

object ReloadOnSuccess : (PspdfCoordinator, Boolean) -> Unit {
    override fun invoke(coordinator: PspdfCoordinator, success: Boolean) {
        if (success)
            coordinator.reload()
    }
}
