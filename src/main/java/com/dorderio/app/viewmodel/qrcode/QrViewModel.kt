/*
 * Keeps the QR screen's editable state in private fields and turns each QrViewAction into a new
 * QrViewState. dispatch changes those fields, may restart the preview job, then publishes; the
 * preview job publishes a second time once its SVG is ready off the main thread. viewState() is
 * rebuilt from the fields on each publish, so submitEnabled and the premium flags follow the
 * latest qr. A created code leaves through created only when FieldsJoined passes the checks in
 * submit.
 */
package com.dorderio.app.viewmodel.qrcode

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorderio.app.utilities.isPremium
import com.dorderio.core.base.toHex
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The QR code screen: the link or contact card being encoded, its look, and a preview drawn with
 * ZXing. A contact card needs a plan; asking for one without shows the upgrade notice instead.
 */
@HiltViewModel
class QrViewModel @Inject constructor(private val mapper: QrStateToCreateQrMapper) : ViewModel() {
    /**
     * Replaced by copies rather than changed in place, so a coroutine holding an earlier snapshot
     * keeps seeing the same values.
     */
    private var qr = QrState()
    private var optionsExpanded = false
    private var modal: QrViewModal? = null
    private var gateVisible = false
    private var previewData = ""
    private var previewJob: Job? = null

    /**
     * Must stay below the fields above, because viewState() reads them while this initialiser
     * runs; previewData is still "", so the preview stays empty until load() or an edit runs
     * updatePreview.
     */
    private val _state = MutableStateFlow(viewState())
    val state: StateFlow<QrViewState> = _state

    /**
     * The buffer of one lets emit return without waiting for a slow collector; with replay 0, a
     * code emitted while nothing collects is not kept for later collectors.
     */
    private val _created = MutableSharedFlow<String>(extraBufferCapacity = 1)

    /** Each QR code created, as QrStateToCreateQrMapper writes it. */
    val created: SharedFlow<String> = _created

    /** Draws the first preview. */
    fun load() = updatePreview()

    /**
     * Every branch finishes its change synchronously, and the publish at the end shows it at once;
     * the text, mode and slider branches also start a preview that publishes again later.
     */
    fun dispatch(action: QrViewAction) {
        when (action) {
            is QrViewAction.TextChanged -> {
                val field = qr.textFields.getValue(action.field)
                // invalid is recomputed from the new text on each change; for example, "a@b" in
                // Email stays invalid until it matches EMAIL_ADDRESS.
                qr = qr.copy(textFields = qr.textFields + (action.field to field.copy(text = action.text, invalid = isInvalid(action.field, action.text))))
                updatePreview()
            }
            is QrViewAction.ModeChanged -> {
                qr = qr.copy(mode = action.mode)
                // Clears the upgrade notice, so it shows again only after another FieldsJoined is
                // refused.
                gateVisible = false
                updatePreview()
            }
            is QrViewAction.SliderChanged -> {
                qr = qr.copy(padding = action.value)
                updatePreview()
            }
            QrViewAction.OptionsToggled -> optionsExpanded = !optionsExpanded
            QrViewAction.MoreInfoClicked -> modal = QrViewModal.MoreInfoSheet
            is QrViewAction.FieldSelected -> {
                val field = qr.textFields.getValue(action.field)
                // Once visible, the field drops out of viewState's fields list of optional fields
                // still to pick.
                qr = qr.copy(textFields = qr.textFields + (action.field to field.copy(visible = true)))
            }
            QrViewAction.DialogDismissed -> modal = null
            // svgOf does not draw the logo, so no preview redraw is needed.
            QrViewAction.LogoRemoved -> qr = qr.copy(logoUrl = "")
            QrViewAction.FieldsJoined -> submit()
        }
        publish()
    }

    private fun submit() {
        val view = viewState()
        // The view is built afresh so the checks use the current qr and plan; the gate flag set
        // below reaches the screen through dispatch's publish.
        if (!view.submitEnabled) return
        if (view.submitRequiresPremium) {
            gateVisible = true
            return
        }
        // Snapshot taken now, so edits made before the coroutine runs do not change what is
        // mapped.
        val request = qr
        viewModelScope.launch { _created.emit(mapper.map(request)) }
    }

    private fun publish() {
        _state.value = viewState()
    }

    private fun text(field: QrViewTextField) = qr.textFields.getValue(field).text.trim()

    /**
     * Blank text is never invalid, so emptying a field clears its error; required fields are
     * checked in isComplete instead.
     */
    private fun isInvalid(field: QrViewTextField, text: String) = text.isNotBlank() && when (field) {
        QrViewTextField.Url, QrViewTextField.WebsiteLink -> !Patterns.WEB_URL.matcher(text.trim()).matches()
        QrViewTextField.Email -> !Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()
        else -> false
    }

    /**
     * Only the current mode's fields count, so an invalid Email left in contact mode does not
     * block a link.
     */
    private fun modeFields() = qr.textFields.filterKeys { it.mode == qr.mode }

    /**
     * Example: ContactCard with FirstName "Ann" and Email "x" gives false, because Email is
     * invalid; with Email emptied it gives true.
     */
    private fun isComplete() = modeFields().none { it.value.invalid } && when (qr.mode) {
        QrViewMode.Qr -> text(QrViewTextField.Url).isNotEmpty()
        QrViewMode.ContactCard -> text(QrViewTextField.FirstName).isNotEmpty() || text(QrViewTextField.LastName).isNotEmpty()
    }

    private fun viewState(): QrViewState {
        // Read once, so submitRequiresPremium and showPremiumBadge agree; textFields below hides
        // the other mode's fields without clearing their own visible flag.
        val premium = isPremium()
        return QrViewState(
            mode = qr.mode,
            textFields = qr.textFields.mapValues { (field, value) -> value.copy(visible = value.visible && field.mode == qr.mode) },
            sliderValue = qr.padding,
            optionsExpanded = optionsExpanded,
            submitRequiresPremium = qr.mode == QrViewMode.ContactCard && !premium,
            submitEnabled = isComplete(),
            showPremiumBadge = !premium,
            gateVisible = gateVisible,
            accentColor = qr.foregroundColor,
            secondaryColor = qr.backgroundColor,
            previewData = previewData,
            logo = qr.logoUrl,
            modal = modal,
            fields = QrViewTextField.values().filter { it.optional && it.mode == qr.mode && !qr.textFields.getValue(it).visible }
        )
    }

    /** The text the code encodes: the link, or the contact card as a vCard. */
    private fun content(): String = when (qr.mode) {
        QrViewMode.Qr -> text(QrViewTextField.Url)
        // Example: Ann, Lee and birthday 1990/05/04 give N:Lee;Ann, FN:Ann Lee and
        // BDAY:1990-05-04; empty optional fields map to null and are dropped, and the FN trim
        // removes the space when one name is missing.
        QrViewMode.ContactCard -> listOfNotNull(
            "BEGIN:VCARD",
            "VERSION:3.0",
            "N:${text(QrViewTextField.LastName)};${text(QrViewTextField.FirstName)}",
            "FN:${"${text(QrViewTextField.FirstName)} ${text(QrViewTextField.LastName)}".trim()}",
            text(QrViewTextField.Phone).takeIf { it.isNotEmpty() }?.let { "TEL:$it" },
            text(QrViewTextField.Email).takeIf { it.isNotEmpty() }?.let { "EMAIL:$it" },
            text(QrViewTextField.JobTitle).takeIf { it.isNotEmpty() }?.let { "TITLE:$it" },
            text(QrViewTextField.Company).takeIf { it.isNotEmpty() }?.let { "ORG:$it" },
            text(QrViewTextField.Address).takeIf { it.isNotEmpty() }?.let { "ADR:;;$it" },
            text(QrViewTextField.WebsiteLink).takeIf { it.isNotEmpty() }?.let { "URL:$it" },
            text(QrViewTextField.Birthday).takeIf { it.isNotEmpty() }?.let { "BDAY:${it.replace("/", "-")}" },
            "END:VCARD"
        ).joinToString("\n")
    }

    private fun updatePreview() {
        // Incomplete or invalid input gives empty content, which skips encoding and leaves the
        // preview empty.
        val content = if (isComplete()) content() else ""
        val state = qr
        // Cancelling the older job keeps its slower result from overwriting a newer one, since a
        // cancelled withContext does not return its value.
        previewJob?.cancel()
        previewJob = viewModelScope.launch {
            // Encoding runs on Default; the assignment and the publish run back on
            // viewModelScope's dispatcher.
            previewData = withContext(Dispatchers.Default) { if (content.isEmpty()) "" else svgOf(content, state) }
            publish()
        }
    }

    /** The code of [content] as SVG, one square per dark module, in the colours of [state]. */
    private fun svgOf(content: String, state: QrState): String {
        // A size of 0 lets QRCodeWriter use the smallest matrix, and MARGIN adds padding modules
        // on each side; for example, 21 modules with padding 2 give a 25×25 matrix.
        val matrix = QRCodeWriter().encode(
            content, BarcodeFormat.QR_CODE, 0, 0,
            mapOf(EncodeHintType.MARGIN to state.padding, EncodeHintType.CHARACTER_SET to "UTF-8")
        )
        val squares = StringBuilder()
        for (y in 0 until matrix.height)
            for (x in 0 until matrix.width)
                // Each dark module becomes a unit square: (3,5) gives "M3 5h1v1h-1z".
                if (matrix[x, y]) squares.append("M$x ${y}h1v1h-1z")
        // The viewBox is in module units so the SVG scales to any size; crispEdges avoids seams
        // between squares, and the background rect also fills the quiet zone.
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 ${matrix.width} ${matrix.height}\" shape-rendering=\"crispEdges\">" +
            "<rect width=\"100%\" height=\"100%\" fill=\"${state.backgroundColor.toHex()}\"/>" +
            "<path d=\"$squares\" fill=\"${state.foregroundColor.toHex()}\"/></svg>"
    }
}
