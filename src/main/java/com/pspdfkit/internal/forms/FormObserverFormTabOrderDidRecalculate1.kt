package com.pspdfkit.internal.forms

/**
 * Tells the form cache that the tab order of the given provider has changed.
 */
internal class FormObserverFormTabOrderDidRecalculate1(
    private val formProvider: InternalFormProvider,
    private val providerIndex: Int
) : () -> Unit {

    override fun invoke() {
        // Only the cache entry for this provider index is notified.
        formProvider.formCache.onTabOrderChanged(providerIndex)
    }
}
