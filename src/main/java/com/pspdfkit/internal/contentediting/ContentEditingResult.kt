/*
 * Pairs a decoded result with the native result it came from, where success means the native
 * result reports no error.
 */
package com.pspdfkit.internal.contentediting

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.internal.jni.NativeContentEditingResult

@StabilityInferred(parameters = 0)
class ContentEditingResult<T>(val convertedJSONResult: T, val nativeResult: NativeContentEditingResult) {

    val isError: Boolean get() = !isSuccess

    val isSuccess: Boolean get() = nativeResult.getError() == null
}
