/*
 * Wraps twitterInitialize in a suspend lambda that passes the receiving Dorderio instance.
 */
package com.dorderio.app

import com.dorderio.app.utilities.twitterInitialize

val Dorderio.initializeTwitter: suspend () -> Unit get() = { twitterInitialize(this) }
