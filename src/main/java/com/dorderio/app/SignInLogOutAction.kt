/*
 * A no-argument callback that logs out the host activity.
 */
package com.dorderio.app

import com.dorderio.app.utilities.logOut

private class SignInLogOutAction(private val signIn: SignIn) : () -> Unit {
    override fun invoke() {
        signIn.hostActivity.logOut()
    }
}
