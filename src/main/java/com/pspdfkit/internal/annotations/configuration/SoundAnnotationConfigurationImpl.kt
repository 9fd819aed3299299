package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration

/**
 * [SoundAnnotationConfiguration] backed by an [AnnotationConfigurationMap].
 */
@StabilityInferred(parameters = 1)
internal class SoundAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) :
    AnnotationConfigurationAccessors(properties),
    SoundAnnotationConfiguration
