/*
 * Finishes the coordinator's activity, if it has one.
 */
package com.dorderio.dynamic

private class FinishActivityAction(
    private val coordinator: PspdfCoordinator
) : () -> Unit {
    override fun invoke() {
        coordinator.activity?.finish()
    }
}
