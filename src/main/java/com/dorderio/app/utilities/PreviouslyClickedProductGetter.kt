/*
 * Returns the product string fixed at construction on every invocation.
 */
package com.dorderio.app.utilities

class PreviouslyClickedProductGetter(private val previouslyClickedProduct: String) : () -> String {
    override fun invoke(): String = previouslyClickedProduct
}
