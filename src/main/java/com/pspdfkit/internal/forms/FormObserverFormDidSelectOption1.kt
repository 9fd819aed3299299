/*
 * Packs a widget id and the selected option indices into an RxJava Consumer that, once handed the
 * resolved form field, forwards them to the observer's choice field listeners.
 */
package com.pspdfkit.internal.forms

import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ChoiceFormField
import com.pspdfkit.forms.FormField
import io.reactivex.rxjava3.functions.Consumer

/**
 * Notifies the choice field listeners about the options selected on the given widget.
 */
internal class FormObserverFormDidSelectOption1(
    private val widgetId: Int,
    private val observer: FormObserver,
    private val selectedValue: java.util.ArrayList<Int>
) : Consumer<FormField> {

    override fun accept(formField: FormField) {
        // Only choice fields are handled; other types are ignored.
        if (!(formField is ChoiceFormField)) {
            return
        }
        val formElement = formField.getFormElement(widgetId) as ChoiceFormElement?
        if (formElement == null) {
            return
        }
        // Each listener receives the same list object held by this consumer.
        observer.choiceFieldsListeners.forEach { listener ->
            listener.onOptionSelected(formField, formElement, selectedValue)
        }
    }
}
