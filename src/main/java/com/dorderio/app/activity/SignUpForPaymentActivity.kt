package com.dorderio.app.activity

import android.os.Bundle
import com.dorderio.app.LandingActivity
import com.dorderio.app.SignIn
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.newIntentForClass

/**
 * A guest's store purchase ("argPurchase", "argPurchaseSignature", "argPurchaseIsSubscription")
 * counts only for an account: the guest is sent to sign up, and the purchase, still open in the
 * store, is validated for the new account at the next session start.
 */
class SignUpForPaymentActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(newIntentForClass<LandingActivity>(SignIn.REDIRECT_FROM_GUEST_MODE to true))
        finish()
    }
}
