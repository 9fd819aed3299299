package com.dorderio.app.model

/** A failed request as the app reports it: the HTTP status code and the server's reason. */
class ErrorInfo(
    val code: Int,
    val reason: String?
)
