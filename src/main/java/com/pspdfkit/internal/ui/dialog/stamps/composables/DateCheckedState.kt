/*
 * Factory that makes a new boolean state, starting as true, on every call.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val DateCheckedState: () -> MutableState<Boolean> = { mutableStateOf(true) }
