package com.pspdfkit.internal.views.forms.formatting

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import android.text.InputType
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.forms.FormElementExtensions

/**
 * Returns true for number input when the default keyboard is one of the Samsung keyboards
 * that don't display the comma key on the number keypad.
 */
fun isCommaNotSupported(inputFormat: TextInputFormat, contentResolver: ContentResolver): Boolean {
    if (inputFormat != TextInputFormat.NUMBER) {
        return false
    }

    // The lookup returns null when no default keyboard is set, and then neither comparison below
    // matches.
    val keyboardName = Settings.Secure.getString(contentResolver, "default_input_method")

    // The older keyboard is only treated as lacking the comma below Android O; the honeyboard
    // counts on every version.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && SAMSUNG_KEYBOARD == keyboardName) {
        return true
    }
    if (SAMSUNG_HONEYBOARD == keyboardName) {
        return true
    }

    return false
}

private fun getInputTypeForSpellCheck(spellCheck: Boolean): Int =
    if (spellCheck) {
        InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
    } else {
        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }

private fun getInputTypeForInputFormat(format: TextInputFormat, resolver: ContentResolver): Int =
    when {
        // This must come before the NUMBER branch, or affected keyboards would get a numeric
        // keypad with no way to type a decimal comma.
        isCommaNotSupported(format, resolver) -> InputType.TYPE_CLASS_TEXT
        format == TextInputFormat.NUMBER -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        else -> InputType.TYPE_CLASS_TEXT
    }

/**
 * Chooses the best input type for the form element.
 */
fun getBestInputType(formElement: TextFormElement, contentResolver: ContentResolver): Int {
    var inputFlags = getInputTypeForSpellCheck(formElement.isSpellCheckEnabled)

    inputFlags = if (formElement.isMultiLine) {
        inputFlags or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    } else {
        inputFlags
    }

    // A password field gets no-suggestions even with spell check on, so both flags can end up set.
    inputFlags = if (formElement.isPassword) {
        inputFlags or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    } else {
        inputFlags
    }

    return inputFlags or getInputTypeForInputFormat(formElement.inputFormat, contentResolver)
}

fun getBestInputType(formElement: ComboBoxFormElement, contentResolver: ContentResolver): Int {
    return getInputTypeForSpellCheck(formElement.isSpellCheckEnabled) or
        getInputTypeForInputFormat(FormElementExtensions.getInputFormat(formElement), contentResolver)
}

/**
 * Converts the PDF specification time format to java date format.
 *
 * @param pdfDateFormat the pdf date format
 * @return the converted date format for Java
 */
fun convertPdfDateFormatToJavaDateFormat(pdfDateFormat: String): String {
    // For example, "dd/mm/yyyy HH:MM tt" becomes "dd/MM/yyyy HH:mm a". Swapping happens before
    // "tt" is replaced.
    return pdfDateFormat.map { c ->
        // PDF and Java use 'm' and 'M' the other way round, so they are swapped.
        when (c) {
            'm' -> 'M'
            'M' -> 'm'
            else -> c
        }
    }.joinToString("").replace("tt", "a")
}

const val SAMSUNG_HONEYBOARD = "com.samsung.android.honeyboard/.service.HoneyBoardService"
const val SAMSUNG_KEYBOARD = "com.sec.android.inputmethod/.SamsungKeypad"
