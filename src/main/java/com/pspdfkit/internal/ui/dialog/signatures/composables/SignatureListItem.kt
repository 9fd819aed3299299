/*
 * Renders one entry of a signature list as a clickable row that hosts the classic Android
 * SignatureView through Compose's AndroidView interop. Taps and long-presses go straight to the
 * caller's callbacks. The checked flag only switches the row background between a theme-resolved
 * selection color and transparent, so selection state is owned entirely by the caller.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.SignatureView
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.signatures.Signature

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SignatureListItem(
    signature: Signature,
    onSignatureClick: () -> Unit,
    onSignatureLongClick: () -> Unit,
    isChecked: Boolean,
    modifier: Modifier,
) {
    // The color is looked up again from the current context on every composition. The Int returned
    // by the helper is treated as a packed ARGB value by Color(Int).
    val checkedBackgroundColor = Color(getCheckedBackgroundColor(LocalContext.current))
    Row(
            modifier = modifier
                .combinedClickable(
                    onClick = onSignatureClick,
                    onLongClick = onSignatureLongClick,
                )
                .background(
                    if (isChecked) checkedBackgroundColor
                    else Color.Transparent
                ),
            horizontalArrangement = Arrangement.Start) {
                // The factory runs once per view instance; the update block applies the current
                // signature on every composition. Weight 1 gives the view all remaining row width.
                AndroidView(
                        factory = { context ->
                            SignatureView(context).apply {
                                // Gives the hosted view a fixed resource id, so it can be found by
                                // that id like any view in a layout.
                                id = R.id.pspdf__signature_view
                                // Setting the signature here as well as in update means a freshly
                                // created view already holds it.
                                setSignature(signature)
                            }
                        },
                        update = { view -> view.setSignature(signature) },
                        modifier = Modifier.weight(1f).fillMaxHeight())
            }
}

/**
 * Resolves the selected-item background attribute from the current theme and passes the
 * translucent color resource as the default.
 */
private fun getCheckedBackgroundColor(context: Context): Int {
    return ThemeUtils.getThemeColor(context,
            R.attr.pspdf__signatureListSelectedItemBackground,
            R.color.pspdf__color_translucent)
}
