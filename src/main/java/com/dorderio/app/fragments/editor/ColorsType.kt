package com.dorderio.app.fragments.editor

/** Where a colour of the colour picker comes from. */
enum class ColorsType {
    DEFAULT, RECENT, DESIGN, EXTRACTED, USER_ASSETS, COMPANY_ASSETS
}
