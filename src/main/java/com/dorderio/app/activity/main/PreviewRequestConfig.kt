/*
 * Configures a Picasso request by applying resizeToFit. It holds no state, so a single shared
 * object serves all requests.
 */
package com.dorderio.app.activity.main

import com.squareup.picasso.RequestCreator

import com.dorderio.core.util.resizeToFit

internal object PreviewRequestConfig : (RequestCreator) -> Unit {
    override fun invoke(requestCreator: RequestCreator) {
        requestCreator.resizeToFit()
    }
}
