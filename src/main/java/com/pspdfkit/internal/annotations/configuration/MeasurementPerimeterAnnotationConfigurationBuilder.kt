/*
 * Builds the perimeter measurement configuration. The base builder receives a context, a tool and
 * the accepted properties. build() supplies a default max thickness before wrapping the collected
 * properties map in a configuration object.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class MeasurementPerimeterAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<MeasurementPerimeterAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.LINE,
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.ANNOTATION_ALPHA,
        AnnotationProperty.SCALE,
        AnnotationProperty.MEASUREMENT_PRECISION,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.LINE_ENDS,
        AnnotationProperty.LINE_ENDS_FILL_COLOR
    ),
    MeasurementPerimeterAnnotationConfiguration.Builder {

    override fun build(): MeasurementPerimeterAnnotationConfiguration {
        // Add default value for max thickness.
        if (properties.get(AnnotationConfigurationKey.MAX_THICKNESS) == null) {
            // Only an absent value is filled in. A max thickness already present, for example 5.0f
            // set by the caller, stays 5.0f. An empty entry becomes 20.0f before prepareForBuild
            // runs.
            properties.put(
                AnnotationConfigurationKey.MAX_THICKNESS,
                20.0f
            )
        }

        prepareForBuild()

        return MeasurementPerimeterAnnotationConfigurationImpl(properties)
    }
}
