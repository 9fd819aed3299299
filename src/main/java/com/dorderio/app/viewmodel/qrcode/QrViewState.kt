package com.dorderio.app.viewmodel.qrcode

/** What the QR code screen shows. */
data class QrViewState(
    val mode: QrViewMode,
    val textFields: Map<QrViewTextField, QrTextFieldState>,
    val sliderValue: Int,
    val optionsExpanded: Boolean,
    val submitRequiresPremium: Boolean,
    val submitEnabled: Boolean,
    val showPremiumBadge: Boolean,
    /** The upgrade notice, shown after a premium code was asked for without a plan. */
    val gateVisible: Boolean,
    val accentColor: Int,
    val secondaryColor: Int,
    /** The preview as SVG markup; empty while there is nothing to encode. */
    val previewData: String,
    val logo: String,
    val modal: QrViewModal?,
    /** The optional fields not shown yet. */
    val fields: List<QrViewTextField>
)
