package com.pspdfkit.internal.views.page

import android.view.View
import com.pspdfkit.internal.views.annotations.AnnotationView

/**
 * Returns the view as an [AnnotationView], or null if it is not one.
 */
internal object AnnotationViewFilter : (View) -> AnnotationView<*>? {
    /**
     * Any other view gives null instead of throwing ClassCastException.
     */
    override operator fun invoke(view: View) = view as? AnnotationView<*>
}
