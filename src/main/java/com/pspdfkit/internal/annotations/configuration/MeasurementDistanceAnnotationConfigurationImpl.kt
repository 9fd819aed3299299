/*
 * Gives the distance measurement configuration its getters through the accessor base class, backed
 * by the builder's properties map.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementDistanceAnnotationConfiguration

class MeasurementDistanceAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) :
    AnnotationConfigurationAccessors(properties), MeasurementDistanceAnnotationConfiguration
