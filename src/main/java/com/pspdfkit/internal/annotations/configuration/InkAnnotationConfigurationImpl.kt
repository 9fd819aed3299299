/*
 * Ink configuration produced by InkAnnotationConfigurationBuilder.build(): the given map goes
 * unchanged to the accessor base, and nothing else is declared.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.InkAnnotationConfiguration

@StabilityInferred(parameters = 1)
class InkAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), InkAnnotationConfiguration
