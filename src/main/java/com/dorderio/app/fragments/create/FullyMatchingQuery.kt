/*
 * Predicate that tests a format category against one captured query string.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.FormatCategory

private class FullyMatchingQuery(private val query: String) : (@ParameterName(name = "it") FormatCategory) -> Boolean {
  /**
   * True if the category matches or any of its formats does; the sequence stops at the first
   * matching format.
   */
  override fun invoke(it: FormatCategory) =
          it.categoryMatches(query) || it.formats.asSequence().any { ss -> ss.formatMatches(query) }
}
