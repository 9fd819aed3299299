package com.dorderio.app.utilities

/**
 * Why the user is signed out. Its ordinal goes to the landing screen as argLogOutFlow.
 */
enum class LogOutFlow { ACTIVE, SILENT, LOGIN_FAILURE, BAN, RECOVER }

private const val KEY_HASHED_PASSWORD = "prefsKeyHashedPassword"

/** The hashed password of an email sign-in; empty after a Google or Facebook sign-in or a log-out. */
val hashedPassword: String
    get() = appPreferences.getString(KEY_HASHED_PASSWORD, null).orEmpty()

@JvmName("hashedPasswordOf")
fun getHashedPassword() = hashedPassword

/**
 * Forgets the signed-in user on this device: the session that UserState keeps (token, hash, id,
 * guest mode, active company), the user's preferences and the hashed password.
 */
@Suppress("UNUSED_PARAMETER")
fun clearUserData(fromDelete: Boolean = false, loginFailure: Boolean = false) {
    clearUserSession()
    appPreferences.edit().remove(KEY_HASHED_PASSWORD).apply()
}
