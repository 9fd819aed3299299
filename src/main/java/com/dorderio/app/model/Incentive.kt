package com.dorderio.app.model

/** The steps the app rewards or follows up on (a link names one by its lower-case name). */
enum class Incentive {
    SETUP,
    SETUP_START,
    VALIDATE
}
