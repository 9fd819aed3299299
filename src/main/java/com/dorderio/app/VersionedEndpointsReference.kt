/*
 * Binds the repository's getAll as a suspend function value yielding a string-to-string map.
 */
package com.dorderio.app

import com.dorderio.app.model.VersionedEndpointsRepository

val VersionedEndpointsRepository.getAllReference: suspend () -> Map<String, String>
    get() = ::getAll
