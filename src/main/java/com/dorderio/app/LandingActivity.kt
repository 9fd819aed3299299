package com.dorderio.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorderio.app.model.Event
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.network.UserRepository
import com.dorderio.app.utilities.GoogleAuthentication
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.pdf.R
import com.facebook.CallbackManager
import javax.inject.Inject
import javax.inject.Named
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * The launcher: the tour pages above, the sign-in choices (Google, Facebook, email, SSO, continue as
 * guest) below. A user who is already signed in (or a guest) enters the app at once (SignIn.autoEnter).
 */
class LandingActivity : Hilt_LandingActivity(), SignIn {

    @Inject
    @field:Named("ApplicationScope")
    lateinit var applicationScope: CoroutineScope

    @Inject
    lateinit var formatsRepository: FormatsRepository

    @Inject
    lateinit var userRepository: UserRepository

    override val hostActivity: ToolbarActivity
        get() = this

    override val bLoginGoogle: View? by lazy<View?> { LandingActivityBindOptional1(this, R.id.bLoginGoogle).invoke() }

    override val bLoginFacebook: TextView? by lazy<TextView?> { LandingActivityBindOptional2(this, R.id.bLoginFacebook).invoke() }

    override lateinit var googleClient: GoogleAuthentication

    override lateinit var fbCallbacks: CallbackManager

    override var blockBackPressWhileProcessing = true

    override var redirectFromGuestMode = false

    override var upgradeFlow = false

    override var recoveryFlow = false

    /** The panel with the sign-in choices, slid up from below once the screen is laid out. */
    val landingView: View by lazy<View> { LandingActivityBind5(this, R.id.llLanding).invoke() }

    private val bLoginEmail: View by lazy<View> { LandingActivityBind6(this, R.id.bLoginEmail).invoke() }

    /** The address "Continue with email" signs in with, or signs up (autoSignIn). */
    val emailInput: EditText by lazy<EditText> { LandingActivityBind7(this, R.id.etEmail).invoke() as EditText }

    /** The view that shows what is wrong with the address. */
    fun emailErrorView(): TextView = emailInput

    /** In the recovery flow the address is the signed-in account's: not found, it was deleted. */
    val isDeletedAccount: Boolean
        get() = recoveryFlow

    /** The tour pages are in: the screen is set up. */
    fun hasFragments() = supportFragmentManager.fragments.isNotEmpty()

    private val bContinueAsGuest: View by lazy<View> { LandingActivityBind8(this, R.id.bContinueAsGuest).invoke() }

    internal val logoView = LandingActivityBindOptional3(this, R.id.ivLogo)

    val progressView = LandingViewLookup1(this, R.id.progress)

    /** Set once the landing content has loaded, and once the panel has slid in. */
    var isLoadDone = false
    var isAnimDone = false

    override val layoutId: Int
        get() = R.layout.activity_landing

    override fun onCreate(savedInstanceState: Bundle?) {
        super<Hilt_LandingActivity>.onCreate(savedInstanceState)
        super<SignIn>.onCreate(savedInstanceState)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super<Hilt_LandingActivity>.onCreateView(savedInstanceState)
        super<SignIn>.onCreateView(savedInstanceState)

        bLoginEmail.setOnClickListener { autoSignIn(this, Ref.ObjectRef()) }
        bContinueAsGuest.setOnClickListener(ContinueAsGuestAction(this).let { action -> View.OnClickListener { action() } })

        landingView.post { SlideUpOnLaidOut(this)(landingView) }
    }

    /** The tour above the sign-in choices: the PDF tour. */
    override fun addPages() = addPage(Screen.TOUR_PDF, 0)

    /** The email sign-in with no address filled in (HandleInto). */
    fun openSignIn() = redirectToLogin("")

    override fun onDestroy() {
        super<SignIn>.onDestroy()
        super<Hilt_LandingActivity>.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<Hilt_LandingActivity>.onActivityResult(requestCode, resultCode, data)
        super<SignIn>.onActivityResult(requestCode, resultCode, data)
    }

    override fun onEventMainThread(event: Event) = super<SignIn>.onEventMainThread(event)

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!shouldBlockBackPress())
            super.onBackPressed()
    }

    companion object {
        /** Signed-in users enter the app directly, so there is nothing to slide in. */
        fun shouldSkipAnimation(activity: LandingActivity) = isSignedIn || activity.autoEnter
    }
}
