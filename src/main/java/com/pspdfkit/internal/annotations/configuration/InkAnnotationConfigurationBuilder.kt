/*
 * Configures the INK tool with five properties (colour, fill colour, thickness, note and alpha),
 * which are handed to the context-aware builder base. build() prepares the base's properties map
 * and then wraps that map in an InkAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.InkAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

@StabilityInferred(parameters = 1)
class InkAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<InkAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.INK,
        AnnotationProperty.COLOR,
        AnnotationProperty.FILL_COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.ANNOTATION_NOTE,
        AnnotationProperty.ANNOTATION_ALPHA,
    ),
    InkAnnotationConfiguration.Builder {

    override fun build(): InkAnnotationConfiguration {
        // This must come before the construction below, because the Impl takes the properties map
        // as it stands after this step.
        prepareForBuild()
        return InkAnnotationConfigurationImpl(properties)
    }
}
