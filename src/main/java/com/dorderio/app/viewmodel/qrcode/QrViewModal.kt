package com.dorderio.app.viewmodel.qrcode

/** A dialog the QR code screen shows over itself. */
enum class QrViewModal {
    /** The optional contact fields to add. */
    MoreInfoSheet
}
