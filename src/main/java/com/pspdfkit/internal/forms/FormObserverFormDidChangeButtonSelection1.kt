/*
 * Packs a widget id and checked state into an RxJava Consumer that, once handed the resolved form
 * field, forwards the change to the observer's button field listeners.
 */
package com.pspdfkit.internal.forms

import com.pspdfkit.forms.EditableButtonFormElement
import com.pspdfkit.forms.EditableButtonFormField
import com.pspdfkit.forms.FormField
import io.reactivex.rxjava3.functions.Consumer

/**
 * Notifies the button field listeners that the button of the given widget was selected or deselected.
 */
internal class FormObserverFormDidChangeButtonSelection1(
    private val widgetId: Int,
    private val observer: FormObserver,
    private val isChecked: Boolean
) : Consumer<FormField> {

    override fun accept(formField: FormField) {
        // Fields of any other type end the call without notifying anyone.
        if (!(formField is EditableButtonFormField)) {
            return
        }
        val formElement = formField.getFormElement(widgetId) as EditableButtonFormElement?
        if (formElement == null) {
            // No element for this widget id also means no notification.
            return
        }
        observer.buttonFieldsListeners.forEach { listener ->
            listener.onButtonSelected(formField, formElement, isChecked)
        }
    }
}
