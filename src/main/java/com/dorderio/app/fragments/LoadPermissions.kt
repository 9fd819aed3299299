package com.dorderio.app.fragments

import com.dorderio.app.model.TeamData
import com.dorderio.core.util.toModel
import kotlin.jvm.internal.Ref
import org.json.JSONArray

/**
 * Loads the team permissions of the design the team is shared on (Team.project) into it; a failure's status lands
 * in [lastErrorStatus].
 */
internal suspend fun loadPermissions(team: Team, lastErrorStatus: Ref.ObjectRef<Int?>) {
    val project = team.project ?: return
    val response = team.repository.execute<JSONArray>(team.permissionsUrl(project))
    val array = response.data
    if (array == null)
        lastErrorStatus.element = response.status
    else
        project.teamPermissions = (0 until array.length()).mapNotNullTo(ArrayList()) { array.optJSONObject(it)?.toString()?.toModel<TeamData>() }
}
