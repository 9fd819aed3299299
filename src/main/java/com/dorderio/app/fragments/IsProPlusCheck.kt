/*
 * Wraps isProPlus() as a no-argument Boolean function that calls it on every invocation.
 */
package com.dorderio.app.fragments

import com.dorderio.app.utilities.isProPlus

private object IsProPlusCheck : () -> Boolean by { isProPlus() }
