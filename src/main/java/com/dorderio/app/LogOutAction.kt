/*
 * A no-argument callback that logs the host activity out.
 */
package com.dorderio.app

import com.dorderio.app.utilities.logOut

class LogOutAction(private val signIn: SignIn) : () -> Unit {
    override fun invoke() {
        signIn.hostActivity.logOut()
    }
}
