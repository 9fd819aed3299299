package com.dorderio.app.viewmodel.qrcode

/** What the user did on the QR code screen. */
sealed class QrViewAction {
    data class TextChanged(val field: QrViewTextField, val text: String) : QrViewAction()
    data class ModeChanged(val mode: QrViewMode) : QrViewAction()
    data class SliderChanged(val value: Int) : QrViewAction()
    object OptionsToggled : QrViewAction()
    object MoreInfoClicked : QrViewAction()
    data class FieldSelected(val field: QrViewTextField) : QrViewAction()
    object DialogDismissed : QrViewAction()
    object LogoRemoved : QrViewAction()

    /** Every pending text change has been dispatched: the QR code is created. */
    object FieldsJoined : QrViewAction()
}
