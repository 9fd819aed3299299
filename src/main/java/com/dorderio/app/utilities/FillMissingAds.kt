/*
 * Requests as many native ads as the shared counter holds when the call is made.
 */
package com.dorderio.app.utilities

import kotlin.jvm.internal.Ref

internal class FillMissingAds(
        private val adList: NativeAds,
        private val missingAds: Ref.IntRef
) {

    fun fillMissingAds() {
        adList.requestAds(missingAds.element)
    }
}
