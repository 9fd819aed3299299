/*
 * Configures the FREETEXT tool. The context, the tool and nine AnnotationProperty values go to the
 * AnnotationConfigurationBuilderWithContext base, which holds the properties map, and build()
 * turns that map into a FreeTextAnnotationConfigurationImpl. The same object also serves as the
 * public FreeTextAnnotationConfiguration.Builder.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

@StabilityInferred(parameters = 1)
class FreeTextAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<FreeTextAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.FREETEXT,
        AnnotationProperty.COLOR,
        AnnotationProperty.FILL_COLOR,
        AnnotationProperty.TEXT_SIZE,
        AnnotationProperty.ANNOTATION_ALPHA,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.LINE_ENDS,
        AnnotationProperty.ANNOTATION_NOTE,
        AnnotationProperty.FONT,
    ),
    FreeTextAnnotationConfiguration.Builder {

    override fun build(): FreeTextAnnotationConfiguration {
        // prepareForBuild() runs first so that the configuration created on the next line wraps
        // the map in whatever state that step leaves it.
        prepareForBuild()
        return FreeTextAnnotationConfigurationImpl(properties)
    }
}
