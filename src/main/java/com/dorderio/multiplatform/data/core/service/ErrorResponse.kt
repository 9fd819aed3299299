package com.dorderio.multiplatform.data.core.service

/** The JSON body the server answers with an error status. */
data class ErrorResponse(val message: String? = null, val error: String? = null)
