/*
 * Matches exactly one character that is neither a digit nor a Unicode letter.
 */
package com.dorderio.core.util

val NOT_LETTER_OR_DIGIT by lazy { Regex("[^\\d\\p{L}]") }
