/*
 * Resets the editor's shopping cart, passing true, then runs the follow-up action it was given.
 */
package com.dorderio.app.activity.main

internal class ClearShoppingCartCallback(private val activity: DesignEditorActivity, private val andDo: () -> Unit) : () -> Unit {
    override fun invoke() {
        activity.resetShoppingCart(true)
        andDo()
    }
}
