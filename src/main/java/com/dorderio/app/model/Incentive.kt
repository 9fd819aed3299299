package com.dorderio.app.model

/** The steps the app rewards or follows up on (a link names one by its lower-case name). */
enum class Incentive {
    SETUP,
    SETUP_START,
    VALIDATE;

    /** Opens what this step asks of the user, as the app's incentive link does. */
    fun show(context: android.content.Context) = com.dorderio.app.utilities.RedirectTarget.INCENTIVE.open(context, name)

    companion object {
        /** The step the user is at: the set-up until it is started, then the validation. */
        fun current(): Incentive {
            val reached = com.dorderio.app.utilities.userPreferences.getStringSet("prefsKeyIncentivesReached", null).orEmpty()
            return when {
                SETUP_START.name !in reached -> SETUP
                else -> VALIDATE
            }
        }
    }
}
