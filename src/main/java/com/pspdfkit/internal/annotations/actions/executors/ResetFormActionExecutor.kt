/*
 * Resets the form fields a reset-form action targets: the fields are resolved asynchronously, then
 * reset on the Android main thread by the document's form provider, with the action's exclude flag
 * passed along.
 */
package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.ResetFormAction
import com.pspdfkit.forms.FormField
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class ResetFormActionExecutor(private val documentView: DocumentView) : ActionExecutor<ResetFormAction> {
    override fun executeAction(action: ResetFormAction, actionSender: ActionSender?): Boolean {
        // Get the document instance.
        val document = documentView.document ?: return false
        // A failure to resolve the target fields reaches the error callback, where it is only
        // logged.
        action.getTargetFormFieldsAsync(document).observeOn(AndroidSchedulers.mainThread()).subscribe(
            /* next = */ { formFields: List<FormField> ->
            document.formProvider.resetFormFields(formFields, action.shouldExcludeFormFields())
        },
            /* error = */ { throwable: Throwable ->
                PdfLog.e("PSPDF.ResetFormActExec", throwable, "Error while resetting form fields.")
            })

        // True is returned at once, before any field is reset; only a missing document gives
        // false.
        return true
    }
}
