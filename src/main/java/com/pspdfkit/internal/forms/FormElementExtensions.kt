/*
 * Extension functions that let form elements run changes on their document's metadata scheduler
 * through RxJava, run JavaScript keystroke events that may accept, reformat or reject entered
 * text, read the input kind and format string from the form-changed JavaScript action, and turn a
 * choice element's selection into a comma-joined string of option labels and back. The async
 * setters call `executeAsync` or `executeAsyncCompletable`. Choice setters then run
 * `executeKeystrokeEventAndUpdateContents`, which reads contents with `getContents` and writes the
 * JavaScript result back through `setContents`.
 */
package com.pspdfkit.internal.forms

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.JavaScriptAction
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.CheckBoxFormElement
import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.RadioButtonFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.jni.NativeTextRange
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The block runs lazily on subscription, on the document's metadata scheduler. An element with no
 * document gets an immediate error instead.
 */
fun <R : Any> FormElement.executeAsync(block: FormElement.() -> R): Single<R> {
    val nativeDocument = annotation.internal.internalDocument
    return if (nativeDocument != null) {
        Single.fromCallable { block(this@executeAsync) }
            .subscribeOn((nativeDocument.getMetadataScheduler(5)))
    } else {
        Single.error(IllegalStateException("Can't set value to form elements that are not attached to a document!"))
    }
}

fun TextFormElement.executeKeystrokeEvent(
    contents: String,
    change: String,
    range: Range,
    isFinal: Boolean,
): KeystrokeEventResult {
    // Without an enabled JavaScript provider the change is spliced in locally. For example,
    // contents "abcd" with start 1, end 3 and change "X" gives "aXd".
    val javaScriptProvider = annotation.internal.internalDocument?.javaScriptProvider
    if (javaScriptProvider == null || !javaScriptProvider.isJavaScriptEnabled) {
        return KeystrokeEventResult(
            contents.replaceRange(range.startPosition, range.endPosition, change).toString(),
            null
        )
    }

    // The native range is built from start and length, with empty lists for its remaining
    // arguments.
    val nativeRange = NativeTextRange(range.startPosition, range.length, ArrayList(), ArrayList())
    val nativeResult = formField.internal.nativeFormControl.executeKeystrokeEventForTextSelection(
        contents,
        change,
        nativeRange,
        isFinal
    )
    // The text is accepted unless there is an error or the event's rc is explicitly false. A null
    // event counts as accepted. A rejection without an error message yields a result where both
    // values are null.
    return if (nativeResult.error == null && nativeResult.event?.rc != false) {
        KeystrokeEventResult(
            nativeResult.value?.stringValue,
            null
        )
    } else {
        KeystrokeEventResult(null, nativeResult.error?.message)
    }
}

/**
 * Same contract as `executeAsync`, but for blocks that return nothing.
 */
fun FormElement.executeAsyncCompletable(block: FormElement.() -> Unit) =
    annotation.internal.internalDocument?.let {
        Completable.fromAction(fun() { block(this) })
            .subscribeOn(it.getMetadataScheduler(5))
    } ?: Completable.error(IllegalStateException("Can't set value to form elements that are not attached to a document!"))

fun FormElement.getInputFormat(): TextInputFormat {
    // A missing action means NORMAL. Otherwise only the script's prefix is matched, so any other
    // script is also NORMAL.
    val script = getJavaScriptActionString() ?: return TextInputFormat.NORMAL
    return when {
        script.startsWith("AFNumber_Keystroke") -> TextInputFormat.NUMBER
        script.startsWith("AFDate_Keystroke") -> TextInputFormat.DATE
        script.startsWith("AFTime_Keystroke") -> TextInputFormat.TIME
        else -> TextInputFormat.NORMAL
    }
}

fun FormElement.getFormatString(): String? {
    val script = getJavaScriptActionString() ?: return null
    // The group captures the text between the last `("` and the closing `")`. For example,
    // `AFDate_Keystroke("mm/dd/yyyy")` yields "mm/dd/yyyy". A script that does not match yields
    // null.
    val formatRegex = Regex("AF\\w+_Keystroke.*\\(\"(.*)\"\\)")
    return formatRegex.find(script)?.groupValues?.get(1)
}

fun FormElement.getJavaScriptActionString(): String? {
    // The annotation's own action takes precedence; the form field's action is the fallback.
    return (annotation.internal.getAdditionalAction(AnnotationTriggerEvent.FORM_CHANGED) as? JavaScriptAction
        ?: formField.getAdditionalAction(AnnotationTriggerEvent.FORM_CHANGED) as? JavaScriptAction)?.script
}

/**
 * @return The index of the option with a given [optionLabel] in the [ChoiceFormElement] options array.
 * Returns `-1`, if there is no option with the given [optionLabel].
 */
private fun ChoiceFormElement.getOptionIndex(
    optionLabel: String
): Int {
    // Find the index of the option. If there is no such option, return -1.
    return options.indexOfFirst { option -> option.label == optionLabel }
}

private fun ChoiceFormElement.isOption(text: String): Boolean {
    return getOptionIndex(text) >= 0
}

/**
 * Sets [text] as the field value of a text form element on the document's metadata scheduler and emits the result of
 * [TextFormElement.setText].
 */
fun TextFormElement.setTextAsync(text: String): Single<Boolean> {
    return executeAsync { this@setTextAsync.setText(text) }
}

/**
 * Toggles the selection of a checkbox form element on the document's metadata scheduler and emits the result of
 * [CheckBoxFormElement.toggleSelection].
 */
fun CheckBoxFormElement.toggleSelectionAsync(): Single<Boolean> {
    return executeAsync { this@toggleSelectionAsync.toggleSelection() }
}

/**
 * Selects a radio button form element on the document's metadata scheduler and emits the result of
 * [RadioButtonFormElement.select].
 */
fun RadioButtonFormElement.selectAsync(): Single<Boolean> {
    return executeAsync { this@selectAsync.select() }
}

fun ChoiceFormElement.setSelectedIndexesAsync(selectedIndexes: List<Int>): Completable {
    return executeAsyncCompletable {
        // The selection is set first so that `getContents` sees the new labels when it builds the
        // keystroke input.
        this@setSelectedIndexesAsync.selectedIndexes = selectedIndexes
        this@setSelectedIndexesAsync.executeKeystrokeEventAndUpdateContents()
    }
}

fun ComboBoxFormElement.setCustomValueAsync(customValue: String?): Single<Boolean> {
    return executeAsync {
        // If the custom text is not accepted, no keystroke event runs and false is emitted.
        if (this@setCustomValueAsync.setCustomText(customValue)) {
            this@setCustomValueAsync.executeKeystrokeEventAndUpdateContents()
            true
        } else {
            false
        }
    }
}

fun ChoiceFormElement.executeKeystrokeEventAndUpdateContents() {
    val (value, error) = executeKeystrokeEvent(getContents())
    // On an error, the contents written just before are left unchanged.
    if (error == null) {
        setContents(value)
    }
}

/**
 * Mirrors the text variant. Without JavaScript, the contents are returned unchanged.
 */
fun ChoiceFormElement.executeKeystrokeEvent(contents: String): KeystrokeEventResult {
    val javaScriptProvider = annotation.internal.internalDocument?.javaScriptProvider
    if (javaScriptProvider == null || !javaScriptProvider.isJavaScriptEnabled) {
        return KeystrokeEventResult(contents, null)
    }

    val nativeResult = formField.internal.nativeFormControl.executeKeystrokeEventForComboOrListFields(contents)
    return if (nativeResult.error == null && nativeResult.event?.rc != false) {
        KeystrokeEventResult(
            nativeResult.value?.stringValue,
            null
        )
    } else {
        KeystrokeEventResult(null, nativeResult.error?.message)
    }
}

fun ChoiceFormElement.setContents(contents: String?) {
    if (contents == null) {
        if (this is ComboBoxFormElement) {
            setCustomText(null)
        }
        selectedIndexes = emptyList()
    } else {
        // An exact label match is checked first, so a label containing a comma is selected as a
        // single option.
        val index = getOptionIndex(contents)
        when {
            index >= 0 -> selectedIndexes = listOf(index)
            // If any comma-separated part is not a label, combo boxes take the whole string as
            // custom text, and other choice elements are left unchanged.
            !contents.split(",").all { isOption(it) } -> {
                if (this is ComboBoxFormElement) {
                    setCustomText(contents)
                }
            }
            else -> selectedIndexes = contents.split(",").map { getOptionIndex(it) }
        }
    }
}

fun ChoiceFormElement.getContents(): String {
    // Custom text on a combo box takes precedence over the selected indexes.
    return if (this is ComboBoxFormElement && this.customText != null) {
        this.customText!!
    } else {
        // An empty selection gives an empty string.
        selectedIndexes.joinToString(",") { options[it].label }
    }
}
