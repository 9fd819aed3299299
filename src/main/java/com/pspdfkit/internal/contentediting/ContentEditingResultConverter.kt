/*
 * Turns a native content-editing result into a typed value. convertJSONResult throws
 * PSPDFKitException when the native result reports an error; otherwise it decodes the result's
 * non-empty JSON with the shared ContentEditingJson settings and the given deserializer, hands the
 * value and the native result to the callback, then returns the value.
 */
package com.pspdfkit.internal.contentediting

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.PdfLog
import kotlinx.serialization.DeserializationStrategy

@StabilityInferred(parameters = 0)
open class ContentEditingResultConverter<ResultType>(
    private val resultDeserializer: DeserializationStrategy<out ResultType>,
    private val onResultConverted: (converted: ResultType, nativeResult: NativeContentEditingResult) -> Unit = { _, _ -> }
) {

    fun checkError(result: NativeContentEditingResult) {
        val error = result.getError()
        if (error != null) {
            PdfLog.e("PSPDF.ContEditingResCon", error.toString())
            throw PSPDFKitException(error.toString())
        }
    }

    // Null and empty JSON both throw, and the message shows the raw value.
    open fun checkJSONResult(result: NativeContentEditingResult): String = result.getJsonData().takeIf { !it.isNullOrEmpty() }
        ?: throw PSPDFKitException("ContentEditing - JSON response == ${result.getJsonData()}")

    open fun convertJSONResult(nativeResult: NativeContentEditingResult): ResultType {
        checkError(nativeResult)

        val converted = ContentEditingJson.json.decodeFromString(resultDeserializer, checkJSONResult(nativeResult))
        // Runs only after decoding succeeds, so a decode failure skips the callback.
        onResultConverted(converted, nativeResult)

        return converted
    }
}
