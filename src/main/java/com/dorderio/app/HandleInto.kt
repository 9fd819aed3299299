package com.dorderio.app

class HandleInto : (LandingActivity, Boolean) -> Unit {
    companion object {
        val instance: (LandingActivity, Boolean) -> Unit = HandleInto()
    }

    /**
     * isExistingAccount is ignored; new and existing accounts both open sign-in.
     */
    override fun invoke(activity: LandingActivity, isExistingAccount: Boolean) { with(activity) {
        openSignIn()
    } }
}
