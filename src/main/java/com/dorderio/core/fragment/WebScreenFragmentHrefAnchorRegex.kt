/*
 * Builds a regex for href="#..." that captures the anchor name non-greedily.
 */
package com.dorderio.core.fragment

private object WebScreenFragmentHrefAnchorRegex : (()->Regex) {
    override fun invoke() = Regex("""href="#(.*?)"""")
}
