package com.dorderio.app.model

/** What the user can do about a file whose upload, import or conversion stopped. */
enum class FileAction {
    OPEN, RETRY, CONTACT, UPLOAD_AGAIN, UPLOAD_OTHER, UPGRADE, UPGRADE_PROCESSING, BUY_CREDITS, ENTER_PASSWORD,
    REENTER_PASSWORD, REPLACE_MISSING_FONTS
}
