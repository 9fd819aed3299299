package com.dorderio.dynamic

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A screen holding the viewer's [viewModel], which keeps whether the viewer is locked into its
 * editing mode.
 */
interface ViewModelHolder {
    val viewModel: ViewModel?

    /** [locked] while the viewer is in its editing mode. */
    class ViewState(val locked: Boolean)

    sealed class ViewActions {
        class SetLocked(val locked: Boolean) : ViewActions()
    }

    /** Keeps the [viewState] (null until an action sets it) and hands each change to [onLocked]. */
    class ViewModel(private val onLocked: (Boolean) -> Unit) {
        private val state = MutableStateFlow<ViewState?>(null)
        val viewState: StateFlow<ViewState?> get() = state

        fun handle(action: ViewActions) {
            when (action) {
                is ViewActions.SetLocked -> {
                    state.value = ViewState(action.locked)
                    onLocked(action.locked)
                }
            }
        }

        fun submit(action: ViewActions) = handle(action)
    }
}
