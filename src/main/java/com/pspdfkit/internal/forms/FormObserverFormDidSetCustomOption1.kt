/*
 * Packs a widget id and a custom option string into an RxJava Consumer that, once handed the
 * resolved form field, forwards it to the observer's choice field listeners.
 */
package com.pspdfkit.internal.forms

import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ChoiceFormField
import com.pspdfkit.forms.FormField
import io.reactivex.rxjava3.functions.Consumer

/**
 * Notifies the choice field listeners about the custom option set on the given widget.
 */
internal class FormObserverFormDidSetCustomOption1(
    private val widgetId: Int,
    private val observer: FormObserver,
    private val customValue: String
) : Consumer<FormField> {

    override fun accept(formField: FormField) {
        if (!(formField is ChoiceFormField)) {
            return
        }
        // A null element means the widget is not in this field, so nothing is sent.
        val formElement = formField.getFormElement(widgetId) as ChoiceFormElement?
        if (formElement == null) {
            return
        }
        observer.choiceFieldsListeners.forEach { listener ->
            listener.onCustomOptionSet(formField, formElement, customValue)
        }
    }
}
