/*
 * Builds the configuration for the area measurement tool. The constructor hands the base builder a
 * context, a tool and the properties this builder accepts. build() then wraps the collected
 * properties map in a configuration object.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class MeasurementAreaAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<MeasurementAreaAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.LINE,
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.ANNOTATION_ALPHA,
        AnnotationProperty.SCALE,
        AnnotationProperty.MEASUREMENT_PRECISION,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.FILL_COLOR
    ), MeasurementAreaAnnotationConfiguration.Builder {

    override fun build(): MeasurementAreaAnnotationConfiguration {
        // Add default value for max thickness.
        if (properties.get(AnnotationConfigurationKey.MAX_THICKNESS) == null) {
            // This runs before prepareForBuild, so that call already finds a max thickness in the
            // map. A max thickness the caller set is kept, and only a missing one gets 20.0f.
            // Calling build twice therefore keeps the first value.
            properties.put(
                AnnotationConfigurationKey.MAX_THICKNESS,
                20.0f
            )
        }

        prepareForBuild()

        return MeasurementAreaAnnotationConfigurationImpl(properties)
    }
}
