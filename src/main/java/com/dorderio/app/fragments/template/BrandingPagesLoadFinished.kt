/*
 * A suspend callback, run with a coroutine scope, that calls showError on the Templates screen and
 * then hides its progress indicator.
 */
package com.dorderio.app.fragments.template

import android.view.View
import com.dorderio.app.utilities.showError
import kotlinx.coroutines.CoroutineScope

class BrandingPagesLoadFinished(private val templates: Templates) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        templates.showError()
        templates.setProgressVisibility(View.GONE)
    }
}
