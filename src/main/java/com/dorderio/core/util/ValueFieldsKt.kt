package com.dorderio.core.util

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.dorderio.core.base.decimalFormatSymbols

/**
 * After each edit, puts the field's text in the form [formatter] gives the new text, with the text
 * before the edit; text it maps to null stays as typed. The watcher is returned so it can be removed.
 */
fun TextView.addFormatterWithOldText(formatter: (oldText: String, newText: String) -> String?): TextWatcher {
    val watcher = object : TextWatcher {
        var oldText = ""
        var formatting = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            oldText = s?.toString().orEmpty()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            if (formatting) return
            val formatted = formatter(oldText, s.toString())
            if (formatted != null && formatted != s.toString()) {
                formatting = true
                s.replace(0, s.length, formatted)
                formatting = false
                // The formatted text goes through the formatter once more, as typed text does.
                formatter(oldText, formatted)
            }
        }
    }
    addTextChangedListener(watcher)
    return watcher
}

/** As [addFormatterWithOldText], for a [formatter] of the new text only. */
fun TextView.addFormatter(formatter: (String) -> String?): TextWatcher =
    addFormatterWithOldText { _, newText -> formatter(newText) }

/** The keyboard's Done ends the typing: the field gives up its focus. */
fun TextView.handleImeActionDone() = setOnEditorActionListener { v, actionId, _ ->
    if (actionId == EditorInfo.IME_ACTION_DONE) {
        v.clearFocus()
        true
    } else
        false
}

/** A whole typed number ("12", "-3"), else null. */
private fun String.parseWholeNumber(): Int? = trim().takeIf { it.matches(Regex("-?\\d+")) }?.toIntOrNull()

/** A complete typed number in the locale's or the plain form ("12", "12.5", "12,5"), else null ("12." is still being typed). */
private fun String.parseFullDecimal(): Double? = trim()
    .replace(decimalFormatSymbols().decimalSeparator, '.')
    .takeIf { it.matches(Regex("-?\\d+(\\.\\d+)?")) }
    ?.toDoubleOrNull()

/** The typed whole number within [min]..[max] (outside values are brought to the nearest end), or null. */
fun String.toIntInRange(min: Int, max: Int): Int? = parseWholeNumber()?.coerceIn(min, max)

/** The typed whole number, at most [max], or null. */
fun String.toIntUpTo(max: Int): Int? = parseWholeNumber()?.coerceAtMost(max)

/** The typed number within [min]..[max] (outside values are brought to the nearest end), or null. */
fun String.toDoubleInRange(min: Int, max: Int): Double? = parseFullDecimal()?.coerceIn(min.toDouble(), max.toDouble())

/** The typed number, at most [max], or null. */
fun String.toDoubleUpTo(max: Int): Double? = parseFullDecimal()?.coerceAtMost(max.toDouble())
