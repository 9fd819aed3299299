/*
 * Hosts the SignIn logic on a ToolbarActivity. The activity supplies the views, auth clients and
 * flags that SignIn reads. Creation, view creation, destruction and activity results go to both
 * parents' implementations, and bus events go only to SignIn's.
 */
package com.dorderio.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.GoogleAuthentication
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.pdf.R
import com.facebook.CallbackManager

/**
 * Base of the email sign-in and sign-up screens: hosts [SignIn] on a ToolbarActivity, with the
 * flags its intent carries ("RECOVERY_FLOW"; the guest-redirect and upgrade flags SignIn reads
 * itself).
 */
abstract class SignInActivity : ToolbarActivity(), SignIn {
    override val hostActivity: ToolbarActivity
        get() = this

    /**
     * Looked up on every read, so this is null whenever the current layout lacks the view.
     */
    override val bLoginGoogle: View?
        get() = findViewById(R.id.bLoginGoogle)

    override val bLoginFacebook: TextView?
        get() = findViewById(R.id.bLoginFacebook)

    /**
     * Not assigned here, so reading it before something assigns it throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var googleClient: GoogleAuthentication

    override lateinit var fbCallbacks: CallbackManager

    override var blockBackPressWhileProcessing = true

    override var redirectFromGuestMode = false

    override var upgradeFlow = false

    override var recoveryFlow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before both onCreate calls so SignIn's setup already sees it; a missing extra means
        // false.
        recoveryFlow = intent.getBooleanExtra("RECOVERY_FLOW", false)
        super<ToolbarActivity>.onCreate(savedInstanceState)
        super<SignIn>.onCreate(savedInstanceState)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super<ToolbarActivity>.onCreateView(savedInstanceState)
        super<SignIn>.onCreateView(savedInstanceState)
    }

    override fun onDestroy() {
        // SignIn is torn down before ToolbarActivity, the reverse of the onCreate order.
        super<SignIn>.onDestroy()
        super<ToolbarActivity>.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<ToolbarActivity>.onActivityResult(requestCode, resultCode, data)
        super<SignIn>.onActivityResult(requestCode, resultCode, data)
    }

    override fun onEventMainThread(event: Event) = super<SignIn>.onEventMainThread(event)

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While shouldBlockBackPress() holds, back is ignored entirely.
        if (!shouldBlockBackPress())
            super.onBackPressed()
    }
}
