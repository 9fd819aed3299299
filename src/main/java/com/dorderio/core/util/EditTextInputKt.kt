package com.dorderio.core.util

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The result code a screen sets when its work went through. */
val successResultCode: Int get() = Activity.RESULT_OK

/** The string, or null when it is null or empty. */
val String?.nonEmptyOrNull: String? get() = this?.takeIf { it.isNotEmpty() }

/** The field's text without leading and trailing blanks. */
val TextView.sanitizedContent: String? get() = text?.toString()?.trim()

private val sanitizerDisabled = WeakHashMap<TextView, Boolean>()

/** Whether the field's input filters (setupUrlInput's) clean what is typed or set; on unless switched off. */
var TextView.autoTextSanitizerEnabled: Boolean
    get() = sanitizerDisabled[this] != true
    set(value) { if (value) sanitizerDisabled.remove(this) else sanitizerDisabled[this] = true }

/** Calls [action] after each change of the text, with the changed text and where and how it changed. */
fun TextView.afterTextChanged(action: (text: CharSequence, start: Int, before: Int, count: Int) -> Unit) =
    addTextChangedListener(object : TextWatcher {
        private var start = 0
        private var before = 0
        private var count = 0

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            this.start = start
            this.before = before
            this.count = count
        }

        override fun afterTextChanged(s: Editable) = action(s, start, before, count)
    })

/** Runs [block] on the main thread, at once up to its first suspension when called there. */
fun CoroutineScope.launchUiNow(block: suspend CoroutineScope.() -> Unit): Job =
    launch(Dispatchers.Main.immediate, CoroutineStart.UNDISPATCHED, block)

/** The errors shown on a form's fields. */
object InputErrors {
    fun clearErrors(vararg fields: EditText) = fields.forEach { it.clearError() }
}
