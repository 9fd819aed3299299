/*
 * Picasso request callback that passes each request it receives through the limitSize extension
 * from the core base package.
 */
package com.dorderio.app.activity.main

import com.squareup.picasso.RequestCreator

import com.dorderio.core.base.limitSize

object ImageConfigurer : (RequestCreator) -> Unit {
    override fun invoke(request: RequestCreator) {
        configureImage(request)
    }

    private fun configureImage(request: RequestCreator) {
        request.limitSize()
    }
}
