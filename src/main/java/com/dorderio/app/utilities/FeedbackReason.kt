package com.dorderio.app.utilities

import kotlinx.coroutines.CoroutineScope

// Turns the text into an identifier of lowercase letters, digits and underscores
internal suspend fun CoroutineScope.feedbackReason(text: String): String {
    // Spaces become underscores before stripping, so "Too slow!" gives "too_slow".
    return text.lowercase().replace(' ', '_').replace(Regex("[^_a-z0-9]+"), "")
}
