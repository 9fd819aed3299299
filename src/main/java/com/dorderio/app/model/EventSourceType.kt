package com.dorderio.app.model

import android.os.Bundle
import com.dorderio.app.model.PinpointConstants.CAMPAIGN_ACTIVITY_ID_ATTRIBUTE_KEY
import com.dorderio.app.model.PinpointConstants.CAMPAIGN_EVENT_SOURCE_PREFIX
import com.dorderio.app.model.PinpointConstants.CAMPAIGN_ID_ATTRIBUTE_KEY
import com.dorderio.app.model.PinpointConstants.CAMPAIGN_PUSH_KEY_PREFIX
import com.dorderio.app.model.PinpointConstants.JOURNEY_ACTIVITY_ID_ATTRIBUTE_KEY
import com.dorderio.app.model.PinpointConstants.JOURNEY_EVENT_SOURCE_PREFIX
import com.dorderio.app.model.PinpointConstants.JOURNEY_ID_ATTRIBUTE_KEY

/**
 * Where a push comes from: a Pinpoint campaign or journey (their payload keys carry the prefix
 * "pinpoint.campaign." or "pinpoint.journey."), or anything else. Each source tracks its pushes
 * under its own event names.
 */
enum class EventSourceType(
    private val eventSourcePrefix: String,
    private val pushKeyPrefix: String,
    val campaignIdKey: String,
    val campaignKey: String
) {
    CAMPAIGN(CAMPAIGN_EVENT_SOURCE_PREFIX, CAMPAIGN_PUSH_KEY_PREFIX, CAMPAIGN_ID_ATTRIBUTE_KEY, CAMPAIGN_ACTIVITY_ID_ATTRIBUTE_KEY),
    JOURNEY(JOURNEY_EVENT_SOURCE_PREFIX, "pinpoint.journey.", JOURNEY_ID_ATTRIBUTE_KEY, JOURNEY_ACTIVITY_ID_ATTRIBUTE_KEY),
    UNKNOWN("_unknown", "", "", "");

    val openedEvent get() = "$eventSourcePrefix.opened_notification"
    val receivedInForegroundEvent get() = "$eventSourcePrefix.received_foreground"
    val receivedInBackgroundEvent get() = "$eventSourcePrefix.received_background"

    /** Reads the source's attributes from a push payload: its prefixed keys, less the prefix. */
    val attributeReader = AttributeReader(pushKeyPrefix)

    class AttributeReader(private val prefix: String) {
        fun read(bundle: Bundle): MutableMap<String, String> {
            val attributes = mutableMapOf<String, String>()
            if (prefix.isNotEmpty())
                for (key in bundle.keySet())
                    if (key.startsWith(prefix))
                        bundle.getString(key)?.let { attributes[key.removePrefix(prefix)] = it }
            return attributes
        }
    }

    companion object {
        fun fromBundle(bundle: Bundle): EventSourceType = entries.firstOrNull { type ->
            type.pushKeyPrefix.isNotEmpty() && bundle.keySet().any { it.startsWith(type.pushKeyPrefix) }
        } ?: UNKNOWN
    }
}
