package com.dorderio.core.util

/**
 * Matches two or more consecutive plain spaces; tabs and newlines are not matched.
 */
val SPACE_REDUCTION_REGEX by lazy { Regex("  +") }
