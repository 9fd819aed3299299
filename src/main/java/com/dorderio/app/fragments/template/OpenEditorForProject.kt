/*
 * Works out a preview URL, collects the editor extras and builds an intent for
 * DesignEditorActivity. In the add-page and change-template flows, the existing editor is brought
 * to the front and the current activity is finished with RESULT_OK. Other flows send
 * cmdDestroyEditor and start a new editor, either for result or directly when skipViewer is set.
 * Nothing is started when there is no activity or no intent could be built.
 */
package com.dorderio.app.fragments.template

import android.content.Intent
import android.view.View
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.DesignTemplate
import com.dorderio.app.model.Event
import com.dorderio.app.model.Item
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.Template
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toolbarActivity
import kotlin.jvm.internal.Ref

/**
 * Builds the editor intent for the chosen item and starts the editor, or hands the intent to the current activity
 * when adding a page or changing the template from within the editor.
 */
suspend fun TemplateActions.openEditorForProject(
    previewOverrideUrl: String?,
    itemView: View?,
    position: Int,
    item: Item,
    usingCredit: Boolean,
    startAtPage: Int?,
    restrictedItem: Template?,
    format: LayoutFormat?,
    project: Project?,
    blankTemplateOrGrid: Boolean,
    projectId: String?,
    folderId: Long,
    editorUrl: String,
    jsString: Ref.ObjectRef<String>,
    skipViewer: Boolean
) {
    // The item view's preview Uri is looked up only when there is no override URL and a view
    // exists.
    val hasAnimation =
        if (previewOverrideUrl == null && itemView != null) getPreviewUri(itemView, position, item)
        else null

    // Priority: the override URL, then the item view's Uri, then a page preview or the template's
    // own preview.
    val previewUrl = previewOverrideUrl ?: hasAnimation?.toString() ?: run {
        if ((usingCredit && startAtPage != null || isShowingPages) && restrictedItem != null) {
            val designs = restrictedItem.pages
            // startAtPage is 1-based, so page 3 becomes index 2.
            val position = startAtPage?.minus(1) ?: run {
                // The page index is the number of preceding items that are templates
                var count = 0
                // Example: with the items header, template, template, header, template and
                // position 4, two non-templates come before it, giving page index 2.
                for (i in items.subList(0, position))
                    if (i !is Template)
                        ++count
                position - count
            }
            designs[position].getPagePreviewUrl(restrictedItem, format, project)
        } else {
            (item as? DesignTemplate)?.getPreviewUrl(format, project)
        }
    }

    // A blank size is sent only for a blank or grid DesignTemplate that has a format, using its
    // width and height.
    val blankTemplateSize =
        if (item is DesignTemplate && blankTemplateOrGrid)
            format?.let {
                Size(it.width, it.height)
            }
        else
            null

    // The picker args and the format extra are sent only in the create flow, outside the
    // generated-templates screen, and when no credit is used.
    val pickerArgs =
        if (!usingCredit && fragment.screen != Screen.GENERATED_TEMPLATES && flow == PickTemplateFlow.CREATE)
            restrictedItem?.toJsonString()
        else
            null

    // Defaults to the first page.
    val startAtPageSafe = startAtPage ?: 1

    val formatArg =
        if (!usingCredit && restrictedItem != null && fragment.screen != Screen.GENERATED_TEMPLATES && flow == PickTemplateFlow.CREATE)
            format?.toJsonString()
        else
            null

    val args = ArrayList<Pair<String, Any?>>(11).apply {
        baseIntentParams(item, startAtPageSafe, formatArg, pickerArgs).let {
            addAll(toIntentExtras(it))
        }

        add(Pair("argProjectId", projectId ?: project?.encodedId))
        add(Pair("argFolderId", folderId))
        add(Pair("argUrlString", editorUrl))
        add(Pair("argPreviewUrl", previewUrl))
        add(Pair("argPreviewBlankSize", blankTemplateSize?.toJsonString()))
        add(Pair("argTransitionName", "${dataKey}_$position"))
        add(Pair("argOnEditorLoadedJsStringToRun", jsString.element))
        // Marked as created from a template exactly when the viewer is not skipped.
        add(Pair("argCreatedFromTemplate", !skipViewer))
        // The page order stays open only when adding a blank page in the editor outside the
        // company flow.
        add(Pair("argKeepPageOrderOpen", !isCompanyFlow && blankTemplateSize != null && flow == PickTemplateFlow.EDITOR_ADD_PAGE))
        // When a project id was passed in explicitly, the app is reopened when the editor
        // finishes.
        add(Pair("argReopenAppOnFinish", projectId != null))
    }

    fragment.activity?.newIntentForClass(DesignEditorActivity::class.java, *args.toTypedArray())?.let { i ->
        when (flow) {
            PickTemplateFlow.EDITOR_ADD_PAGE,
            PickTemplateFlow.EDITOR_CHANGE_TEMPLATE -> {
                // REORDER_TO_FRONT with SINGLE_TOP reuses the editor instance that is already
                // running; FinishEditorWithResult then closes this activity with RESULT_OK.
                fragment.toolbarActivity()?.let { a ->
                    a.startActivityThen(i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP), FinishEditorWithResult(a))
                }
            }
            else -> {
                // Any open editor is told to close before a new one is started.
                Event("cmdDestroyEditor").send()

                if (skipViewer) {
                    fragment.startActivity(i, null)
                } else {
                    // Started with request code 9100, so the fragment gets a result when the
                    // editor closes.
                    fragment.startActivityForResult(i, 9100, null)
                }
            }
        }
    }
}
