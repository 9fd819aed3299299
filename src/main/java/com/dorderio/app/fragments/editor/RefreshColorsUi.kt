/*
 * Exposes the picker's colors UI update as a suspend function of a coroutine scope, passing each
 * call on to the picker's static update.
 */
package com.dorderio.app.fragments.editor

import kotlinx.coroutines.CoroutineScope

/** Updates the picker's colors UI */
internal class RefreshColorsUi(private val picker: PullOutColorPicker) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PullOutColorPicker.updateColorsUi(picker)
    }
}
