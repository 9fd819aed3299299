package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormField
import com.pspdfkit.internal.jni.NativeFormField

/**
 * Lets the form provider create the form field for a newly added native form field.
 */
internal class FormObserverFormDidAddFormField1(
    private val formProvider: InternalFormProvider,
    private val providerIndex: Int,
    private val nativeFormField: NativeFormField,
) : () -> FormField? {

    override fun invoke(): FormField? {
        // The result may be null, and it is returned to whoever runs this lambda without any
        // check.
        return formProvider.onFormFieldAdded(providerIndex, nativeFormField)
    }
}
