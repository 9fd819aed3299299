/*
 * Resolves the property inspector's themed style from a context and computes a page-to-view matrix
 * with the current page's zoom removed.
 */
package com.pspdfkit.internal.views.inspector

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Matrix
import androidx.annotation.StyleRes
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.ui.PdfFragment
import kotlin.jvm.JvmStatic

@StabilityInferred(parameters = 0)
object PropertyInspectorViewHelper {

    /**
     * The style lookups below both use these three values, so the TypedArray and the style
     * resource id come from the same theme attribute and default style.
     */
    private val ATTRS = R.styleable.pspdf__PropertyInspector
    private val DEF_STYLE_ATTR = R.attr.pspdf__propertyInspectorStyle
    private val DEF_STYLE_RES = R.style.PSPDFKit_PropertyInspector

    /**
     * The returned TypedArray comes from obtainStyledAttributes, so the caller must recycle it.
     */
    @JvmStatic
    fun getPropertyInspectorStyle(context: Context): TypedArray =
        context.theme.obtainStyledAttributes(null, ATTRS, DEF_STYLE_ATTR, DEF_STYLE_RES)

    @StyleRes
    @JvmStatic
    fun getPropertyInspectorStyleRes(context: Context): Int =
        ThemeUtils.getThemeResourceId(context, DEF_STYLE_ATTR, DEF_STYLE_RES)

    @JvmStatic
    fun calculateUnscaledPageToViewTransformation(fragment: PdfFragment, reuse: Matrix?): Matrix {
        // When the caller passes a matrix, that same instance is returned, so it can be reused
        // without allocating.
        val resultMatrix = reuse ?: Matrix()
        val pageIndex = fragment.getPageIndex()

        // Take the page-to-view transformation and undo the current zoom scale of the page.
        val zoomScale = fragment.getZoomScale(pageIndex)
        fragment.viewProjection.getPageToViewTransformation(pageIndex, resultMatrix)
        // For example, a zoom scale of 2 gives 0.5, halving the matrix so the page maps at its
        // unzoomed size.
        val normalizeScale = 1f / zoomScale
        resultMatrix.postScale(normalizeScale, normalizeScale)
        return resultMatrix
    }
}
