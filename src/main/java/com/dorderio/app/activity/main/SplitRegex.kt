/*
 * Each call builds a regex matching an optional comma plus spaces, so "a, b c" splits into a, b,
 * c.
 */
package com.dorderio.app.activity.main

object SplitRegex : () -> Regex {
    override fun invoke(): Regex = ",? +".toRegex()
}
