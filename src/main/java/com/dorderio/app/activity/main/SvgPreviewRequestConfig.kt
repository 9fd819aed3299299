/*
 * Picasso request configuration with the same effect as the plain preview one: it only calls
 * resizeToFit on the request.
 */
package com.dorderio.app.activity.main

import com.squareup.picasso.RequestCreator

import com.dorderio.core.util.resizeToFit

internal object SvgPreviewRequestConfig : (RequestCreator) -> Unit {
    override fun invoke(requestCreator: RequestCreator) {
        requestCreator.resizeToFit()
    }
}
