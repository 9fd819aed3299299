/*
 * Suspend predicate that ignores its string argument and is true while the activity is not idle.
 */
package com.dorderio.app.activity

private val checkNotIdle: suspend TemplateAutomationActivity.(String) -> Boolean
    get() = { !isIdle }
