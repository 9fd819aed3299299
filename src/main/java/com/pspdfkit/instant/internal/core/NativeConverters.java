/*
 * Converts between JNI-side types and the public Java API. Incoming OkHttp responses become
 * NativeHTTPResponse objects with a flattened header map. Native error codes and server document
 * layer states are mapped onto InstantErrorCode and InstantDocumentState. All methods are static
 * and keep no state, so they can be called in any order.
 */
package com.pspdfkit.instant.internal.core;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.document.InstantDocumentState;
import com.pspdfkit.instant.exceptions.InstantErrorCode;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.jni.NativeHTTPResponse;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeInstantErrorCode;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayerState;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.HashMap;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Response;

/** A collection of static methods for converting between native (JNI) types and Java types. */
public class NativeConverters {

    /**
     * Builds a map keyed by lowercased header name, keeping the header order of httpHeaders within
     * each merged value; for example "Accept: a" then "accept: b" yields one entry "accept" with
     * value "a, b".
     */
    @NonNull
    public static HashMap<String, String> convertHttpHeadersToNativeHeaders(@NonNull Headers httpHeaders) {
        HashMap<String, String> nativeHeaders = new HashMap<>();
        for (int i = 0; i < httpHeaders.size(); i++) {
            // Locale.US keeps lowercasing independent of the device's default locale, so names
            // containing "I" lowercase to an ASCII "i" on every device.
            final String key = httpHeaders.name(i).toLowerCase(Locale.US);
            String value = httpHeaders.value(i);

            // Repeated headers are merged into one comma-separated value.
            if (nativeHeaders.containsKey(key)) {
                value = nativeHeaders.get(key) + ", " + value;
            }
            nativeHeaders.put(key, value);
        }
        return nativeHeaders;
    }

    /**
     * Only the status code and headers are read from the response; content is passed through
     * unchanged and may be null.
     */
    @NonNull
    public static NativeHTTPResponse convertHttpResponseToNativeHTTPResponse(@NonNull Response response, @Nullable byte[] content) {
        return new NativeHTTPResponse(response.code(), convertHttpHeadersToNativeHeaders(response.headers()), content);
    }

    /**
     * A null code maps to UNKNOWN. Most constants map to the same-named InstantErrorCode, but some
     * native codes collapse into UNKNOWN, so distinct native failures can be indistinguishable to
     * Java callers.
     */
    @SuppressLint("Assert")
    public static InstantErrorCode convertNativeErrorCodeToInstantErrorCode(@Nullable NativeInstantErrorCode errorCode) {
        if (errorCode == null) {
            return InstantErrorCode.UNKNOWN;
        }
        switch (errorCode) {
            case UNKNOWN:
                return InstantErrorCode.UNKNOWN;
            case USER_CANCELLED:
                return InstantErrorCode.USER_CANCELLED;
            case AUTHENTICATION_FAILED:
                return InstantErrorCode.AUTHENTICATION_FAILED;
            // Reported to Java callers as UNKNOWN rather than as a distinct code.
            case ALREADY_AUTHENTICATING:
                return InstantErrorCode.UNKNOWN;
            case ALREADY_SYNCING:
                return InstantErrorCode.ALREADY_SYNCING;
            case REQUEST_FAILED:
                return InstantErrorCode.REQUEST_FAILED;
            case OLD_CLIENT:
                return InstantErrorCode.OLD_CLIENT;
            case OLD_SERVER:
                return InstantErrorCode.OLD_SERVER;
            case INVALID_REQUEST:
                return InstantErrorCode.INVALID_REQUEST;
            case PAYLOAD_SIZE_LIMIT_EXCEEDED:
                return InstantErrorCode.PAYLOAD_SIZE_LIMIT_EXCEEDED;
            case INVALID_SERVER_DATA:
                return InstantErrorCode.INVALID_SERVER_DATA;
            case WRITE_FAILED:
                return InstantErrorCode.WRITE_FAILED;
            case READ_FAILED:
                return InstantErrorCode.READ_FAILED;
            case DATABASE_ERROR:
                return InstantErrorCode.DATABASE_ERROR;
            case DATABASE_NEEDS_CONTENT_MIGRATION:
            case DATABASE_IS_PERFORMING_CONTENT_MIGRATION:
                // Both content-migration codes are handed to Preconditions.throwIfDebug; if that
                // call returns, the caller gets UNKNOWN.
                Preconditions.throwIfDebug(
                    new IllegalArgumentException("Android neither needs nor supports content migrations - yet."));
                return InstantErrorCode.UNKNOWN;
            case SERVER_UUID_PENDING:
                return InstantErrorCode.SERVER_UUID_PENDING;
            case INVALID_JWT:
                return InstantErrorCode.INVALID_JWT;
            case USER_MISMATCH:
                return InstantErrorCode.USER_MISMATCH;
            case ATTACHMENT_NOT_LOADED:
                return InstantErrorCode.ATTACHMENT_NOT_LOADED;
            case NO_SUCH_ATTACHMENT:
                return InstantErrorCode.NO_SUCH_ATTACHMENT;
            case ATTACHMENT_TRANSFER_IN_PROGRESS:
                return InstantErrorCode.ATTACHMENT_TRANSFER_IN_PROGRESS;
            case ATTACHMENT_ALREADY_TRANSFERRED:
                return InstantErrorCode.ATTACHMENT_ALREADY_TRANSFERRED;
            case NO_SUCH_ATTACHMENT_TRANSFER:
                return InstantErrorCode.NO_SUCH_ATTACHMENT_TRANSFER;
            case UNMANAGED_ANNOTATION:
                return InstantErrorCode.UNMANAGED_ANNOTATION;
            case INVALID_CUSTOM_DATA:
                return InstantErrorCode.INVALID_CUSTOM_DATA;
            case INVALID_JSON_STRUCTURE:
                return InstantErrorCode.INVALID_JSON_STRUCTURE;
        }
        // Reached only for a constant the switch above does not list; the same
        // throwIfDebug-then-UNKNOWN fallback applies.
        Preconditions.throwIfDebug(
            new IllegalArgumentException("Not implemented conversion for NativeInstantErrorCode: " + errorCode));
        return InstantErrorCode.UNKNOWN;
    }

    @NonNull
    public static InstantException convertNativeInstantErrorToInstantException(@NonNull NativeInstantError nativeError) {
        // Only the code is translated; the message and underlying error are copied from the native
        // error as they are.
        return new InstantException(
            convertNativeErrorCodeToInstantErrorCode(nativeError.getCode()),
            nativeError.getMessage(),
            nativeError.getUnderlyingError());
    }

    @NonNull
    public static InstantDocumentState convertNativeServerDocumentStateToInstantDocumentState(
        @NonNull NativeServerDocumentLayerState state) {
        switch (state) {
            case NEEDS_RESET_FOR_DATABASE_MIGRATION:
                return InstantDocumentState.NEEDS_RESET_FOR_DATABASE_MIGRATION;
            case RESETTING_FOR_DATABASE_MIGRATION:
                return InstantDocumentState.RESETTING_FOR_DATABASE_MIGRATION;
            case CLEAN:
                return InstantDocumentState.CLEAN;
            case PENDING_CHANGES:
                return InstantDocumentState.DIRTY;
            case PUSHING_CHANGES:
                return InstantDocumentState.SENDING_CHANGES;
            case FETCHING_CHANGES:
                return InstantDocumentState.RECEIVING_CHANGES;
            case NEEDS_RECORD_CONTENT_MIGRATION:
            case MIGRATING_RECORD_CONTENT:
                // As with the error codes, record content migration states go through throwIfDebug
                // and fall back to UNKNOWN.
                Preconditions.throwIfDebug(
                    new IllegalArgumentException("Android neither needs nor supports content migrations - yet."));
                return InstantDocumentState.UNKNOWN;
            case INVALID:
                return InstantDocumentState.INVALID;
            // Any constant not listed above maps to UNKNOWN without a throwIfDebug call, unlike
            // the error-code conversion.
            default:
                return InstantDocumentState.UNKNOWN;
        }
    }
}
