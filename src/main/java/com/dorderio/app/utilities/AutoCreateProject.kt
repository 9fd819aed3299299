package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import com.dorderio.app.Dorderio
import com.dorderio.app.DrawerItem
import com.dorderio.app.model.AutomationType
import com.dorderio.app.model.Event
import com.dorderio.app.model.cacheProject
import de.greenrobot.event.EventBus

/**
 * Opens the created project in the editor. For a published project the template permissions of the active company
 * are loaded first and posted when available.
 */
suspend fun autoCreateProject(projectId: String, context: Context, projectsDrawerItem: DrawerItem) {
    val design = Dorderio.designRepository.getProject(projectId)

    // The fallback mirrors autoCreateTemplate, so a missing design still ends in a success event.
    if (design == null) {
        // The project could not be loaded, so the editor is opened with its ID alone
        RedirectTarget.OPEN_EDITOR.redirect(context, projectId, "auto_create")
        EventBus.getDefault().post(projectsDrawerItem)
        Event(
            "cmdAutomationSuccess",
            data = projectId,
            type = AutomationType.TEMPLATE
        ).post()
        return
    }

    // The loaded design is cached under its cache ID before the editor opens.
    context.cacheProject(design, design.cacheId())

    if (design.isPublished()) {
        // The company and template IDs fill the two placeholders of the permissions path in that
        // order.
        val brandKitId = getActiveCompanyId()
        val templateId = design.templateId()

        val templatePermissionsJson = Dorderio.repository.request(
            "brand/companies/%1\$s/templates/%2\$s/templatepermissions/me".format(brandKitId, templateId),
            token = RequestSession.token()
        ).json
        // A null response posts no restrictions event, and the editor still opens.
        if (templatePermissionsJson != null) {
            Event(
                "cmdRestrictionsLoaded",
                json = templatePermissionsJson,
                ids = templateId
            ).post()
        }
    }

    // Unlike the fallback above, the loaded design is passed along with its ID.
    RedirectTarget.OPEN_EDITOR.redirect(context, projectId, "auto_create", project = design)
    EventBus.getDefault().post(projectsDrawerItem)

    Event(
        "cmdAutomationSuccess",
        data = projectId,
        type = AutomationType.TEMPLATE
    ).post()
}
