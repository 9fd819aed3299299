/*
 * By default, runWhenReady runs the given callback immediately, before returning.
 */
package com.dorderio.app.fragments.tour

interface DeferredAction {
    fun runWhenReady(andDo: () -> Unit) = andDo()
}
