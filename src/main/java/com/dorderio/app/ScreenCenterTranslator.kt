/*
 * Shifts a view so its content's top edge sits at half of screenHeight.
 */
package com.dorderio.app

import android.view.View

class ScreenCenterTranslator(private val screenHeight: Float) : (View) -> Unit {
    override fun invoke(view: View) {
        view.translationY = screenHeight / 2 - view.top - view.paddingTop
    }

}
