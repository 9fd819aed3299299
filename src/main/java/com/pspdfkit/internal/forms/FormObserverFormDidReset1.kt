package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormField
import io.reactivex.rxjava3.functions.Consumer

/**
 * Notifies the form field listeners that the given widget's form field was reset.
 */
internal class FormObserverFormDidReset1(
    private val widgetId: Int,
    private val observer: FormObserver
) : Consumer<FormField> {

    /**
     * Any kind of field is accepted here. Only a null field is skipped.
     */
    override fun accept(field: FormField?) {
        if (field == null) {
            return
        }
        val formElement = field.getFormElement(widgetId)
        // If the widget id does not belong to this field, no reset is reported.
        if (formElement == null) {
            return
        }
        observer.formFieldsListeners.forEach { listener ->
            listener.onFormFieldReset(field, formElement)
        }
    }
}
