package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration

/**
 * [RedactionAnnotationConfiguration] backed by an [AnnotationConfigurationMap].
 */
@StabilityInferred(parameters = 1)
internal class RedactionAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) :
    AnnotationConfigurationAccessors(properties),
    RedactionAnnotationConfiguration
