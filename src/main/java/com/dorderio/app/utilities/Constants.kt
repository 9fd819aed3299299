package com.dorderio.app.utilities

import com.dorderio.app.AppEnvironment

/** The app's fixed names and addresses. The pages live on the environment's server. */
object Constants {
    /** The maker's name, shown where support or its servers are named. */
    const val companyName = "Dorderio"

    /** Whom "Contact %s" buttons name, and the address they write to. */
    const val supportContact = "Dorderio Support"
    const val supportEmail = "support@dorderio.example"

    val helpUrl: String
        get() = AppEnvironment.baseUrl + "help/"

    val termsUrl: String
        get() = AppEnvironment.baseUrl + "legal/terms/"

    /** Bucket URL formats by bucket ident; the bucket name fills the %s. */
    val bucketUrlFormats: Map<String, String>
        get() = mapOf(AppEnvironment.defaultBucketIdent to AppEnvironment.baseUrl + "storage/%s")

    val privacyUrl: String
        get() = AppEnvironment.baseUrl + "legal/privacy/"
}
