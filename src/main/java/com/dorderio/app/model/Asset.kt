package com.dorderio.app.model

/** A brand kit asset: the brand kit item a licence or an upload became. */
typealias Asset = BrandKitItem
