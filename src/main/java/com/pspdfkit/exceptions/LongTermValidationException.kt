package com.pspdfkit.exceptions

import com.pspdfkit.internal.jni.NativeLongTermValidationAdditionError

/**
 * A [PSPDFKitException] that indicates an error during long-term validation (LTV) of digital signatures.
 */
class LongTermValidationException(message: String) : PSPDFKitException(message)

/**
 * Create an exception from the error reported by the native long-term validation code.
 */
internal fun LongTermValidationException(coreError: NativeLongTermValidationAdditionError): LongTermValidationException =
    LongTermValidationException(coreError.errorMessage)
