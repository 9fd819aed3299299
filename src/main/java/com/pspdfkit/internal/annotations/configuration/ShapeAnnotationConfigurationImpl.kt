package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration

/**
 * [ShapeAnnotationConfiguration] backed by an [AnnotationConfigurationMap].
 */
@StabilityInferred(parameters = 1)
public class ShapeAnnotationConfigurationImpl internal constructor(properties: AnnotationConfigurationMap) :
    AnnotationConfigurationAccessors(properties),
    ShapeAnnotationConfiguration
