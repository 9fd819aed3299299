package com.dorderio.app.viewmodel.qrcode

import android.graphics.Color

/** A text field's content, whether it shows, and whether its content is wrong. */
data class QrTextFieldState(val text: String = "", val visible: Boolean = true, val invalid: Boolean = false)

/** The QR code being made: its content and its look. */
data class QrState(
    val mode: QrViewMode = QrViewMode.Qr,
    val textFields: Map<QrViewTextField, QrTextFieldState> =
        QrViewTextField.values().associateWith { QrTextFieldState(visible = !it.optional) },
    val foregroundColor: Int = Color.BLACK,
    val backgroundColor: Int = Color.WHITE,
    /** The quiet zone around the code, in modules. */
    val padding: Int = 2,
    val logoUrl: String = ""
)
