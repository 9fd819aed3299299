/*
 * Permission predicate that rejects every project and privilege set unconditionally.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Project

import org.json.JSONObject

object NeverAllowed : (Project, JSONObject) -> Boolean {
    override fun invoke(p1: Project, p2: JSONObject): Boolean = false
}
