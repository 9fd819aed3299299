/*
 * Groups optional callbacks for form element clicks, selection, deselection, updates, view updates
 * and validation results, and for entering, changing and exiting form editing mode; each defaults
 * to null and each returns a Boolean.
 */
package com.pspdfkit.jetpack.compose.interactors

import androidx.compose.runtime.Immutable

import com.pspdfkit.forms.FormElement
import com.pspdfkit.ui.special_mode.controller.FormEditingController

@Immutable
data class FormListener(
    val addOnFormElementClickedListener: ((FormElement) -> Boolean)? = null,
    val addOnFormElementViewUpdatedListener: ((FormElement) -> Boolean)? = null,
    val addOnFormElementValidationSuccess: ((FormElement) -> Boolean)? = null,
    val addOnFormElementValidationFailed: ((FormElement, String) -> Boolean)? = null,
    val addOnEnterFormElementEditingMode: ((FormEditingController) -> Boolean)? = null,
    val addOnChangeFormElementEditingMode: ((FormEditingController) -> Boolean)? = null,
    val addOnExitFormElementEditingMode: ((FormEditingController) -> Boolean)? = null,
    val addOnFormElementUpdatedListener: ((FormElement) -> Boolean)? = null,
    val addOnFormElementDeselectedListener: ((FormElement, Boolean) -> Boolean)? = null,
    val addOnFormElementSelectedListener: ((FormElement) -> Boolean)? = null
)
