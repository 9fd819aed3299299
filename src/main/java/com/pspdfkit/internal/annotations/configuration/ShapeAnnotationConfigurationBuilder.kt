/*
 * Sets up shape annotation tools by passing the context, the tool and six properties (color,
 * thickness, border style, fill color, note and alpha) to the base builder. build calls
 * prepareForBuild and then hands the builder's properties map to ShapeAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

@StabilityInferred(parameters = 1)
public class ShapeAnnotationConfigurationBuilder internal constructor(
    context: Context,
    annotationTool: AnnotationTool,
) : AnnotationConfigurationBuilderWithContext<ShapeAnnotationConfiguration.Builder>(
    context,
    annotationTool,
    AnnotationProperty.COLOR,
    AnnotationProperty.THICKNESS,
    AnnotationProperty.BORDER_STYLE,
    AnnotationProperty.FILL_COLOR,
    AnnotationProperty.ANNOTATION_NOTE,
    AnnotationProperty.ANNOTATION_ALPHA,
),
    ShapeAnnotationConfiguration.Builder {
    public override fun build(): ShapeAnnotationConfiguration {
        // This runs first so that whatever it changes in properties reaches the new configuration.
        prepareForBuild()
        return ShapeAnnotationConfigurationImpl(properties)
    }
}
