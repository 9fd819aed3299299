/*
 * Configures line-style tools. Unlike the free-text and ink builders, it takes the tool as a
 * constructor argument, so one class serves whichever AnnotationTool the caller passes. It always
 * uses the same seven properties, including line-end fill colour. build() prepares the base's
 * properties map and wraps it in a LineAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.LineAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

@StabilityInferred(parameters = 1)
class LineAnnotationConfigurationBuilder(context: Context, annotationTool: AnnotationTool) :
    AnnotationConfigurationBuilderWithContext<LineAnnotationConfiguration.Builder>(
        context,
        annotationTool,
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.LINE_ENDS,
        AnnotationProperty.LINE_ENDS_FILL_COLOR,
        AnnotationProperty.ANNOTATION_NOTE,
        AnnotationProperty.ANNOTATION_ALPHA,
    ),
    LineAnnotationConfiguration.Builder {

    override fun build(): LineAnnotationConfiguration {
        // Runs before the map is wrapped, so the returned configuration sees the map only after
        // the base has prepared it.
        prepareForBuild()
        return LineAnnotationConfigurationImpl(properties)
    }
}
