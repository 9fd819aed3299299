package com.dorderio.app.viewmodel.qrcode

/** The text fields of the QR code screen; [optional] ones show once picked from "more info". */
enum class QrViewTextField(val mode: QrViewMode, val optional: Boolean = false) {
    Url(QrViewMode.Qr),
    FirstName(QrViewMode.ContactCard),
    LastName(QrViewMode.ContactCard),
    Phone(QrViewMode.ContactCard),
    Email(QrViewMode.ContactCard),
    JobTitle(QrViewMode.ContactCard, true),
    Company(QrViewMode.ContactCard, true),
    Address(QrViewMode.ContactCard, true),
    WebsiteLink(QrViewMode.ContactCard, true),
    Birthday(QrViewMode.ContactCard, true)
}
