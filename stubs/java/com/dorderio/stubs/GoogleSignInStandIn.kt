// Stand-in for the Google Sign-In service (no Play services here): the sign-in answers with the
// account that the setting stubs.google.account names, as "email" or "email|id|display name",
// with an ID token for that user; with none set, it answers as a user who cancels (null).
package com.dorderio.stubs

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope

object GoogleSignInStandIn {
    const val ACCOUNT_SETTING = "stubs.google.account"

    fun signIn(): GoogleSignInAccount? {
        val parts = StandInSettings.get(ACCOUNT_SETTING)?.split('|') ?: return null
        val email = parts[0].trim()
        val id = parts.getOrNull(1)?.trim()?.takeIf { it.isNotEmpty() } ?: email
        val displayName = parts.getOrNull(2)?.trim()?.takeIf { it.isNotEmpty() }
        // The library's own factory for an account it read back (id, idToken, email, displayName,
        // givenName, familyName, photoUrl, expiration in seconds, obfuscated id, scopes).
        return GoogleSignInAccount.zab(
            id, "stand-in-$id", email, displayName, null, null, null,
            System.currentTimeMillis() / 1000 + 3600, id, emptySet<Scope>()
        )
    }
}
