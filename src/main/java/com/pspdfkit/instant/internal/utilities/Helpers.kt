/*
 * Decides whether an Instant error code blocks server sync. The exhaustive when marks every code
 * as blocking except REQUEST_FAILED, which returns false.
 */
package com.pspdfkit.instant.internal.utilities

import com.pspdfkit.instant.exceptions.InstantErrorCode

/** Determines whether [errorCode] should prevent server sync. */
internal fun shouldErrorPreventServerSync(errorCode: InstantErrorCode): Boolean {
    // The when has no else branch, so adding a constant to InstantErrorCode stops this from
    // compiling until the new code is classified here.
    return when (errorCode) {
        InstantErrorCode.SERVER_UUID_PENDING,
        InstantErrorCode.ATTACHMENT_TRANSFER_IN_PROGRESS,
        InstantErrorCode.NO_SUCH_ATTACHMENT,
        InstantErrorCode.ATTACHMENT_NOT_LOADED,
        InstantErrorCode.ATTACHMENT_ALREADY_TRANSFERRED,
        InstantErrorCode.NO_SUCH_ATTACHMENT_TRANSFER,
        InstantErrorCode.INVALID_CUSTOM_DATA,
        InstantErrorCode.UNMANAGED_ANNOTATION,
        InstantErrorCode.DATABASE_ERROR,
        InstantErrorCode.READ_FAILED,
        InstantErrorCode.WRITE_FAILED,
        InstantErrorCode.INVALID_REQUEST,
        InstantErrorCode.INVALID_JWT,
        InstantErrorCode.INVALID_JSON_STRUCTURE,
        InstantErrorCode.INVALID_SERVER_DATA,
        InstantErrorCode.OLD_CLIENT,
        InstantErrorCode.OLD_SERVER,
        InstantErrorCode.PAYLOAD_SIZE_LIMIT_EXCEEDED,
        InstantErrorCode.UNKNOWN,
        InstantErrorCode.AUTHENTICATION_FAILED,
        InstantErrorCode.USER_CANCELLED,
        InstantErrorCode.ALREADY_SYNCING,
        InstantErrorCode.ALREADY_AUTHENTICATING,
        InstantErrorCode.USER_MISMATCH -> true
        // Returning false lets callers keep syncing after a failed request, unlike every code
        // listed above.
        InstantErrorCode.REQUEST_FAILED -> false
    }
}
