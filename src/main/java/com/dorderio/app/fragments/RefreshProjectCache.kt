/*
 * Caches the team's project through its activity, so the project must be non-null.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.cacheProject

private suspend fun refreshProjectCache(team: Team) {
    team.activity?.cacheProject(team.project!!)
}
