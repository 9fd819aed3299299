/*
 * Sets the Remote Config minimum fetch interval from AppEnvironment, which holds it in
 * milliseconds while the builder expects seconds.
 */
package com.dorderio.app

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.TimeUnit

internal object RemoteConfigSettingsConfigurer : (FirebaseRemoteConfigSettings.Builder) -> Unit {

    private fun configureRemoteConfig(builder: FirebaseRemoteConfigSettings.Builder) {
        // toSeconds truncates, so 90500 ms becomes 90 s, and anything under 1000 ms becomes 0.
        builder.setMinimumFetchIntervalInSeconds(TimeUnit.MILLISECONDS.toSeconds(AppEnvironment.remoteConfigFetchIntervalMs))
    }

    override fun invoke(builder: FirebaseRemoteConfigSettings.Builder) = configureRemoteConfig(builder)

}
