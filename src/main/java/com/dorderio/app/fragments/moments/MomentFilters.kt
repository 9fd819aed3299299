/*
 * Builds the Moment preview's filter looks. Each look class is a GPUImageFilterGroup whose chain
 * comes from [look] in a fixed order: contrast, saturation, brightness, RGB channel scaling, any
 * extra filters, and last an optional vignette. [FilterList] holds the rows' names and filter
 * kinds side by side.
 */
package com.dorderio.app.fragments.moments

import android.content.Context
import android.graphics.PointF
import com.dorderio.app.utilities.filters.GPUImageFilterTools
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter

/** The Moment preview's filter rows: a name and a filter kind for each, in row order. */
class FilterList {
    /**
     * Filled in step with [types], so the same index gives one row's name in this list and its
     * kind in the other.
     */
    @JvmField val names = ArrayList<String>()
    /**
     * Keep this list the same length as [names], or a row's index points at another row's kind or
     * at nothing.
     */
    @JvmField val types = ArrayList<GPUImageFilterTools.FilterType>()
}

/** The photo-style looks of the Moment preview, each a chain of GPUImage's own adjustments. */
private fun look(contrast: Float, saturation: Float, brightness: Float, r: Float, g: Float, b: Float, vignette: Float? = null, vararg extra: GPUImageFilter) =
    listOf<GPUImageFilter>(GPUImageContrastFilter(contrast), GPUImageSaturationFilter(saturation), GPUImageBrightnessFilter(brightness),
        GPUImageRGBFilter(r, g, b)) + extra +
        listOfNotNull(vignette?.let { GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0f, 0f, 0f), it, 0.75f) })

/**
 * No vignette is passed, so the default null leaves the vignette out and the group holds four
 * filters.
 */
class Filter1977(context: Context) : GPUImageFilterGroup(look(1.1f, 1.3f, 0.05f, 1.1f, 1f, 0.95f))
/**
 * The vignette 0.4 is the darkening's start: black begins at 0.4 of the way out from the centre
 * (0.5, 0.5) and is full at 0.75.
 */
class AmaroFilter(context: Context) : GPUImageFilterGroup(look(1.1f, 1.2f, 0.1f, 1f, 1f, 1.1f, 0.4f))
/**
 * The vignette is passed as null so the sepia at 0.3 can follow as an extra filter; it runs after
 * the RGB scaling.
 */
class BrannanFilter(context: Context) : GPUImageFilterGroup(look(1.3f, 0.8f, 0f, 1.1f, 1.05f, 0.9f, null, GPUImageSepiaToneFilter(0.3f)))
class EarlybirdFilter(context: Context) : GPUImageFilterGroup(look(0.9f, 0.8f, 0.05f, 1.15f, 1f, 0.85f, 0.3f))
class HefeFilter(context: Context) : GPUImageFilterGroup(look(1.4f, 1.3f, 0f, 1.05f, 1f, 0.9f, 0.35f))
class HudsonFilter(context: Context) : GPUImageFilterGroup(look(1.2f, 1.1f, 0.05f, 0.9f, 1f, 1.15f, 0.4f))
/**
 * With r, g and b all 1 the RGB step changes nothing, and the grayscale filter that follows it
 * takes away all colour.
 */
class InkwellFilter(context: Context) : GPUImageFilterGroup(look(1.2f, 1f, 0f, 1f, 1f, 1f, null, GPUImageGrayscaleFilter()))
class LomoFilter(context: Context) : GPUImageFilterGroup(look(1.5f, 1.3f, 0f, 1f, 1.05f, 0.95f, 0.25f))
class LordKelvinFilter(context: Context) : GPUImageFilterGroup(look(1.1f, 1.1f, 0.05f, 1.25f, 1.05f, 0.8f))
class NashvilleFilter(context: Context) : GPUImageFilterGroup(look(0.95f, 1.1f, 0.1f, 1.1f, 0.95f, 1.05f))
class RiseFilter(context: Context) : GPUImageFilterGroup(look(0.9f, 1f, 0.1f, 1.1f, 1.05f, 0.95f, 0.45f))
class SierraFilter(context: Context) : GPUImageFilterGroup(look(0.85f, 0.9f, 0.05f, 1.05f, 1f, 0.95f, 0.4f))
/**
 * Brightness -0.05 is the only negative value in these looks, so this one is darkened slightly
 * before its vignette.
 */
class SutroFilter(context: Context) : GPUImageFilterGroup(look(1.2f, 0.7f, -0.05f, 1.05f, 0.95f, 1f, 0.3f))
class ToasterFilter(context: Context) : GPUImageFilterGroup(look(1.3f, 1f, 0.05f, 1.2f, 1f, 0.85f, 0.3f))
class ValenciaFilter(context: Context) : GPUImageFilterGroup(look(1.1f, 0.9f, 0.05f, 1.1f, 1f, 0.95f, null, GPUImageSepiaToneFilter(0.15f)))
class WaldenFilter(context: Context) : GPUImageFilterGroup(look(0.95f, 0.85f, 0.1f, 1.05f, 1.05f, 0.85f))
class XproIIFilter(context: Context) : GPUImageFilterGroup(look(1.4f, 1.2f, 0f, 1.05f, 1f, 0.9f, 0.3f))
