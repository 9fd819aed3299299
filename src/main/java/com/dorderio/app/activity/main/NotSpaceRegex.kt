/*
 * Builds a new regex on each call that matches runs of characters other than the space character.
 */
package com.dorderio.app.activity.main

internal object NotSpaceRegex : kotlin.jvm.functions.Function0<Regex> { override fun invoke() = Regex("[^ ]+") }
