/*
 * Builds the drawing step of the electronic signature dialog: a canvas view supplied by the
 * caller, a color picker view, a save chip and an accept button, all stacked in one Box. The
 * chosen ink color is held in saveable state here. The picker writes that state and also pushes
 * the color straight to the canvas, and both views read it only when they are created. The
 * landscape and space flags choose between a column layout, with the canvas above a divider and
 * the controls, and an overlay layout, where the controls float over a full-size canvas. Save chip
 * and button visibility come from the caller, and user actions go back to it through the
 * callbacks.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureCanvasView
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureControllerView
import com.pspdfkit.internal.ui.dialog.signatures.SignatureCanvasView
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * Screen for drawing the electronic signature.
 */
@Composable
internal fun DrawElectronicSignatureScreen(
    drawElectronicSignatureCanvasView: DrawElectronicSignatureCanvasView,
    isSaveChipSelected: Boolean,
    isSaveChipVisible: Boolean,
    isAcceptSignatureFabVisible: Boolean,
    isDeviceInLandscape: Boolean,
    hasSpaceForDialog: Boolean,
    canvasListener: SignatureCanvasView.Listener,
    signatureOptions: ElectronicSignatureOptions,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    onAcceptSignatureClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Either flag picks the column layout. For example, in portrait with hasSpaceForDialog false,
    // the value is false and the overlay branch runs.
    val showLayoutWithColumn = isDeviceInLandscape || hasSpaceForDialog
    // The first color option seeds the state. rememberSaveable keeps it across recreation, so
    // after a rotation both views are rebuilt with the last picked color instead of the first
    // option.
    var colorInk by rememberSaveable { mutableIntStateOf(signatureOptions.signatureColorOptions.option1(context)) }

    // Children paint in declaration order, so the accept button, declared last, sits above the
    // canvas and controls in both branches.
    Box(
        modifier = modifier
            .background(colorResource(id = R.color.pspdf__electronic_signature_bg_color))
    ) {
        if (showLayoutWithColumn) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top
            ) {
                // The factory runs only when this AndroidView is created. It configures the
                // caller's canvas instance, so the ink color set here is just the starting value,
                // and later picks arrive through the picker listener. weight(1f) gives the canvas
                // all the height that the divider and control strip leave over.
                AndroidView(
                    factory = { context ->
                        drawElectronicSignatureCanvasView.apply {
                            setListener(canvasListener)
                            setInkColor(colorInk)
                            setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_white))
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f)
                )

                val dividerHeightIntSize = dimensionResource(id = R.dimen.pspdf__signatures_divider_height)
                // The thickness comes from a dimension resource, but the color is a fixed literal
                // rather than a resource.
                Divider(color = Color(0xFF_A9_A9_ABL), thickness = dividerHeightIntSize)

                // The picker and the save chip share this strip: the picker is pinned to the
                // bottom start and the chip to the bottom center.
                Box(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    AndroidView(
                        factory = {
                            ElectronicSignatureControllerView(it).apply {
                                // The listener updates both targets. The state lets a re-created
                                // picker and canvas restore the selection, and the direct call is
                                // needed because the canvas factory does not run again on
                                // recomposition.
                                setListener { color ->
                                    colorInk = color
                                    drawElectronicSignatureCanvasView.setInkColor(color)
                                }
                                // Buttons are built from the same options that seeded colorInk,
                                // and only then is the current color marked as selected.
                                initColorButtons(signatureOptions.signatureColorOptions)
                                setOrientation(ElectronicSignatureControllerView.Orientation.HORIZONTAL)
                                setCurrentlySelectedColor(colorInk)
                            }
                        },
                        modifier = Modifier.align(Alignment.BottomStart)
                    )

                    SaveSignature(
                        isSaveChipVisible = isSaveChipVisible,
                        isSaveChipSelected = isSaveChipSelected,
                        onSignatureSaveStateChange = onSignatureSaveStateChange,
                        modifier = Modifier
                            .padding(
                                bottom = dimensionResource(R.dimen.pspdf__signatures_save_chip_bottom_margin),
                            )
                            .align(Alignment.BottomCenter)
                    )
                }
            }
        } else {
            // In the overlay branch the canvas fills the whole Box. The Row declared after it is
            // drawn on top of the canvas's bottom edge.
            AndroidView(
                factory = {
                    drawElectronicSignatureCanvasView.apply {
                        setListener(canvasListener)
                        setInkColor(colorInk)
                        setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_white))
                    }
                },
                modifier = Modifier
                    .fillMaxSize()
            )

            // The Row is aligned to the Box's bottom start, and Alignment.Bottom lines up the
            // bottom edges of the picker and the chip.
            Row(
                verticalAlignment = Alignment.Bottom,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
            ) {
                AndroidView(
                    factory = {
                        ElectronicSignatureControllerView(it).apply {
                            setListener { color ->
                                colorInk = color
                                drawElectronicSignatureCanvasView.setInkColor(color)
                            }
                            initColorButtons(signatureOptions.signatureColorOptions)
                            // This branch uses a vertical picker, while the column branch uses a
                            // horizontal one. The listener and selection logic are otherwise the
                            // same.
                            setOrientation(ElectronicSignatureControllerView.Orientation.VERTICAL)
                            setCurrentlySelectedColor(colorInk)
                        }
                    }
                )

                // This is the save-chip bottom margin dimension, the same value the column branch
                // uses as the chip's bottom padding.
                val dividerHeightIntSize =
                    dimensionResource(id = R.dimen.pspdf__signatures_save_chip_bottom_margin)
                SaveSignature(
                    isSaveChipVisible = isSaveChipVisible,
                    isSaveChipSelected = isSaveChipSelected,
                    onSignatureSaveStateChange = onSignatureSaveStateChange,
                    modifier = Modifier.padding(
                        start = dimensionResource(R.dimen.pspdf__electronic_signature_save_signature_chip_padding),
                        bottom = dividerHeightIntSize
                    )
                )
            }
        }

        // FAB for accepting the drawn signature
        AnimatedVisibility(
            visible = isAcceptSignatureFabVisible,
            modifier = Modifier.align(Alignment.BottomEnd)
        ) {
            // The same margin is applied to both the end and bottom edges, so the button keeps an
            // equal inset from the corner.
            val fabMargin = R.dimen.pspdf__signatures_fab_margin
            // The click is passed straight to the caller. The parent AnimatedVisibility animates
            // the button in and out as isAcceptSignatureFabVisible changes.
            SignaturesFab(
                modifier = Modifier
                    .padding(
                        end = dimensionResource(id = fabMargin),
                        bottom = dimensionResource(id = fabMargin)
                    ),
                resId = R.drawable.pspdf__ic_done,
                colorBlack = colorResource(id = R.color.pspdf__color_black),
                colorTeal = colorResource(id = R.color.pspdf__color_teal),
                elevation = dimensionResource(id = R.dimen.pspdf__signatures_fab_elevation),
                onAcceptSignatureClick = onAcceptSignatureClick
            )
        }
    }
}
