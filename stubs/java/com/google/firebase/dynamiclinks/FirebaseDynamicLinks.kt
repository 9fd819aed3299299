// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks; the ktx part is not
// served and the service is gone): reads the deep link that a long dynamic link carries in its
// "link" query parameter, with no service call. Any other intent has no pending link.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {
    fun getDynamicLink(intent: Intent?): Task<PendingDynamicLinkData?> {
        val link = intent?.data?.let { data ->
            if (data.isHierarchical) data.getQueryParameter("link")?.let(Uri::parse) else null
        }
        return Tasks.forResult(link?.let(::PendingDynamicLinkData))
    }

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}

class PendingDynamicLinkData(val link: Uri?)
