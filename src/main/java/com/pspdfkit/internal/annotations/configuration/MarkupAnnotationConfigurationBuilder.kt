/*
 * Configures markup tools with the smallest property set in these builders: colour, note and
 * alpha. As with lines, the AnnotationTool comes from the caller, and build() prepares the base's
 * properties map before wrapping it in MarkupAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

@StabilityInferred(parameters = 1)
class MarkupAnnotationConfigurationBuilder(context: Context, annotationTool: AnnotationTool) :
    AnnotationConfigurationBuilderWithContext<MarkupAnnotationConfiguration.Builder>(
        context,
        annotationTool,
        AnnotationProperty.COLOR,
        AnnotationProperty.ANNOTATION_NOTE,
        AnnotationProperty.ANNOTATION_ALPHA,
    ),
    MarkupAnnotationConfiguration.Builder {

    override fun build(): MarkupAnnotationConfiguration {
        // Same order as the other builders: prepare the shared map first, then hand that same map
        // to the configuration.
        prepareForBuild()
        return MarkupAnnotationConfigurationImpl(properties)
    }
}
