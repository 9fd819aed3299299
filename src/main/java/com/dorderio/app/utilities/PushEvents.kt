package com.dorderio.app.utilities

import com.dorderio.core.base.getDefaultPreferences

/** Tracks a push event (opened, received) with the push's attributes. */
fun trackEvent(name: String, attributes: Map<String, String>) = Analytics.track(name, attributes)

suspend fun awaitTrackEvent(name: String, attributes: Map<String, String>) = trackEvent(name, attributes)

/** This install's push token, as the push service last handed it out; null before that. */
fun getFirebaseToken(): String? = getDefaultPreferences().getString("prefsKeyFirebaseToken", null)

fun setFirebaseToken(token: String?) = getDefaultPreferences().edit().putString("prefsKeyFirebaseToken", token).apply()
