/*
 * Chooses a follow action from the FriendProjects friendship state. State 1 unfollows and state 3
 * follows back. State 2 shows a yes/no alert whose yes button revokes the pending request. Any
 * other value does nothing.
 */
package com.dorderio.app.fragments

import com.dorderio.core.util.createDialogWithResourceMessageFragment
import com.dorderio.core.util.showAlert
import com.dorderio.pdf.R

internal class SetupProfileCheck(
    private val projects: FriendProjects
) {
    suspend fun checkFollowState() {
        when (projects.friendshipState()) {
            1 -> projects.unfollow()
            // A follow request is pending: ask whether to revoke it
            2 -> projects.createDialogWithResourceMessageFragment(
                R.string.you_have_requested_to_follow_this_user_revoke_request_q,
                R.string.revoke_follow_request_q,
                SetupProfileAlert(projects)
            ).showAlert()
            3 -> projects.followBack()
        }
    }
}
