/*
 * Gives the perimeter measurement configuration its getters by handing the builder's properties
 * map to the accessor base class.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration

class MeasurementPerimeterAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) :
    AnnotationConfigurationAccessors(properties), MeasurementPerimeterAnnotationConfiguration
