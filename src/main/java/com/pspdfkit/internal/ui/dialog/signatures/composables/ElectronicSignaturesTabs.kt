package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureCreationMode

/**
 * Reusable composable that creates a [TabRow] that shows the supplied [signatureCreationModes]
 *
 * @param signatureCreationModes the [List] of [SignatureCreationMode] that will dictate which tabs
 * should be added to the [TabRow]
 * @param backgroundColor the [Color] for the background of the tabs
 * @param contentColor the [Color] for the content of the tabs
 * @param rippleColor the [Color] to use for the ripple on Tap
 * @param modifier the [Modifier] for this composable
 * @param onTabSelected callback to inform that a tab has been clicked
 */
@Composable
internal fun ElectronicSignaturesTabs(
    signatureCreationModes: List<SignatureCreationMode>,
    backgroundColor: Color,
    contentColor: Color,
    rippleColor: Color,
    onTabSelected: (SignatureCreationMode) -> Unit,
    modifier: Modifier = Modifier,
    shouldShowLandscapeBackButton: Boolean = false,
    iconTint: Color,
    iconModifier: Modifier,
    onBackClick: () -> Unit,
) {
    // Saveable so the chosen tab survives recreation such as rotation. It is an index into
    // signatureCreationModes and starts at the first mode.
    var selectedTabIndex by rememberSaveable { mutableIntStateOf(0) }
    // With a single mode no tab row is drawn, but the effect below still reports that mode to the
    // caller.
    if (signatureCreationModes.size > 1) {
        Row(modifier = Modifier.background(backgroundColor), verticalAlignment = Alignment.CenterVertically) {
            if (shouldShowLandscapeBackButton) {
                Icon(
                    painter = painterResource(id = R.drawable.pspdf__ic_arrow_back),
                    contentDescription = "",
                    modifier = iconModifier
                        .background(backgroundColor)
                        .clip(CircleShape)
                        .clickable { onBackClick() },
                    tint = iconTint,
                )
            }
            // The caller's modifier applies to the TabRow only; the back icon is outside it.
            TabRow(
                modifier = modifier,
                backgroundColor = backgroundColor,
                selectedTabIndex = selectedTabIndex,
                contentColor = contentColor,
                tabs = {
                    signatureCreationModes.forEachIndexed { index, signatureCreationMode ->
                        val isSelected = selectedTabIndex == index
                        // The index is set before the callback so the indicator follows the click.
                        // The test tag and the label both come from the mode's name.
                        Tab(
                            selected = isSelected,
                            onClick = {
                                selectedTabIndex = index
                                onTabSelected(signatureCreationMode)
                            },
                            modifier = Modifier
                                .clip(CircleShape)
                                .indication(
                                    remember { MutableInteractionSource() },
                                    rememberRipple(
                                        bounded = true,
                                        color = rippleColor,
                                    ),
                                )
                                .testTag("PSPDFKIT_ELECTRONIC_TAB_${signatureCreationMode.name}"),
                        ) { Text(text = signatureCreationMode.name) }
                    }
                },
            )
        }
    }
    // Trigger the tabSelected event and initial tab for current Composition
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time the composable enters composition, not on
        // every tab change. After recreation it reports the restored tab rather than the first
        // one. Later changes reach the caller through the tab's onClick.
        onTabSelected(signatureCreationModes[selectedTabIndex])
    }
}
