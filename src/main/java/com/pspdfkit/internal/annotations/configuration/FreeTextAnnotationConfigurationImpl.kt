/*
 * Read side of the free-text builder: the map passed in by its build() goes straight to the
 * accessor base as a FreeTextAnnotationConfiguration.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration

@StabilityInferred(parameters = 1)
class FreeTextAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), FreeTextAnnotationConfiguration
