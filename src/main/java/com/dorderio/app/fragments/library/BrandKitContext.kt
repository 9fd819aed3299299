package com.dorderio.app.fragments.library

/** Where a brand kit is shown or edited: the user's own assets or the company's. */
enum class BrandKitContext {
    USER_ASSETS,
    COMPANY_ASSETS,
    MANAGE_USER_ASSETS,
    MANAGE_COMPANY_ASSETS,
    EDITOR_USER_ASSETS,
    EDITOR_COMPANY_ASSETS,
    SETUP;

    /** The assets are the company workspace's, not the user's. */
    val isCompany: Boolean
        get() = this == COMPANY_ASSETS || this == MANAGE_COMPANY_ASSETS || this == EDITOR_COMPANY_ASSETS
}
