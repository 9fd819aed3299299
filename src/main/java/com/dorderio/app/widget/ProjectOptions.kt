package com.dorderio.app.widget

import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.activity.main.ProjectSettingsActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.formatDecimal
import com.dorderio.core.fragment.OptionsDialogFragment
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.instanceId
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.toIntegerOrNull
import com.dorderio.core.view.FocusEditText
import com.google.android.material.textfield.TextInputLayout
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
    private val sizeFields: View? by ViewProperty(this, R.id.llSize, true)
    private val widthText: EditText? by ViewProperty(this, R.id.etWidth, true)
    private val heightText: EditText? by ViewProperty(this, R.id.etHeight, true)
    private val widthInput: TextInputLayout? by ViewProperty(this, R.id.tilWidth, true)
    private val heightInput: TextInputLayout? by ViewProperty(this, R.id.tilHeight, true)

    fun titleField(): FocusEditText? = titleText as? FocusEditText
    fun widthField(): EditText? = widthText
    fun heightField(): EditText? = heightText
    fun widthLayout(): TextInputLayout? = widthInput
    fun heightLayout(): TextInputLayout? = heightInput

    /** Set while the fields are filled in by the dialog itself, so that nothing is saved then. */
    var suppressSave = false

    /** The design has a size of the user's own, not a preset of its file type. */
    val customSize: Boolean get() = project.presetSize() == null

    /** Whether the design's file type can change without making it anew (a PDF can't). */
    open fun canChangeInPlace(): Boolean = !project.isPdf

    /** Takes the entered width and height as the design's size. */
    open fun onDimensionsChanged() {
        val width = widthText?.text?.toString()?.toIntegerOrNull() ?: return
        val height = heightText?.text?.toString()?.toIntegerOrNull() ?: return
        project.changeSize(Size(width, height))
    }

    /** Puts the cursor in the title field. */
    open fun editTitle() {
        titleText?.requestFocus()
    }

    /** The action waiting for the title to be saved. */
    var pendingAction: Action? = null

    /** Sent with the action as its text. */
    var actionData: Any? = null

    override fun getItems(): List<Action> = Action.values().filter { it.condition()(project, restrictions, insideEditor) }

    override fun onCreateView(savedInstanceState: android.os.Bundle?) {
        super.onCreateView(savedInstanceState)
        titleText?.setText(project.title)
        if (project.hasWidth() && project.hasHeight()) {
            suppressSave = true
            sizeFields?.visibility = View.VISIBLE
            widthText?.setText(formatDecimal(project.currentSize().width))
            heightText?.setText(formatDecimal(project.currentSize().height))
            suppressSave = false
        }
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
