package com.dorderio.app.model

import com.dorderio.core.util.ErrorEvent


/**
 * A server trouble the user is told about once per [id]: the HTTP [code], the server's [message]
 * for the user (null for the app's own text) and the [reason] the status check gave.
 */
class ErrorInfo(
    val id: String,
    val code: Int,
    val message: String? = null,
    val reason: String? = null
) : ErrorEvent<ErrorInfo>
