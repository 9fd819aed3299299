package com.dorderio.app.widget

import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.activity.main.ProjectSettingsActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.fragment.OptionsDialogFragment
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.instanceId
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import org.json.JSONObject

/**
 * The actions on a design ("argProject", the design as JSON; "argRestrictions", what the workspace
 * allows): its title, which can be edited, over the actions whose condition passes. A picked
 * action goes to the designs list as a "cmdExecuteAction" event (SETTINGS opens the design's
 * settings); when the title was changed, it is saved first and the action waits for the answer.
 */
open class ProjectOptions : OptionsDialogFragment<Action>() {
    override val name = "Project Options"

    override val layoutId: Int get() = R.layout.dialog_project_options

    val project: Project by lazy { Project.fromJson(requireArguments().getString("argProject")!!)!! }

    private val restrictions: JSONObject? by lazy { arguments?.getString("argRestrictions")?.let { JSONObject(it) } }

    /** Whether the options are shown over the open editor. */
    private val insideEditor: Boolean by lazy { arguments?.getBoolean("argInsideEditor") == true }

    val progress: View? by ViewProperty(this, R.id.progress, true)
    val titleText: EditText? by ViewProperty(this, R.id.etTitle, true)

    /** The action waiting for the title to be saved. */
    var pendingAction: Action? = null

    /** Sent with the action as its text. */
    var actionData: Any? = null

    override fun getItems(): List<Action> = Action.values().filter { it.condition()(project, restrictions, insideEditor) }

    override fun onCreateView(savedInstanceState: android.os.Bundle?) {
        super.onCreateView(savedInstanceState)
        titleText?.setText(project.title)
    }

    override fun onItemClick(view: View, position: Int) {
        val action = getAdapterItems()?.getOrNull(position) ?: return
        val title = titleText?.text?.toString()?.trim().orEmpty()

        if (title.isNotEmpty() && title != project.title) {
            pendingAction = action
            saveTitle(title)
        } else
            execute(action)
    }

    private fun execute(action: Action) {
        if (action == Action.SETTINGS)
            newIntentForClass<ProjectSettingsActivity>("argProject" to project.toJsonString())?.let { startActivity(it) }
        else
            Event("cmdExecuteAction", actionData?.toString(), instanceId().toInt(), payload = action).send()
        dismiss()
    }

    private fun saveTitle(title: String) {
        progress?.visibility = View.VISIBLE
        FirestarterK<JSONObject>(
            lifecycleScope,
            "brand/companies/%s/designs/%s".format(project.companyId?.toString() ?: getActiveCompanyIdBase(), project.designId()),
            JSONObject().put("title", title).toRequestBody(),
            method = MethodType.PATCH
        ) { r -> handleResponse(r, title) }
    }
}
