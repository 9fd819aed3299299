/*
 * Backs the note configuration with the properties map, reading values through the accessor base
 * class.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration

class NoteAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) :
    AnnotationConfigurationAccessors(properties), NoteAnnotationConfiguration
