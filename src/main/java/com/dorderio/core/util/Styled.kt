package com.dorderio.core.util

import androidx.core.text.HtmlCompat

/** A string resource's text with its HTML markup (<b>, <i>, ...) applied as spans. */
fun styled(text: String): CharSequence = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)

/** "TOUR_BANNER_AI_IMAGE" or "Tour banner" as a key: lower case, words joined by '_'. */
fun String.toKeyCase(): String = trim().lowercase().replace(Regex("[\\s-]+"), "_")
