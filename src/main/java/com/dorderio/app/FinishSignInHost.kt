/*
 * Function object that finishes the sign-in host activity when invoked.
 */
package com.dorderio.app

private class FinishSignInHost(private val signIn: SignIn) : () -> Unit {
    override fun invoke() {
        signIn.hostActivity.finish()
    }
}
