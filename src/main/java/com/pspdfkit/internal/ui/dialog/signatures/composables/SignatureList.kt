/*
 * Shows the saved signatures as a scrolling list with long-press multi-select, or a centred
 * message when there are none. Selection lives in a remembered state list inside this composable,
 * and every selection change or plain pick is reported upward through onSignatureEvent. The caller
 * clears the selection by passing shouldClearCheckedItems as true, and the list answers with
 * OnCheckedItemsCleared.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.rememberMutableStateListOf
import com.pspdfkit.signatures.Signature

@Composable
internal fun SignatureList(
    signatures: List<Signature>,
    onSignatureEvent: (SignatureEvent) -> Unit,
    shouldClearCheckedItems: Boolean,
    modifier: Modifier
) {

    // Kept across recompositions; contains and remove rely on Signature equality, so two equal
    // signatures count as one checked item.
    val checkedItems = rememberMutableStateListOf<Signature>()
    // Relaunches only when the flag's value changes, so after the OnCheckedItemsCleared
    // acknowledgement the caller has to reset it to false before another true can clear again.
    LaunchedEffect(shouldClearCheckedItems) {
        if (shouldClearCheckedItems) {
            checkedItems.clear()
            onSignatureEvent(SignatureEvent.OnCheckedItemsCleared)
        }
    }
    Box(modifier = modifier) {
        if (signatures.isNotEmpty()) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The index is used only to build each item's test tag.
                itemsIndexed(items = signatures) { index, signature ->
                    SignatureListItem(
                        signature = signature,
                        onSignatureClick = {
                            when {
                                // Branch order matters. With A checked, tapping A unchecks it and
                                // tapping B adds B. With nothing checked, tapping A picks it.
                                // OnCheckedItemsChanged is still sent after every tap, even a
                                // pick.
                                checkedItems.contains(signature) -> checkedItems.remove(signature)
                                checkedItems.isNotEmpty() -> checkedItems.add(signature)
                                else -> onSignatureEvent(SignatureEvent.OnSignaturePicked(signature))
                            }
                            onSignatureEvent(SignatureEvent.OnCheckedItemsChanged(checkedItems))
                        },
                        onSignatureLongClick = {
                            if (checkedItems.isEmpty()) {
                                // A long press only starts selection while nothing is checked;
                                // once items are checked it does nothing.
                                checkedItems.add(signature)
                                onSignatureEvent(SignatureEvent.OnCheckedItemsChanged(checkedItems))
                            }
                        },
                        isChecked = checkedItems.contains(signature),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(dimensionResource(R.dimen.pspdf__signature_list_item_height))
                            .testTag("PSPDF_SIGNATURE_ITEM_$index")
                    )
                    Divider()
                }
            }
        }
        // Only the empty-state text animates in and out; the list itself appears and disappears
        // without animation.
        AnimatedVisibility(
            visible = signatures.isEmpty(),
            modifier = Modifier.align(Alignment.Center)
        ) {
            Text(
                text = stringResource(id = R.string.pspdf__manage_signatures_dialog_no_signatures_found),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(dimensionResource(R.dimen.pspdf__spacing_huge))
            )
        }
    }
}
