package com.dorderio.app.utilities

import com.dorderio.app.AppEnvironment

/** The app's fixed names and addresses. The pages live on the environment's server. */
object Constants {
    /** The maker's name, shown where support or its servers are named. */
    const val companyName = "Dorderio"

    /** Whom "Contact %s" buttons name, and the address they write to. */
    const val supportContact = "Dorderio Support"
    const val supportEmail = "support@dorderio.example"

    /** How often the app's config is fetched again in the background, and how soon after a failure. */
    val configRefreshInterval = java.util.concurrent.TimeUnit.HOURS.toMillis(1)
    val configRetryInterval = java.util.concurrent.TimeUnit.MINUTES.toMillis(1)

    /** The credits in each pack when the config names no other amount. */
    const val defaultSmallCreditPackAmount = 10
    const val defaultMediumCreditPackAmount = 50
    const val defaultLargeCreditPackAmount = 100

    val helpUrl: String
        get() = AppEnvironment.baseUrl + "help/"

    val termsUrl: String
        get() = AppEnvironment.baseUrl + "legal/terms/"

    /** Bucket URL formats by bucket ident; the bucket name fills the %s. */
    val bucketUrlFormats: Map<String, String>
        get() = mapOf(AppEnvironment.defaultBucketIdent to AppEnvironment.baseUrl + "storage/%s")

    val privacyUrl: String
        get() = AppEnvironment.baseUrl + "legal/privacy/"

    /** The order languages are listed in, by their two-letter code (unlisted ones come first). */
    val codeOrder = listOf("en", "de", "es", "fr", "it", "nl", "pt", "pl", "ja")

    /** The language codes the web app is known to support before the server's list (config/languages.json) is fetched. */
    val defaultSupportedLanguages = setOf("en_us", "en_gb", "de_de", "es_es", "fr_fr", "it_it", "nl_nl", "pt_br", "pl_pl", "ja_jp")
}
