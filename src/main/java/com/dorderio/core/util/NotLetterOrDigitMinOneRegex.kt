/*
 * Matches one or more consecutive characters that are neither digits nor Unicode letters.
 */
package com.dorderio.core.util

val NOT_LETTER_OR_DIGIT_MIN_ONE by lazy { Regex("[^\\d\\p{L}]+") }
