/*
 * Binds getAllFormatsSections to its repository as a suspend function value yielding a list whose
 * entries may be null.
 */
package com.dorderio.app

import com.dorderio.app.model.FormatCategory
import com.dorderio.app.model.FormatsRepository

val FormatsRepository.getAllFormatsSectionsReference: suspend () -> List<FormatCategory?>
    get() = ::getAllFormatsSections
