/*
 * Cleans phone text typed on the order print address screen. A lone "+" becomes empty. Otherwise
 * invalid characters and whitespace runs collapse to single spaces and the digit count is capped.
 * Any non-empty result gets a "+" prefix, and SelectTextEnd(activity) is scheduled through
 * runAfter.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.base.runAfter
import com.dorderio.core.util.whitespaceRegex

class OrderPrintAddressPhoneSanitizer(
    private val invalidCharacterRegex: Regex,
    private val activity: OrderPrintAddressActivity
) : Function1<String, String?> {
    /**
     * The lone "+" check runs first so an input holding only the prefix ends up empty instead of
     * getting "+" added again. Whitespace is collapsed before removeSuffix, so at most one
     * trailing space remains to strip, while a leading space is kept.
     */
    override fun invoke(it: String) =
        (
                if (it == "+")
                    ""
                else
                    it.replace(invalidCharacterRegex, " ").replace(whitespaceRegex(), " ")
                        .removeSuffix(" ")
                )
            .let { phone ->
                var trimmed = phone
                // Allow at most 15 digits
                while (trimmed.count { it.isDigit() } > 15) {
                    // Drops characters from the end, so the latest digits are lost first.
                    trimmed = trimmed.dropLast(1)
                }

                trimmed
            }
            .let {
                // Empty text stays empty, which lets the user clear the field without a bare "+"
                // being left behind.
                if (it.isNotEmpty()) {
                    runAfter { SelectTextEnd(activity)() }
                    "+$it"
                } else it
            }
}
