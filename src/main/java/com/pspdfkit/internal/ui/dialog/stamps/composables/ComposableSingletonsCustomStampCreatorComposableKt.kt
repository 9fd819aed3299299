/*
 * Keeps one composable lambda, drawing the back-arrow icon with an empty content description, in
 * an object so every use shares that instance.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.pspdfkit.R

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsCustomStampCreatorComposableKt {
    internal var `lambda-1`: @Composable() (() -> Unit) =
        { Icon(painterResource(R.drawable.pspdf__ic_arrow_back), "") }
}
