package com.dorderio.app.widget

import com.dorderio.app.model.Project
import com.dorderio.core.fragment.OptionItem
import com.dorderio.pdf.R
import kotlin.jvm.functions.Function3
import org.json.JSONObject

/**
 * What can be done with a design, as ProjectOptions lists it and the designs list carries it out.
 * Each action is offered when its condition passes for the design, its restrictions and whether
 * the editor is open. The conditions are the ones named after the action; the others allow all.
 */
enum class Action(override val titleId: Int, private val condition: Function3<Project, JSONObject?, Boolean, Boolean> = AllowAll) : OptionItem {
    EDIT(R.string.edit),
    IMPORT(R.string.project_action_import, CanImportProject),
    VIEW(R.string.view),
    VIEW_ANNOTATE_SIGN(R.string.project_action_view_annotate_sign),
    DUPLICATE(R.string.project_action_duplicate),
    SPLIT(R.string.project_action_split, HasMultiplePages),
    MERGE(R.string.project_action_merge),
    ORDER_PRINT(R.string.project_action_order_print),
    PRINT(R.string.project_action_print),
    DOWNLOAD(R.string.project_action_download),
    SHARE(R.string.project_action_share, IsSharable),
    EXPORT(R.string.project_action_export, CanExportProject),
    CONVERT(R.string.convert),
    TEAM_UP(R.string.project_action_team_up),
    DELETE(R.string.delete),
    ARCHIVE(R.string.project_action_archive),
    SETTINGS(R.string.settings);

    fun condition(): Function3<Project, JSONObject?, Boolean, Boolean> = condition
}
