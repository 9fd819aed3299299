/*
 * Launches AccountSetupActivity for a result under request code 7003, passing argSkipWelcome as
 * whether company customization is enabled.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.utilities.isCompanyCustomizationEnabled
import com.dorderio.core.util.newIntentForClass

internal fun MainActivity.startAccountSetup() {
    startActivityForResult(newIntentForClass<AccountSetupActivity>(
        "argSkipWelcome" to isCompanyCustomizationEnabled()
    ), 7003)
}
