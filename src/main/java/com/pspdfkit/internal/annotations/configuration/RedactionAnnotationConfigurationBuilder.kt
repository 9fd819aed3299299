/*
 * Builds the redaction tool configuration. It accepts color, fill and outline colors, overlay text
 * and whether that text repeats, and a note.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class RedactionAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<RedactionAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.REDACTION,
        AnnotationProperty.COLOR,
        AnnotationProperty.FILL_COLOR,
        AnnotationProperty.OUTLINE_COLOR,
        AnnotationProperty.REPEAT_OVERLAY_TEXT,
        AnnotationProperty.OVERLAY_TEXT,
        AnnotationProperty.ANNOTATION_NOTE
    ),
    RedactionAnnotationConfiguration.Builder {

    override fun build(): RedactionAnnotationConfiguration {
        // No defaults are added here. Any property the caller left unset is still absent when
        // prepareForBuild runs and the map is wrapped.
        prepareForBuild()
        return RedactionAnnotationConfigurationImpl(properties)
    }
}
