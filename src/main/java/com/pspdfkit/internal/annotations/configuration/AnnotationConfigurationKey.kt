/*
 * Defines typed keys for annotation configuration values, where each companion constant is a
 * separate instance whose type parameter records the type of value it stands for. The class holds
 * no state, so keys are compared by identity and the constants serve as map keys in
 * AnnotationConfigurationMap. That map stores values untyped and uses cast to hand them back with
 * the key's type. The type parameter exists only at compile time, so cast does no run-time check.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.core.util.Pair

import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.configuration.annotations.AnnotationAggregationStrategy
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.views.BorderStylePreset

import java.util.EnumSet

import kotlin.jvm.JvmField

/**
 * T appears only in signatures, so two keys with the same T are still different keys: equality and
 * hash codes come from Any. A newly created instance never matches one of the constants below.
 */
class AnnotationConfigurationKey<T> {

    companion object {
        @JvmField val SUPPORTED_PROPERTIES = AnnotationConfigurationKey<EnumSet<AnnotationProperty>>()
        @JvmField val FORCE_DEFAULTS = AnnotationConfigurationKey<Boolean>()
        @JvmField val Z_INDEX_EDITING_ENABLED = AnnotationConfigurationKey<Boolean>()
        @JvmField val DEFAULT_COLOR = AnnotationConfigurationKey<Int>()
        @JvmField val AVAILABLE_COLORS = AnnotationConfigurationKey<List<Int>>()
        @JvmField val DEFAULT_FILL_COLOR = AnnotationConfigurationKey<Int>()
        @JvmField val AVAILABLE_FILL_COLORS = AnnotationConfigurationKey<List<Int>>()
        @JvmField val DEFAULT_OUTLINE_COLOR = AnnotationConfigurationKey<Int>()
        @JvmField val AVAILABLE_OUTLINE_COLORS = AnnotationConfigurationKey<List<Int>>()
        @JvmField val CUSTOM_COLOR_PICKER_ENABLED = AnnotationConfigurationKey<Boolean>()
        @JvmField val DEFAULT_THICKNESS = AnnotationConfigurationKey<Float>()
        @JvmField val MIN_THICKNESS = AnnotationConfigurationKey<Float>()
        @JvmField val MAX_THICKNESS = AnnotationConfigurationKey<Float>()
        @JvmField val DEFAULT_TEXT_SIZE = AnnotationConfigurationKey<Float>()
        @JvmField val MIN_TEXT_SIZE = AnnotationConfigurationKey<Float>()
        @JvmField val MAX_TEXT_SIZE = AnnotationConfigurationKey<Float>()
        @JvmField val DEFAULT_ALPHA = AnnotationConfigurationKey<Float>()
        @JvmField val MIN_ALPHA = AnnotationConfigurationKey<Float>()
        @JvmField val MAX_ALPHA = AnnotationConfigurationKey<Float>()
        @JvmField val IS_PREVIEW_ENABLED = AnnotationConfigurationKey<Boolean>()
        @JvmField val AGGREGATION_STRATEGY = AnnotationConfigurationKey<AnnotationAggregationStrategy>()
        @JvmField val DEFAULT_BORDER_STYLE = AnnotationConfigurationKey<BorderStylePreset>()
        @JvmField val BORDER_STYLE_PRESETS = AnnotationConfigurationKey<List<BorderStylePreset>>()
        @JvmField val DEFAULT_LINE_ENDS = AnnotationConfigurationKey<Pair<LineEndType, LineEndType>>()
        @JvmField val AVAILABLE_LINE_ENDS = AnnotationConfigurationKey<List<LineEndType>>()
        @JvmField val DEFAULT_FONT = AnnotationConfigurationKey<Font>()
        @JvmField val AVAILABLE_FONTS = AnnotationConfigurationKey<List<Font>>()
        @JvmField val STAMP_PICKER_ITEMS = AnnotationConfigurationKey<List<StampPickerItem>>()
        @JvmField val DEFAULT_REPEAT_OVERLAY_TEXT = AnnotationConfigurationKey<Boolean>()
        @JvmField val DEFAULT_OVERLAY_TEXT = AnnotationConfigurationKey<String>()
        @JvmField val DEFAULT_ICON_NAME = AnnotationConfigurationKey<String>()
        @JvmField val AVAILABLE_ICON_NAMES = AnnotationConfigurationKey<List<String>>()
        @JvmField val AUDIO_RECORDING_TIME_LIMIT = AnnotationConfigurationKey<Int>()
        @JvmField val AUDIO_RECORDING_SAMPLE_RATE = AnnotationConfigurationKey<Int>()
        @JvmField val VERTICAL_RESIZING_ENABLED = AnnotationConfigurationKey<Boolean>()
        @JvmField val HORIZONTAL_RESIZING_ENABLED = AnnotationConfigurationKey<Boolean>()
        @JvmField val DEFAULT_SCALE = AnnotationConfigurationKey<Scale>()
        @JvmField val DEFAULT_MEASUREMENT_PRECISION = AnnotationConfigurationKey<MeasurementPrecision>()
    }

    /**
     * Because T is erased, this cast is unchecked and lets any object through. A value of the
     * wrong type only fails with ClassCastException where the caller uses it as the concrete type,
     * so correctness depends on put accepting only values matching the key's T.
     */
    @Suppress("UNCHECKED_CAST")
    fun cast(obj: Any): T = obj as T
}
