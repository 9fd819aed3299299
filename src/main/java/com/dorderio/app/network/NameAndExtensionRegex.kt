/*
 * Regex built on first use: one or more characters, a dot, then letters, e.g. "report.pdf".
 */
package com.dorderio.app.network

val nameAndExtensionRegex by lazy { Regex(".+?\\.[a-zA-Z]+") }
