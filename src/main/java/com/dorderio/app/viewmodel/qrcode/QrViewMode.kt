package com.dorderio.app.viewmodel.qrcode

/** What the QR code holds: a link, or a contact card (vCard). */
enum class QrViewMode {
    Qr,
    ContactCard
}
