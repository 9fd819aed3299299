/*
 * Line configuration built by LineAnnotationConfigurationBuilder: the map is passed straight to
 * the accessor base, and the class declares nothing further.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.configuration.LineAnnotationConfiguration

@StabilityInferred(parameters = 1)
class LineAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), LineAnnotationConfiguration
