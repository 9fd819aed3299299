package com.dorderio.app.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.AutomationRequest
import com.dorderio.app.model.AutomationType
import com.dorderio.app.model.CustomGroupSortKey
import com.dorderio.app.model.PlaceholderGroupFactory
import com.dorderio.app.model.TemplateAssetType
import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.model.TemplatePlaceholderGroup
import com.dorderio.app.network.Repository
import com.dorderio.app.network.UserRepository
import com.dorderio.app.network.submitAutomation
import com.dorderio.app.network.ws.PendingDesignWsPinger
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.google.android.material.snackbar.Snackbar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import org.json.JSONObject
import javax.inject.Inject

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
    }

    @Inject
    lateinit var repository: Repository

    @Inject
    lateinit var userRepository: UserRepository

    val type: AutomationType
        get() = intent.getStringExtra("argAutomationType")?.let { AutomationType.valueOf(it) } ?: AutomationType.TEMPLATE

    val idTemplate: Long
        get() = intent.getStringExtra("argCampaignId")?.toLongOrNull() ?: 0L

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
        lifecycleScope.launch { loadPlaceholders() }
    }

    /** Reads the template and shows a field for each of its placeholders, in their groups' order. */
    private suspend fun loadPlaceholders() {
        setProgressVisibility(View.VISIBLE)
        val template = repository.execute<JSONObject>("brand/companies/$idWorkspace/templates/$idTemplate").data
        setProgressVisibility(View.GONE)
        if (template == null) {
            toast(getString(R.string.something_went_wrong))
            return
        }
        val placeholdersObject = template.optJSONObject("placeholders") ?: JSONObject()
        val campaignConfigs = template.optJSONObject("placeholder_settings")
        val mapper = PlaceholderSectionMapper(placeholdersObject, campaignConfigs, JSONObject())
        val placeholders = placeholdersObject.keys().asSequence().toList().flatMap { mapper(it) ?: emptyList() }
        // A placeholder naming a field of the user's profile ("user_profile") starts with its value.
        val profile = placeholders.takeIf { list -> list.any { it.details.userProfileKey != null } }?.let { repository.apiService.fetchUser().data }
        placeholders.forEach { placeholder -> placeholder.details.userProfileKey?.let { placeholder.value = profile?.optStringOrNull(it) } }
        val grouped = placeholders.groupBy { it.details.group ?: "main" }
        val factory = PlaceholderGroupFactory(template.optJSONObject("groups") ?: JSONObject(), grouped, template.optString("name"))
        placeholderGroups = grouped.keys.map(factory).sortedWith(compareBy(CustomGroupSortKey).thenBy { it.type.ordinal })
        showPlaceholders()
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
        setProgressVisibility(View.VISIBLE)
        lifecycleScope.launch {
            val params = JSONObject().put("template", idTemplate).put("placeholders", values)
            val response = repository.submitAutomation(type, params, idWorkspace)
            setProgressVisibility(View.GONE)
            val id = response.data?.optString("id")?.takeIf { response.status == 201 && it.isNotEmpty() }
            if (id == null) {
                isSubmitting = false
                toast(getString(R.string.something_went_wrong))
                return@launch
            }
            automationId = id
            TemplateAutomation.addPending(AutomationRequest(id, type, workspaceId = idWorkspace))
            PendingDesignWsPinger.subscribe(this@TemplateAutomationActivity)
            AutomationRunner(this@TemplateAutomationActivity)()
            submitSnackbar(null)
        }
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
