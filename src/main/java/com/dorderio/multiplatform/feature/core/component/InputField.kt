/*
 * Draws a rounded, bordered text input whose border colour follows focus, with a hint shown over
 * it while the text is empty. The caller owns the text: each edit goes out through onInputChange
 * and comes back only as the next input value. Focus changes recolour the border and call
 * onGainFocus or onLoseFocus, and with ImeAction.Done the keyboard's action hides the keyboard
 * before calling onSubmit.
 */
package com.dorderio.multiplatform.feature.core.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dorderio.multiplatform.feature.core.defaultClickable

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

@Composable
fun InputField(
    input: String,
    height: Dp,
    hintRes: StringResource? = null,
    onInputChange: (String) -> Unit = {},
    onSubmit: () -> Unit,
    imeAction: ImeAction,
    keyboardController: SoftwareKeyboardController? = null,
    singleLine: Boolean,
    onGainFocus: () -> Unit,
    onLoseFocus: () -> Unit
) {
    // Keyed on input, so the state is rebuilt on every text change: non-empty text hides the hint,
    // and clearing back to an empty string shows it again even after a tap hid it.
    val showHint = remember(input) { mutableStateOf(input.isEmpty()) }
    // Remembered so the same requester stays attached to the text field across recompositions,
    // letting the hint's tap move focus into it.
    val focusRequester = remember { FocusRequester() }

    val secondary = MaterialTheme.colorScheme.secondary
    val outline = MaterialTheme.colorScheme.outline
    // Starts as the outline colour and is replaced only by the focus callback below.
    val color = remember { mutableStateOf(outline.copy()) }

    Box(
        modifier = Modifier
            .padding(top = 18.dp)
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(height)
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .border(1.dp, color.value, RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // Given the same height as the box; for single-line fields wrapContentHeight then measures
        // the text at its own height and centres it within that space.
        BasicTextField(
            value = input,
            onValueChange = onInputChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .let { if (singleLine) it.wrapContentHeight() else it }
                .focusRequester(focusRequester)
                .onFocusChanged {
                    // Secondary while the field holds focus, outline otherwise.
                    color.value = if (it.hasFocus) secondary else outline

                    // Every reported state without focus calls onLoseFocus, not just a real loss.
                    if (it.isFocused)
                        onGainFocus()
                    else
                        onLoseFocus()
                },
            textStyle = MaterialTheme.typography.titleMedium,
            keyboardOptions = KeyboardOptions.Default.copy(imeAction = imeAction),
            keyboardActions = if (imeAction == ImeAction.Done) {
                // The keyboard is hidden first, which is skipped when no controller was passed,
                // and then onSubmit runs.
                KeyboardActions(onDone = {
                    keyboardController?.hide()
                    onSubmit()
                })
            } else {
                // For any other action onSubmit is never called from the keyboard.
                KeyboardActions.Default
            },
            singleLine = singleLine,
            cursorBrush = SolidColor(MaterialTheme.colorScheme.secondary)
        )

        // Hint overlay; tapping it focuses the field and hides the hint
        if (showHint.value) {
            // Drawn after the field and filling the box, so taps land here rather than on the
            // field; indication = null shows no ripple.
            Box(
                Modifier
                    .fillMaxSize()
                    .let { if (singleLine) it.wrapContentHeight() else it }
                    .defaultClickable(
                        indication = null
                    ) {
                        focusRequester.requestFocus()
                        showHint.value = false
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // Without hintRes the overlay stays empty but still catches taps.
                if (hintRes != null) {
                    Text(
                        text = stringResource(hintRes),
                        style = MaterialTheme.typography.titleMedium.copy(color = MaterialTheme.colorScheme.onBackground),
                        textAlign = TextAlign.Start
                    )
                }
            }
        }
    }
}
