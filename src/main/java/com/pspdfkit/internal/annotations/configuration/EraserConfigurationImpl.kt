/*
 * Presents an AnnotationConfigurationMap as an EraserToolConfiguration by passing it to the shared
 * accessor base, and declares nothing else.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.EraserToolConfiguration

@StabilityInferred(parameters = 1)
class EraserConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), EraserToolConfiguration
