/*
 * Hosts a Compose screen for drawing an electronic signature and adds it full-size inside a
 * RelativeLayout, passing a DrawElectronicSignatureCanvasView into the composable. The layout
 * registers itself as the canvas listener, so drawing callbacks flip a Compose state that shows
 * the accept button once any stroke has enough points. Accepting reads the drawn signature and
 * hands it to the layout listener, together with its UI data and the save-chip choice. Every
 * constructor calls init, which sets the view id and builds this content.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.ComposeView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.DrawElectronicSignatureScreen
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

class DrawElectronicSignatureLayout : ElectronicSignatureLayout, SignatureCanvasView.Listener {
    /**
     * Created once per layout and shared with the composable, so the screen draws on the same
     * canvas that reset and the accept handler use.
     */
    private val drawElectronicSignatureCanvasView: DrawElectronicSignatureCanvasView = DrawElectronicSignatureCanvasView(context)
    /**
     * Starts hidden and is set true only by drawing or restore callbacks when a stroke qualifies;
     * it goes back to false only when the canvas is cleared.
     */
    private val isAcceptSignatureFabVisible = mutableStateOf(false)
    /**
     * Computed once in init from the dialog width and height dimension resources, then passed
     * unchanged to the screen.
     */
    private var hasSpaceForDialog: Boolean = false
    /**
     * Kept on the layout rather than inside the composition so that onAcceptSignatureClick can
     * read the chip's current value.
     */
    private val isSaveSignatureChipSelected = mutableStateOf(false)

    constructor(context: Context, signatureOptions: ElectronicSignatureOptions) : super(context) {
        init(context, signatureOptions)
    }

    constructor(context: Context, attrs: AttributeSet?, signatureOptions: ElectronicSignatureOptions) : super(context, attrs) {
        init(context, signatureOptions)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        signatureOptions: ElectronicSignatureOptions,
    ) : super(context, attrs, defStyleAttr) {
        init(context, signatureOptions)
    }

    private fun init(context: Context, options: ElectronicSignatureOptions) {
        id = R.id.pspdf__electronic_signatures_draw_signature
        hasSpaceForDialog = DeviceUtils.hasSpaceForDialog(
            context.resources,
            R.dimen.pspdf__electronic_signature_dialog_width,
            R.dimen.pspdf__electronic_signature_dialog_height,
        )

        drawElectronicSignatureCanvasView.setEnableStylusAutoDetection(options.enableStylusOnDetection)
        val view = context.createComposeView().apply {
            setContent {
                val isSaveChipVisible by rememberSaveable {
                    // The save chip is shown only under the SAVE_IF_SELECTED strategy; every other
                    // strategy hides it.
                    mutableStateOf(options.signatureSavingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED)
                }
                // Reads the layout's own chip state, which the chip click callback below writes
                // to.
                val isSaveChipSelected by rememberSaveable { isSaveSignatureChipSelected }
                DrawElectronicSignatureScreen(
                    signatureCanvasView = drawElectronicSignatureCanvasView,
                    isSaveSignatureChipSelected = isSaveChipSelected,
                    signatureOptions = options,
                    isSaveChipVisible = isSaveChipVisible,
                    isAcceptSignatureButtonVisible = isAcceptSignatureFabVisible.value,
                    onSaveSignatureChipClicked = { isSaveSignatureChipSelected.value = it },
                    onAcceptSignature = { onAcceptSignatureClick() },
                    canvasViewListener = this@DrawElectronicSignatureLayout,
                    isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
                    hasSpaceForDialog = hasSpaceForDialog,
                )
            }
        }
        addView(view, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
    }

    private fun onAcceptSignatureClick() {
        // If the canvas holds no signature, or no listener is set, nothing is reported.
        var signature: Signature? = drawElectronicSignatureCanvasView.currentlyDrawnSignature
        electronicSignatureLayoutListener?.run {
            signature?.let {
                // The UI data is reported before onSignatureCreated, and both calls use the same
                // signature instance.
                onSignatureUiDataCollected(it, drawElectronicSignatureCanvasView.createCurrentlyDrawnSignatureUiData())
                onSignatureCreated(it, isSaveSignatureChipSelected.value)
            }
        }
    }

    private fun shouldShowAcceptButton(): Boolean {
        // A single stroke of 9 points keeps the button hidden, while a stroke of 10 or more points
        // shows it. If there are no lines (null), the result is false.
        return drawElectronicSignatureCanvasView.getCurrentLines()?.any { it.pointCount >= MINIMUM_VALID_LINE_POINTS } ?: false
    }

    override val canvasView: SignatureCanvasView
        get() = drawElectronicSignatureCanvasView

    override fun onDrawingStart() {
        // No-op
    }

    override fun onDrawingUpdated() {
        // This callback only ever sets the state to true, so a later short stroke never hides a
        // button that is already shown.
        if (shouldShowAcceptButton()) isAcceptSignatureFabVisible.value = true
    }

    override fun onSignatureCanvasCleared() {
        isAcceptSignatureFabVisible.value = false
    }

    override fun onSignatureRestored() {
        if (shouldShowAcceptButton()) isAcceptSignatureFabVisible.value = true
    }

    override fun reset() {
        drawElectronicSignatureCanvasView.clearCanvas()
    }

    companion object {
        /**
         * Minimum point count a single stroke needs before the accept button appears.
         */
        private const val MINIMUM_VALID_LINE_POINTS = 10
    }
}
