package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration

/**
 * [StampAnnotationConfiguration] backed by an [AnnotationConfigurationMap].
 */
@StabilityInferred(parameters = 1)
internal class StampAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) :
    AnnotationConfigurationAccessors(properties),
    StampAnnotationConfiguration
