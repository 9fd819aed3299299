/*
 * Matches runs of anything except digits, minus, dot and backslash; built lazily.
 */
package com.dorderio.core.util

val decimalNumberRegex by lazy { Regex("[^\\-\\d\\\\.]+") }
