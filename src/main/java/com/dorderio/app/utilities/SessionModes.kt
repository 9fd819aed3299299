@file:JvmName("SessionModes")

package com.dorderio.app.utilities

/** Limited mode: a single-purpose edition (a micro app), which leaves out the account extras (social sign-in, notifications). */
fun isLimitedMode() = isMicroApp

/** A guest has no account to get notifications for, so the session hides them. */
fun hidesNotifications() = isGuestMode
