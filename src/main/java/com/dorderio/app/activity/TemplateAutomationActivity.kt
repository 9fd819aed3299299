package com.dorderio.app.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.AutomationRequest
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.Event
import com.dorderio.app.model.MlsResult
import com.dorderio.app.model.AutomationType
import com.dorderio.app.model.CustomGroupSortKey
import com.dorderio.app.model.PlaceholderGroupFactory
import com.dorderio.app.model.TemplateAssetType
import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.model.TemplatePlaceholderGroup
import com.dorderio.app.network.Repository
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.UserRepository
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.showSupportDialog
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.alertCustomResource
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.notificationManager
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import androidx.core.widget.doAfterTextChanged
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import kotlin.jvm.internal.Ref

/**
 * Fills a template's placeholders ("argCampaignId", the template of the workspace "argCompanyId")
 * (those naming a profile field filled from the user's profile) and hands them to the server's automation, which makes the design; the request stays pending
 * (TemplateAutomation) until its completion opens the design.
 */
@AndroidEntryPoint
class TemplateAutomationActivity : Hilt_TemplateAutomationActivity() {
    companion object {
        /** The brand kit folders an image placeholder picks from ("folders"); none for text. */
        fun brandKitFolders(json: JSONObject, type: TemplateAssetType): List<Long>? =
            json.optJSONArray("folders")?.takeIf { type != TemplateAssetType.TEXT }
                ?.let { folders -> (0 until folders.length()).map { folders.getLong(it) } }

        /** The licences are in (or failed): another request may start. */
        fun onLicensesObtained(activity: TemplateAutomationActivity) {
            activity.isObtainingLicenses = false
        }

        /** Licensed media goes to the workspace's kit when the automation is a workspace's, else the user's. */
        fun brandKitContext(activity: TemplateAutomationActivity): BrandKitContext =
            if (activity.idWorkspace != 0L) BrandKitContext.COMPANY_ASSETS else BrandKitContext.USER_ASSETS
    }

    /** The screen's loads, each run through its TemplateAutomationLoad piece. */
    object FetchData {
        /** The template into [templateObject], its placeholder settings ("placeholder_settings") into [campaignObject]. */
        suspend fun loadTemplate(activity: TemplateAutomationActivity, templateObject: Ref.ObjectRef<JSONObject>, campaignObject: Ref.ObjectRef<JSONObject>) {
            templateObject.element = activity.repository.execute<JSONObject>("brand/companies/${activity.idWorkspace}/templates/${activity.idTemplate}").data
            campaignObject.element = templateObject.element?.optJSONObject("placeholder_settings")
        }

        /** The user's profile, whose fields fill "user_profile" placeholders. */
        suspend fun loadUserDetails(activity: TemplateAutomationActivity) = activity.repository.apiService.fetchUser().data
    }

    /** The params and placeholders waiting for their media licences before the submit. */
    var pendingPlaceholders: Pair<JSONObject, Set<TemplatePlaceholder>>? = null

    var isObtainingLicenses = false

    @Inject
    lateinit var repository: Repository

    @Inject
    lateinit var userRepository: UserRepository

    val type: AutomationType
        // Opened from the onboarding's industry step ("argOnboardingWorkspaceForCustomization"): the workspace's automation.
        get() = if (workspaceForCustomization != null) AutomationType.WORKSPACE else AutomationType.TEMPLATE

    val idTemplate: Long
        get() = intent.getStringExtra("argCampaignId")?.toLongOrNull() ?: 0L

    val idCollection: Long
        get() = intent.getLongExtra("argCollectionId", 0L)

    /** The type the automation is submitted as. */
    val automationType: AutomationType
        get() = type

    /** Whether the screen is still there to submit from. */
    val canSubmit: Boolean
        get() = !isFinishing

    val idWorkspace: Long
        get() = intent.getLongExtra("argCompanyId", 0L).takeIf { it != 0L } ?: getActiveCompanyIdBase().toLongOrNull() ?: 0L

    /** The workspace the onboarding customizes ("argOnboardingWorkspaceForCustomization"). */
    val workspaceForCustomization: String?
        get() = intent.getStringExtra("argOnboardingWorkspaceForCustomization")

    /** The automation this screen started; null until the server gave it an id. */
    var automationId: String? = null

    var isSubmitting = false

    /** The template's placeholders, by group, once loaded. */
    var placeholderGroups: List<TemplatePlaceholderGroup> = emptyList()

    override val layoutId: Int
        get() = R.layout.activity_template_automation

    override fun hasTabs(): Boolean = false

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        findViewById<View>(R.id.bSubmit)?.setOnClickListener { submitAutomation() }
        // A workspace automation has no template to fill: the industry picked is submitted at once.
        if (type == AutomationType.WORKSPACE) submitWithParams(JSONObject().put("industry", workspaceForCustomization), emptySet())
        else lifecycleScope.launch { loadPlaceholders() }
        searchEditText()?.doAfterTextChanged { notifySearchString(it.toString()); lastSearchQuery = it.toString() }
    }

    override fun onResume() {
        super.onResume()
        searchEditText()?.let { contentView?.post(ResumeFocusAction(this, it)) }
    }

    /** A listing picked in an MLS page ("cmdMlsResultSelected") fills the form (MlsResultHandler). */
    override fun onEventMainThread(event: Event) {
        if (event.command == "cmdMlsResultSelected")
            lifecycleScope.launch { MlsResultHandler(event)(ActivityRef(this@TemplateAutomationActivity)) }
    }

    /** The MLS search field of the form (etSearch), if its layout has one. */
    fun searchEditText(): EditText? = findViewById(R.id.etSearch)

    /** The search last sent to the pages (notifySearchString). */
    var lastSearchQuery: String? = null

    val searchText: String? get() = searchEditText()?.text?.toString()

    val currentText: String? get() = searchText

    /** The form's fields (llPlaceholders); its first field. */
    val contentView: View? get() = findViewById(R.id.llPlaceholders)

    val firstVisibleChild: View? get() = (contentView as? LinearLayout)?.getChildAt(0)

    /** The picked MLS listing: its code, label and images. */
    var currentMlsCode: String? = null
        private set
    private var mlsLabel: String? = null
    private var mlsImages: List<MlsResult.Listing>? = null

    fun setMlsCode(code: String?) { currentMlsCode = code }

    fun setMlsLabel(label: String?) { mlsLabel = label }

    fun setMlsImages(images: List<MlsResult.Listing>?) { mlsImages = images }

    /** Placeholders naming a field of the listing ("mls") take its value. */
    fun applyMlsResult(result: MlsResult) {
        // Text typed into the fields is kept for the placeholders the listing does not fill.
        (contentView as? LinearLayout)?.let { c -> for (i in 0 until c.childCount) (c.getChildAt(i) as? EditText)?.let { f -> (f.tag as TemplatePlaceholder).value = f.text.toString() } }
        val json = result.json ?: return
        placeholderGroups.flatMap { it.entries }.forEach { p -> p.details.mls?.takeIf { json.has(it) }?.let { p.value = json.optString(it) } }
    }

    /** The listing's images fill the image placeholders, in order. */
    fun showMlsImages() {
        val images = mlsImages ?: return
        placeholderGroups.flatMap { it.entries }.filter { it.details.type != TemplateAssetType.TEXT }
            .zip(images).forEach { (p, image) -> p.url = image.url() }
    }

    /** The form shows the listing's values, under its label. */
    fun showMlsResult() {
        supportActionBar?.subtitle = mlsLabel
        showPlaceholders()
    }

    /** All images resized: the placeholders of [groups] are submitted. */
    fun uploadPendingImageResizes(groups: List<TemplatePlaceholderGroup>) {
        val values = JSONObject()
        groups.flatMap { it.entries }.forEach { values.put(it.details.id, it.url ?: it.value) }
        submitWithParams(JSONObject().put("template", idTemplate).put("placeholders", values), emptySet())
    }

    /** Reads the template and shows a field for each of its placeholders, in their groups' order. */
    private suspend fun loadPlaceholders() {
        setProgressVisibility(View.VISIBLE)
        val templateObject = Ref.ObjectRef<JSONObject>()
        val campaignObject = Ref.ObjectRef<JSONObject>()
        TemplateAutomationLoadTemplate(this, templateObject, campaignObject).invoke()
        val template = templateObject.element
        setProgressVisibility(View.GONE)
        if (template == null) {
            toast(getString(R.string.something_went_wrong))
            return
        }
        val placeholdersObject = template.optJSONObject("placeholders") ?: JSONObject()
        val campaignConfigs = campaignObject.element
        val mapper = PlaceholderSectionMapper(placeholdersObject, campaignConfigs, JSONObject())
        val placeholders = placeholdersObject.keys().asSequence().toList().flatMap { mapper(it) ?: emptyList() }
        // A placeholder naming a field of the user's profile ("user_profile") starts with its value.
        val profile = placeholders.takeIf { list -> list.any { it.details.userProfileKey != null } }?.let { TemplateAutomationLoadUserDetails(this).invokeLoadUserDetails() }
        placeholders.forEach { placeholder -> placeholder.details.userProfileKey?.let { placeholder.value = profile?.optStringOrNull(it) } }
        val grouped = placeholders.groupBy { it.details.group ?: "main" }
        val factory = PlaceholderGroupFactory(template.optJSONObject("groups") ?: JSONObject(), grouped, template.optString("name"))
        placeholderGroups = grouped.keys.map(factory).sortedWith(compareBy(CustomGroupSortKey).thenBy { it.type.ordinal })
        showPlaceholders()
        searchEditText()?.let { contentView?.post(FillPagerLaidOutAction(this, it)) }
    }

    private fun showPlaceholders() {
        val container = findViewById<LinearLayout>(R.id.llPlaceholders) ?: return
        container.removeAllViews()
        for (group in placeholderGroups) {
            container.addView(TextView(this).apply { text = group.label ?: group.subtitle })
            for (placeholder in group.entries) {
                container.addView(
                    if (placeholder.details.type == TemplateAssetType.TEXT)
                        EditText(this).apply {
                            hint = placeholder.details.label ?: placeholder.details.id
                            tag = placeholder
                            setText(placeholder.value)
                        }
                    else
                        TextView(this).apply { text = placeholder.details.label ?: placeholder.details.id }
                )
            }
        }
    }

    /** Sends the filled placeholders to the automation; a started one is kept pending. */
    fun submitAutomation() {
        if (isSubmitting) return
        val values = JSONObject()
        val container = findViewById<LinearLayout>(R.id.llPlaceholders) ?: return
        for (i in 0 until container.childCount) {
            val field = container.getChildAt(i) as? EditText ?: continue
            val placeholder = field.tag as TemplatePlaceholder
            placeholder.value = field.text.toString()
            values.put(placeholder.details.id, placeholder.value)
        }
        isSubmitting = true
        val joParams = JSONObject().put("template", idTemplate).put("placeholders", values)
        // Placeholders filled with stock media are licensed first.
        val deferred = placeholderGroups.flatMap { it.entries }.filter { it.media() != null }.toSet()
        if (deferred.isEmpty()) submitWithParams(joParams, emptySet()) else requestLicenses(joParams, deferred)
    }

    /** Licenses the stock media of [placeholdersWithDeferredLicensing]; the submit waits for them. */
    fun requestLicenses(joParams: JSONObject, placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>) {
        if (isObtainingLicenses) return
        isObtainingLicenses = true
        pendingPlaceholders = joParams to placeholdersWithDeferredLicensing
        setProgressVisibility(View.VISIBLE)
        lifecycleScope.launch { obtainLicenses(this@TemplateAutomationActivity, placeholdersWithDeferredLicensing, joParams) }
    }

    /** Licensed: the placeholders' licensed images go into the params, which are submitted. */
    fun proceedWithPlaceholders(pending: Pair<JSONObject, Set<TemplatePlaceholder>>) {
        pendingPlaceholders = null
        val (joParams, placeholders) = pending
        val values = joParams.optJSONObject("placeholders") ?: JSONObject().also { joParams.put("placeholders", it) }
        placeholders.forEach { values.put(it.details.id, it.url) }
        submitWithParams(joParams, emptySet())
    }

    /** A licence was refused: the server's reason, with a retry of the same licences. */
    fun onLicensingFailed(error: ApiResponse<*>, joParams: JSONObject, placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>, details: String?) {
        alertCustomResource(R.string.something_went_wrong) {
            details?.let { setMessage(it) }
            positiveButton(R.string.retry) { requestLicenses(joParams, placeholdersWithDeferredLicensing) }
            cancelButton(SubmitFailCancelListener)
        }.showDialog()
    }

    /** The submit is over: progress hidden, a new submit allowed. */
    fun resetProgress() {
        isSubmitting = false
        setProgressVisibility(View.GONE)
    }

    /** A failed submit's answer; [retryParams] are sent again on a retry. */
    fun processSubmitResult(result: ApiResponse<JSONObject>, joParams: JSONObject, placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>, retryParams: JSONObject?) =
        applySubmitResult(result, retryParams ?: joParams, placeholdersWithDeferredLicensing)

    /**
     * Submits [joParams] (runAutomationSubmit), kept pending under "###TEMP###" until the server
     * answers; the retry of a failed submit sends the same params again.
     */
    fun submitWithParams(joParams: JSONObject, placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>) {
        setProgressVisibility(View.VISIBLE)
        automationId = null
        lifecycleScope.launch {
            TemplateAutomation.addPending(AutomationRequest("###TEMP###", type))
            runAutomationSubmit(joParams, notificationManager(), placeholdersWithDeferredLicensing)
            // A workspace automation shows it from runAutomationSubmit.
            if (automationId != null && type != AutomationType.WORKSPACE)
                showSubmitted(false)
        }
    }

    /**
     * Shows that the automation was submitted and runs it against this screen ([reloadRoles]: the
     * account was read again for the workspace's roles before).
     */
    suspend fun showSubmitted(reloadRoles: Boolean) {
        setProgressVisibility(View.GONE)
        AutomationRunner(this)()
        submitSnackbar(null)
    }

    /**
     * A failed submit: without an answer the same [joParams] are offered again (Retry), any other
     * failure is offered to support.
     */
    fun applySubmitResult(result: ApiResponse<JSONObject>, joParams: JSONObject?, placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>?) {
        isSubmitting = false
        setProgressVisibility(View.GONE)
        val reason = "submit_automation_${result.status}"
        if (!result.isNetworkError)
            showSupportDialog(reason)
        else
            alertCustomResource(R.string.please_check_your_internet_connection_and_try_again) {
                positiveButton(R.string.retry, SubmitFailRetryListener(this@TemplateAutomationActivity, reason, joParams, placeholdersWithDeferredLicensing ?: emptySet()))
                cancelButton(SubmitFailCancelListener)
            }.showDialog()
    }

    /** A snackbar with [text] over the screen; its [action] runs on the snackbar's view. */
    fun showSnackbar(text: CharSequence, duration: Int, textColor: Int, actionText: String, action: View.() -> Unit) =
        Snackbar.make(findViewById(android.R.id.content), text, duration).setTextColor(textColor).also { snackbar ->
            snackbar.setAction(actionText) { snackbar.view.action() }
        }.show()

    /** Shows [progress] (percent) on the progress bar inside [progressView]. */
    fun updateProgress(progressView: View, progress: Int) {
        progressView.findViewById<ProgressBar>(R.id.pbSnackbar)?.progress = progress
    }
}

/** The licences' outcome ([errors]: those that failed) decides the submit. */
suspend fun finishObtainingLicenses(errors: List<Throwable>, activity: TemplateAutomationActivity, joParams: JSONObject, placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>) =
    activity.handleLicenseErrors(errors, joParams, placeholdersWithDeferredLicensing)

/** A licence's item: the licensed image and its thumbnail. */
class LicensedItem(private val url: String?, private val thumbUrl: String?) {
    fun getUrl() = url
    fun getThumbUrl() = thumbUrl
}

internal fun mlsImagesUiBlock(): suspend TemplateAutomationActivity.() -> Unit = { showMlsImages() }

internal fun mlsCleanupUiBlock(): suspend TemplateAutomationActivity.() -> Unit = { showMlsResult() }

/** Checks (HEAD) that the images from [counter] on answer; when all do, [joParams] are submitted. */
suspend fun List<String>.pingAll(counter: Ref.IntRef, activity: TemplateAutomationActivity, joParams: JSONObject) {
    while (counter.element < size) {
        val url = get(counter.element++)
        val ok = withContext(Dispatchers.IO) {
            runCatching { (URL(url).openConnection() as HttpURLConnection).run { requestMethod = "HEAD"; responseCode in 200..299 } }.getOrDefault(false)
        }
        if (!ok) return activity.setProgressVisibility(View.GONE)
    }
    activity.submitWithParams(joParams, emptySet())
}

fun BrandKitItem.toLicensedItem() = LicensedItem(downloadUrl, getThumbnailUrl(null))
