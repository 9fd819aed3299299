/*
 * Posts a cmdRequestLayers event with its flag set, passing 0L to post.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

object RequestLayersAction : () -> Unit {
    override fun invoke() {
        Event("cmdRequestLayers", flag = true).post(0L)
    }
}
