/*
 * Completes a network refresh by reporting any recorded error status, or else showing the search
 * result or all items, and then calls finishRefresh.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Membership
import com.dorderio.app.network.isNetworkError
import com.dorderio.app.utilities.contactSupport
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref

internal suspend fun refreshFromNetworkFinish(
    lastErrorStatus: Ref.ObjectRef<Int?>,
    team: Team,
    searchResult: Ref.ObjectRef<List<Membership>>
) {
    when {
        lastErrorStatus.element.let { it != null && isNetworkError(it) } -> team.toast(R.string.please_check_your_connection)
        // An error that is not a network error is added to the support tag, e.g. status 500 gives
        // team_sharing_load_500.
        lastErrorStatus.element != null -> team.activity?.contactSupport("team_sharing_load_${lastErrorStatus.element}")
        else -> team.setItems(searchResult.element ?: team.allItems())
    }

    team.finishRefresh()
}
