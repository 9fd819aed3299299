/*
 * Presents an AnnotationConfigurationMap as a FileAnnotationConfiguration by handing the map
 * unchanged to the shared accessor base, with no members of its own.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.FileAnnotationConfiguration

@StabilityInferred(parameters = 1)
class FileAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), FileAnnotationConfiguration
