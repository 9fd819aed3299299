/*
 * Builds a new regex on each call that finds a character from any of the listed ranges.
 */
package com.dorderio.app.utilities

import kotlin.text.Regex

object LOGOGRAMS_MATCHER : () -> Regex {
    override fun invoke() = Regex(".*?[\u3040-\u30ff\u3400-\u4dbf\u4e00-\u9fff\uf900-\ufaff\uff66-\uff9f\uac00-\ud7af].*?")
}
