package com.dorderio.app.network

import org.json.JSONException

/**
 * An unchecked exception used as a wrapper for a checked [JSONException].
 */
class JSONRuntimeException(e: JSONException) : RuntimeException(e)
