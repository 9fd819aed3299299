/*
 * Builds the note tool configuration from a context and two accepted properties, color and note
 * icon. Unlike the measurement builders, build() adds no default values. It only runs
 * prepareForBuild before wrapping the properties map.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

class NoteAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<NoteAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.NOTE,
        AnnotationProperty.COLOR,
        AnnotationProperty.NOTE_ICON
    ),
    NoteAnnotationConfiguration.Builder {

    override fun build(): NoteAnnotationConfiguration {
        prepareForBuild()
        return NoteAnnotationConfigurationImpl(properties)
    }
}
