package com.dorderio.app.utilities

import com.onesignal.OneSignal

/** The session token of the signed-in user, sent with server jobs that carry credentials in the form. */
fun getCurrentUserToken() = currentUserToken.orEmpty()

/** The session hash of the signed-in user, empty when signed out. */
fun getCurrentUserHash() = currentUserHash.orEmpty()

/** This device's OneSignal id, once push is set up; server jobs send it so the result comes as a push. */
fun getOneSignalId(): String? = OneSignal.getDeviceState()?.userId

/** The queue line shown while the server works on a job: [queueSize] jobs wait before this one. */
fun queueSizeText(queueSize: Int): String =
    if (queueSize > 0) com.dorderio.core.base.formattedString(com.dorderio.pdf.R.string.d_files_ahead_of_yours, queueSize)
    else com.dorderio.core.base.resString(com.dorderio.pdf.R.string.your_file_is_being_processed)
