/*
 * Function value that turns a string into a Sentry ID, for use as a mapper.
 */
package com.dorderio.app.utilities

import io.sentry.protocol.SentryId

val STRING_TO_PROTOCOL : (String) -> SentryId = { SentryId(it) }
