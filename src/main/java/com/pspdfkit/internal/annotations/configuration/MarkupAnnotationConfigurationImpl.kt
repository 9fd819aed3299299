/*
 * Markup configuration returned by MarkupAnnotationConfigurationBuilder.build(): it passes the map
 * directly to the accessor base and adds no members.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration

@StabilityInferred(parameters = 1)
class MarkupAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), MarkupAnnotationConfiguration
