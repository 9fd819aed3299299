/*
 * Keeps stamp settings in the inherited properties map, with only the annotation note property
 * enabled. build fills STAMP_PICKER_ITEMS with the context's default items when
 * setAvailableStampPickerItems was never called, then wraps the map in
 * StampAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration
import com.pspdfkit.annotations.stamps.StampPickerItem

/**
 * Implementation of [StampAnnotationConfiguration.Builder].
 */
@StabilityInferred(parameters = 0)
internal class StampAnnotationConfigurationBuilder(private val context: Context) :
    AnnotationConfigurationBuilder<StampAnnotationConfiguration.Builder>(AnnotationProperty.ANNOTATION_NOTE), StampAnnotationConfiguration.Builder {

    override fun setAvailableStampPickerItems(stampPickerItems: List<StampPickerItem>): StampAnnotationConfiguration.Builder {
        // The list is copied, so later edits to the caller's list leave the stored items
        // unchanged.
        properties[AnnotationConfigurationKey.STAMP_PICKER_ITEMS] = ArrayList(stampPickerItems)
        return getThis()
    }

    override fun build(): StampAnnotationConfiguration {
        val availableStamps: MutableList<StampPickerItem>? = properties[AnnotationConfigurationKey.STAMP_PICKER_ITEMS]
        // An empty list that was set on purpose is not null, so it is kept instead of the
        // defaults.
        if (availableStamps == null) {
            // Fall back to the default stamps when none were set.
            properties[AnnotationConfigurationKey.STAMP_PICKER_ITEMS] = StampPickerItem.getDefaultStampPickerItems(context)
        }
        return StampAnnotationConfigurationImpl(properties)
    }
}
