/*
 * Factory that makes a new text state on every call, never a shared one.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val CustomTextState: () -> MutableState<String> = { mutableStateOf("") }
