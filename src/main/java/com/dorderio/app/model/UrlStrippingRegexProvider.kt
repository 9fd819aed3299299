package com.dorderio.app.model

import kotlin.text.Regex

private class UrlStrippingRegexProvider : () -> Regex { // Lazy initializer of the URL stripping regex
  companion object {
    val instance = UrlStrippingRegexProvider()
  }

  /**
   * Matches from a slash followed by a non-digit to the end: "a/12/bc" matches "/bc".
   */
  override fun invoke() = """/[^\d].*""".toRegex()
}
