package com.dorderio.app.activity.main

import com.dorderio.app.Dorderio

/**
 * Only a premium session may proceed.
 */
fun canProceedWithPages() = Dorderio.userSession().run {
    isPremium
}
