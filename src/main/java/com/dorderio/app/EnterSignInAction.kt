/*
 * A no-argument callback that calls signIn.enter with its stored guest flag.
 */
package com.dorderio.app

class EnterSignInAction(private val signIn: SignIn, private val asGuest: Boolean) : () -> Unit {
    override fun invoke() {
        signIn.enter(asGuest)
    }
}
