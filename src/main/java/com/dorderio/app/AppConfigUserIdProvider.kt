/*
 * Exposes getCurrentUserId as a no-argument function object by delegation.
 */
package com.dorderio.app

import com.dorderio.app.utilities.getCurrentUserId

private object AppConfigUserIdProvider : () -> String by ::getCurrentUserId
