/*
 * Builds the configuration for distance measurement. The base builder gets a context, a tool and
 * the accepted properties, which here include line ends and their fill color. build() wraps the
 * collected properties map in a configuration object.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementDistanceAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class MeasurementDistanceAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<MeasurementDistanceAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.LINE,
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.ANNOTATION_ALPHA,
        AnnotationProperty.SCALE,
        AnnotationProperty.MEASUREMENT_PRECISION,
        AnnotationProperty.LINE_ENDS,
        AnnotationProperty.LINE_ENDS_FILL_COLOR
    ),
    MeasurementDistanceAnnotationConfiguration.Builder {

    override fun build(): MeasurementDistanceAnnotationConfiguration {
        // Add default value for max thickness.
        if (properties.get(AnnotationConfigurationKey.MAX_THICKNESS) == null) {
            // This runs before prepareForBuild, so that call already finds a max thickness. A
            // value the caller set is kept, and only a missing one becomes 20.0f.
            properties.put(
                AnnotationConfigurationKey.MAX_THICKNESS,
                20.0f
            )
        }

        prepareForBuild()

        return MeasurementDistanceAnnotationConfigurationImpl(properties)
    }
}
