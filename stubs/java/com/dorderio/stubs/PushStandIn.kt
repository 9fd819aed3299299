// Stand-in for Firebase Cloud Messaging (no push service here): hands out a push token of this
// install and delivers to the app's messaging service only the messages posted to it.
package com.dorderio.stubs

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.UUID

object PushStandIn {
    private val installToken = UUID.randomUUID().toString()

    /** The push token, as FirebaseMessaging.getInstance().token answers it. */
    val token: Task<String>
        get() = Tasks.forResult(installToken)

    /** Delivers a posted message to the app's messaging service. */
    fun post(service: FirebaseMessagingService, message: RemoteMessage) {
        service.onMessageReceived(message)
    }
}
