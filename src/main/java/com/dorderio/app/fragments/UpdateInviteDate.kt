/*
 * Stamps a membership's JSON with the current invite date, sends it with a PUT request and then
 * tells the user the outcome.
 */
package com.dorderio.app.fragments

import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.Company
import com.dorderio.app.model.Membership
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.isNetworkError
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.omitOffsetColon
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import java.util.Date

private suspend fun updateInviteDate(item: Membership, team: Team) {
    // Turns a four-digit zone offset into the colon form, e.g. +0500 -> +05:00
    val json = item.jsonObject?.put("invite_date", Company.defaultDateFormat().format(Date()).let {
        if (omitOffsetColon())
            it
        else if (it.substringAfter('+', it.substringAfterLast('-')).length == 4)
            // After the string is reversed, the colon goes after its first two characters, which
            // puts it before the last two characters of the original.
            it.reversed().let { it.substring(0, 2) + ":" + it.substring(2) }.reversed()
        else
            it
    })

    // No request is sent when the membership has no JSON object, so r stays null and the support
    // branch runs.
    val r = json?.let {
        team.repository.request(
            "brand/companies/${Team.companyId(team)}/memberships/${item.id()}",
            it.toRequestBody(),
            RequestSession.baseUrl(),
            method = MethodType.PUT
        )
    }

    when {
        r?.success == true -> team.toolbarActivity()?.showDialogScreen(DialogScreen.SUCCESS)
        r != null && isNetworkError(r.status) -> toast(team, R.string.please_check_your_connection)
        r?.status == 412 -> toast(team, R.string.please_try_again_soon)
        else -> team.activity?.contactSupport(content = team.run { { ShowInviteErrorDialog(r) } })
    }
}
