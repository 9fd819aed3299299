package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormField

/**
 * Looks up a form field by its fully qualified name in the form cache.
 */
internal class FormObserverGetFormFieldAsync1(
    private val formProvider: InternalFormProvider,
    private val providerIndex: Int,
    private val formFieldFQN: String
) : () -> FormField? {

    override fun invoke(): FormField? {
        // Returns whatever the cache holds for this provider index and name, which may be null.
        return formProvider.formCache.getFieldByFullyQualifiedName(providerIndex, formFieldFQN)
    }
}
