package com.dorderio.core.util

import android.text.InputFilter
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout

/** The number a user typed ("12.5" or "12,5"); null when the text holds none. */
fun String.parseDouble(): Double? = trim().replace(',', '.').toDoubleOrNull()

/**
 * A typed or given number in its plain form: a decimal comma becomes a point, and zeros after the
 * point are dropped with the point itself when nothing else follows it ("210.0" becomes "210").
 */
fun String.normalizedNumber(): String {
    val s = replace(',', '.')
    return if ('.' in s && s.length > 1) s.trimEnd('0').trimEnd('.') else s
}

/** The number without a needless ".0" (210.0 gives "210", 8.5 gives "8.5"). */
fun Number.toNumberString(): String {
    val d = toDouble()
    return if (d % 1.0 == 0.0) d.toLong().toString() else d.toString()
}

/** Passes each piece of text put into the field through [transform] first. */
fun TextView.addTextFilter(transform: (String) -> String) {
    filters = filters + InputFilter { source, _, _, _, _, _ -> transform(source.toString()) }
}

/** The TextInputLayout that holds this field (the grandparent, past the layout's inner frame). */
val TextView.textInputLayout: TextInputLayout?
    get() = parent?.parent as? TextInputLayout

/** Puts the field's whole text, after each edit, in the form [formatter] gives it; text it maps to null stays as typed. */
fun android.widget.EditText.setTextFormatter(formatter: (String) -> String?) {
    addTextChangedListener(object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: android.text.Editable) {
            val formatted = formatter(s.toString())
            if (formatted != null && formatted != s.toString()) s.replace(0, s.length, formatted)
        }
    })
}
