package com.dorderio.app

/** The store's ids of the pro plans a business plan replaces. */
object ProductIds {
    const val PRO_ANNUAL = "com.dorderio.pro.yearly.3"
}
