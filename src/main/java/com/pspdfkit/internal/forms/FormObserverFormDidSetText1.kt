/*
 * Packs a widget id and new plain text into an RxJava Consumer that, once handed the resolved form
 * field, forwards it to the observer's text field listeners.
 */
package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormField
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextFormField
import io.reactivex.rxjava3.functions.Consumer

/**
 * Notifies the text field listeners about the new text of the given widget.
 */
internal class FormObserverFormDidSetText1(
    private val widgetId: Int,
    private val observer: FormObserver,
    private val newText: String
) : Consumer<FormField> {

    override fun accept(formField: FormField) {
        if (!(formField is TextFormField)) {
            return
        }
        // The lookup by widget id selects the element to report; null stops here.
        val formElement = formField.getFormElement(widgetId) as TextFormElement?
        if (formElement == null) {
            return
        }
        observer.textFieldsListeners.forEach { listener ->
            listener.onTextChanged(formField, formElement, newText)
        }
    }
}
