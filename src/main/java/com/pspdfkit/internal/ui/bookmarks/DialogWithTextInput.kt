/*
 * Shows a modal dialog with a title, one editable text field seeded from a default value, and a
 * negative and a positive button. The field's text lives in local Compose state, and only the
 * positive button hands it back to the caller. The preview renders the dialog with fixed strings
 * and no-op callbacks.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

@Composable
fun DialogWithTextInput(
    title: String,
    defaultText: String,
    positiveText: String,
    negativeText: String,
    onPositiveClick: (editedText: String) -> Unit,
    onNegativeClick: () -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The state is created without a key, so defaultText is read only on first composition. A
    // later change to defaultText while the dialog stays shown does not reset what the user typed.
    var text by remember { mutableStateOf(defaultText) }

    AlertDialog(
        modifier = modifier,
        title = { Text(title) },
        text = { TextField(
            value = text,
            onValueChange = { text = it },
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = Color.White,
            ),
        ) },
        buttons = { Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            // The Box with CenterEnd pushes the button row to the right edge, with negative left
            // of positive.
            Row(horizontalArrangement = Arrangement.Start) {
                // The dialog never closes itself, so the callers of these callbacks must stop
                // composing it to hide it.
                TextButton(onClick = onNegativeClick) { Text(text = negativeText) }
                // The text is read at click time: after typing "Chapter 2" over "Some text", the
                // callback gets "Chapter 2". An empty field is passed unchecked.
                TextButton(onClick = { onPositiveClick(text) }) { Text(text = positiveText) }
            }
        }},
        onDismissRequest = onDismissRequest,
    )
}

@Preview
@Composable
fun DialogWithTextInputPreview() {
    DialogWithTextInput(
        title = "A title",
        defaultText = "Some text",
        positiveText = "Ok",
        negativeText = "Cancel",
        onPositiveClick = {},
        onNegativeClick = {},
        onDismissRequest = {}
    )
}
