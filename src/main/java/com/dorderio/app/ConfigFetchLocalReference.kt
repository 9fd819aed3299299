/*
 * Exposes a repository's fetchLocal as a suspend function value bound to that repository,
 * returning a JSONObject.
 */
package com.dorderio.app

import com.dorderio.app.network.ConfigRepository
import org.json.JSONObject

val ConfigRepository.fetchLocalReference: suspend () -> JSONObject get() = ::fetchLocal
