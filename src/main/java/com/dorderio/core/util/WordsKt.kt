package com.dorderio.core.util

import java.util.Locale

/** An enum-style name as lower-case words: "BRAND_KIT" gives "brand kit". */
fun String.toWords(): String = lowercase(Locale.ROOT).replace('_', ' ').trim()

/** A name as analytics values are sent: lower-case words ("BRAND_KIT_TEXTS" gives "brand kit texts"). */
fun String.toAnalyticsValue(): String = toWords()
