/*
 * Opens sign-in on the given activity and ignores the Boolean argument. A shared instance is kept
 * as a function value.
 */
package com.dorderio.app

class OpenSignInAction : (LandingActivity, Boolean) -> Unit {
    companion object {
        val instance: (LandingActivity, Boolean) -> Unit = OpenSignInAction()
    }

    override fun invoke(activity: LandingActivity, isExistingAccount: Boolean) { with(activity) {
        openSignIn()
    } }
}
