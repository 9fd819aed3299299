package com.dorderio.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.dorderio.app.model.Event
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.network.UserRepository
import com.dorderio.app.utilities.GoogleAuthentication
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.AppCompatAlertBuilder
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.inflateLayout
import com.dorderio.core.util.showDialog
import com.dorderio.pdf.R
import androidx.appcompat.app.AlertDialog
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

    override val bLoginGoogle: View? by lazy<View?> { LandingLoginGoogleButtonLookup(this, R.id.bLoginGoogle).invoke() }

    override val bLoginFacebook: TextView? by lazy<TextView?> { LandingLoginFacebookButtonLookup(this, R.id.bLoginFacebook).invoke() }

    override lateinit var googleClient: GoogleAuthentication

    override lateinit var fbCallbacks: CallbackManager

    override var blockBackPressWhileProcessing = true

    override var redirectFromGuestMode = false

    override var upgradeFlow = false

    override var recoveryFlow = false

    /** The panel with the sign-in choices, slid up from below once the screen is laid out. */
    val landingView: View by lazy<View> { LandingLayoutLookup(this, R.id.llLanding).invoke() }

    private val bLoginEmail: View by lazy<View> { LandingLoginEmailButtonLookup(this, R.id.bLoginEmail).invoke() }

    /** The address "Continue with email" signs in with, or signs up (autoSignIn). */
    val emailInput: EditText by lazy<EditText> { LandingEmailInputLookup(this, R.id.etEmail).invoke() as EditText }

    /** The view that shows what is wrong with the address. */
    fun emailErrorView(): TextView = emailInput

    /** In the recovery flow the address is the signed-in account's: not found, it was deleted. */
    val isDeletedAccount: Boolean
        get() = recoveryFlow

    /** The consent's box for the rights to all future PDF fonts, where the consent has one (the guest's has none). */
    var futureFontsCheckbox: CompoundButton? = null

    /** The tour pages are in: the screen is set up. */
    fun hasFragments() = supportFragmentManager.fragments.isNotEmpty()

    private val bContinueAsGuest: View by lazy<View> { LandingContinueAsGuestButtonLookup(this, R.id.bContinueAsGuest).invoke() }

    private val bLoginSso: View by lazy<View> { LandingLoginSsoButtonLookup(this, R.id.bLoginSso).invoke() }

    internal val logoView = LandingLogoLookup(this, R.id.ivLogo)

    val progressView = LandingProgressLookup(this, R.id.progress)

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
        bLoginSso.setOnClickListener { showSsoLogIn() }

        landingView.post { SlideUpOnLaidOut(this)(landingView) }
    }

    /**
     * "Log in via SSO": asks for the workspace's domain ("acme", "acme.app.example" or its address all name "acme"),
     * whose SSO server then signs the user in (SsoLogInDialogAction); the dialog stays open until it answers.
     */
    private fun showSsoLogIn() {
        val view = inflateLayout(R.layout.dialog_sso_log_in)
        val progress = view.findViewById<View>(R.id.pbSso)
        val etWorkspace = view.findViewById<EditText>(R.id.etWorkspace)
        val workspace = Ref.ObjectRef<String>()
        val dialog = AppCompatAlertBuilder(this).apply {
            setTitleResource(R.string.log_in_via_sso)
            setCustomView(view)
            positiveButton(R.string.action_continue)
            cancelButton()
        }.showDialog() ?: return
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            workspace.element = etWorkspace.text.toString().trim().lowercase().substringAfter("://").substringBefore('/').substringBefore('.')
            progress.visibility = View.VISIBLE
            SsoLogInDialogAction(dialog, "login?workspace=${Uri.encode(workspace.element)}", AppEnvironment.ssoUrl, progress, workspace, this)()
        }
    }

    /** The tour above the sign-in choices: the PDF tour. */
    override fun addPages() = addPage(Screen.TOUR_PDF, 0)

    /** The email sign-in with no address filled in (OpenSignInAction). */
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
