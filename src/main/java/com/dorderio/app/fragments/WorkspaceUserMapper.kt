/*
 * Turns one JSON entry of a workspace's user list into a Membership bound to the given workspace
 * id, reading most user fields from the nested "user" object.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.Membership
import com.dorderio.app.utilities.toMultiMap
import com.dorderio.core.util.optStringOrNull
import kotlin.jvm.functions.Function1
import org.json.JSONObject

internal class WorkspaceUserMapper(private val id: Long) : Function1<JSONObject, Membership?> {
    override fun invoke(jo: JSONObject): Membership? {
        val jUser = jo.optJSONObject("user")
        // The details are grouped by "type" and "content"; a missing user or details array leaves
        // meta null.
        val meta = jUser?.optJSONArray("details")?.toMultiMap("type", "content")

        // getLong on "id" throws when the entry has no id, the picture prefers the details over
        // the user's profile_picture, and status defaults to 0.
        return Membership(
            id_ = jo.getLong("id"),
            workspaceId_ = id,
            userId_ = jUser?.getLong("id"),
            // Email comes from the user's details, else from the entry's own details
            user_ = (meta?.get(BrandKitField.EMAIL.key()) ?: jo.optJSONArray("details")?.toMultiMap("type", "content")?.get(BrandKitField.EMAIL.key()))?.firstOrNull(),
            name_ = jUser?.optStringOrNull("nickname"),
            rawPicture = meta?.get("profile_picture")?.firstOrNull() ?: jUser?.optStringOrNull("profile_picture"),
            status_ = jo.optInt("status"),
            inviteLink_ = jo.optStringOrNull("invite_link"),
            json_ = jo
        )
    }
}
