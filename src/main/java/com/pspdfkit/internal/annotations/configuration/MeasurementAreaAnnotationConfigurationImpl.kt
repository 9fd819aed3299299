/*
 * Exposes the area measurement settings by passing the built properties map to the accessor base
 * class.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration

class MeasurementAreaAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) :
    AnnotationConfigurationAccessors(properties), MeasurementAreaAnnotationConfiguration
