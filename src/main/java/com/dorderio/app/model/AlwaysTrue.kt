/*
 * Holds a shared lambda that ignores its context and always returns true.
 */
package com.dorderio.app.model

val alwaysTrue = { true }
