/*
 * A screen where the user sets the active company's workspace name and web-address prefix, then
 * sends both to the repository. Typing a name rebuilds the address field. Each address edit may
 * start a delayed availability check that enables or disables the submit button. Submitting
 * validates both fields, sends the update, and waits for the company and user details to refresh
 * before reporting success. Field contents are kept across recreation through the saved-state
 * bundle.
 */
package com.dorderio.app.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.network.Repository
import com.dorderio.app.network.model.NetworkResult
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.activeCompany
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.offerSupport
import com.dorderio.app.utilities.setupUrlInput
import com.dorderio.app.utilities.userNeedsToGoOnline
import com.dorderio.core.base.appFormattedString
import com.dorderio.core.base.appString
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.InputErrors
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.afterTextChanged
import com.dorderio.core.util.autoTextSanitizerEnabled
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.clearError
import com.dorderio.core.util.launchUiNow
import com.dorderio.core.util.networkDispatcher
import com.dorderio.core.util.nonEmptyOrNull
import com.dorderio.core.util.normalized
import com.dorderio.core.util.sanitizedContent
import com.dorderio.core.util.setErrorById
import com.dorderio.core.util.setErrorText
import com.dorderio.core.util.successResultCode
import com.dorderio.core.util.textInputLayout
import com.dorderio.core.util.toolbarActivity
import com.dorderio.pdf.R
import dagger.hilt.android.AndroidEntryPoint
import di.AppDispatchers
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

@AndroidEntryPoint
class UpdateWorkspace : HiltUpdateWorkspaceScreenFragment() {
    override val screen = Screen.UPDATE_WORKSPACE
    override val layoutId = R.layout.fragment_update_workspace

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreateView.
     */
    companion object {
        const val COMPANY_NAME = "COMPANY_NAME"
        const val COMPANY_DOMAIN = "COMPANY_DOMAIN"
    }

    @Inject
    @Named("Dispatchers")
    lateinit var dispatchers: AppDispatchers

    @Inject
    lateinit var repository: Repository

    /**
     * Read once, on first use, so later changes to activeCompany do not reach this screen.
     */
    private val company by lazy { activeCompany }

    private val bSubmit: View? by ViewProperty(this, R.id.bSubmit, true)
    private val etWorkspaceName: EditText? by ViewProperty(this, R.id.etWorkspaceName, true)
    private val etWorkspaceUrl: EditText? by ViewProperty(this, R.id.etWorkspaceUrl, true)

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Events
        bSubmit?.setOnClickListener { createWorkspace() }
        // Each name edit replaces the whole address text. That edit then runs the address listener
        // too, so a domain check can follow.
        etWorkspaceName?.afterTextChanged { text, _,_,_ ->
            if (text.isNotEmpty())
                etWorkspaceName?.clearError()

            // The sanitizer is switched off only while the derived text is written. For example,
            // "My Shop!" gives "My-Shop" if normalized leaves it unchanged: the space becomes a
            // hyphen and "!" is dropped.
            etWorkspaceUrl?.run {
                autoTextSanitizerEnabled = false
                val cleaned = text
                    .toString()
                    .normalized
                    .replace(" ", "-")
                    .filter { it.isLetterOrDigit() || it == '-' }
                setText(cleaned)
                autoTextSanitizerEnabled = true
            }
        }
        etWorkspaceUrl?.run {
            // This is set before the address listener is attached below, so the prefilled domain
            // does not trigger a check.
            setText(company?.domain ?: "")
            setupUrlInput()
            textInputLayout?.suffixText = Constants.workspaceDomainSuffix
            afterTextChanged { text, _, _, _ ->
                showDomainError(false)

                // Short names keep the button enabled so that submitting shows the length error
                text.trim().let {
                    // If the trimmed text "ab" is under three characters and not all digits, the
                    // button stays enabled and no check runs. Text such as "abcd" disables the
                    // button until checkCompany answers. Empty text counts as digits-only under
                    // TextUtils, so the button is disabled.
                    bSubmit?.isEnabled = it.length < 3 && !TextUtils.isDigitsOnly(it)
                }

                if (true != bSubmit?.isEnabled)
                    checkCompany()
            }
        }

        // This runs after both listeners are attached. Restoring the name rewrites the address,
        // and the saved domain then overwrites it.
        if (savedInstanceState != null) {
            etWorkspaceName?.setText(savedInstanceState.getString(COMPANY_NAME, ""))
            etWorkspaceUrl?.setText(savedInstanceState.getString(COMPANY_DOMAIN, ""))
        }
    }

    // Always reports the event as handled
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        return true
    }

    /**
     * Holds the pending availability check so that a newer edit can cancel it.
     */
    private var checkCompanyJob: Job? = null

    /**
     * Debounces lookups: each call cancels the previous job and waits 500 ms before asking the
     * repository. Only the last edit in a burst reaches the network.
     */
    private fun checkCompany() {
        checkCompanyJob?.cancel()

        etWorkspaceUrl?.run {
            // Only the part before the workspace suffix is checked. Empty or all-digit prefixes
            // start no request.
            val domainName = sanitizedContent?.substringBefore(Constants.workspaceDomainSuffix)?.nonEmptyOrNull

            if (domainName != null && !TextUtils.isDigitsOnly(domainName))
                checkCompanyJob = lifecycleScope.launch {
                    delay(500)

                    val resultT = repository.checkCompanyDomain(domainName)

                    // A successful lookup means the domain already exists, so submitting is
                    // blocked.
                    if (resultT is NetworkResult.Success) {
                        bSubmit?.isEnabled = false
                        showDomainError(true)
                    }

                    // An error result is treated as the domain being free.
                    if (resultT is NetworkResult.Error) {
                        bSubmit?.isEnabled = true
                        showDomainError(false)
                    }
                }
        }
    }

    fun showDomainError(show: Boolean) {
        if (show)
            etWorkspaceUrl?.setErrorText(appString(R.string.this_domain_is_taken_or_reserved), false)
        else
            etWorkspaceUrl?.clearError()
    }

    /**
     * Both fields are checked before any request, so one tap can show a name error and a length
     * error together.
     */
    private fun createWorkspace() {
        val etWorkspaceName = etWorkspaceName ?: return
        val etWorkspaceUrl = etWorkspaceUrl ?: return
        InputErrors.clearErrors(etWorkspaceName, etWorkspaceUrl)

        val name = etWorkspaceName.sanitizedContent ?: return
        val domain = etWorkspaceUrl.sanitizedContent ?: return

        var hasErrors = false

        if (name.isEmpty()) {
            etWorkspaceName.setErrorById(R.string.please_enter_a_name)
            hasErrors = true
        }

        // The same three-character minimum that the address listener leaves for this step to
        // report.
        if (domain.length < 3) {
            etWorkspaceUrl.setErrorText(appFormattedString(R.string.at_least_d_characters, 3))
            hasErrors = true
        }

        if (hasErrors)
            return

        // The button and progress stay in the loading state until the update and both refreshes
        // finish.
        lifecycleScope.launchUiNow {
            setLoading(true)
            val resultT = repository.updateWorkspace(activeCompanyId, name, domain)

            if (resultT is NetworkResult.Success) {
                // Both refreshes run at the same time on different dispatchers. joinAll makes the
                // success dialog wait for both.
                listOf(
                    launch(networkDispatcher) {
                        repository.refreshCompanyDetails()
                    },

                    launch(backgroundDispatcher) {
                        repository.refreshUserDetails()
                    }
                ).joinAll()

                setLoading(false)
                activity?.setResult(successResultCode)
                toolbarActivity?.showDialogScreen(DialogScreen.BUSINESS_UNLOCKED)
            }

            if (resultT is NetworkResult.Error) {
                val status = resultT.status
                val error = resultT.error
                // A support offer, tagged with the HTTP status, appears only when the user is not
                // being asked to go online first.
                if (!userNeedsToGoOnline(activity)) {
                    activity?.offerSupport("update_workspace_$status") {
                        activity?.contactSupport(Support.PURCHASE) {
                            it.put("reason", "update_workspace")
                            it.put("http_status", status)
                            it.put("http_result", error)
                        }
                    }
                }

                setLoading(false)
            }
        }
    }

    /**
     * Turning loading off always re-enables submit, even if an earlier domain check had disabled
     * it.
     */
    fun setLoading(loading: Boolean) {
        setProgressVisibility(if (loading) View.VISIBLE else View.GONE)
        bSubmit?.isEnabled = !loading
    }

    /**
     * Stores sanitized contents, which onCreateView restores through setText.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(COMPANY_NAME, etWorkspaceName?.sanitizedContent)
        outState.putString(COMPANY_DOMAIN, etWorkspaceUrl?.sanitizedContent)
    }
}
