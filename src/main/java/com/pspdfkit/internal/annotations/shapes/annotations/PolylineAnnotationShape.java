/*
 * Concrete polyline shape that adds only constructors. It takes all annotation sync, line-end
 * handling and the two-point minimum from BasePolylineAnnotationShape, and each constructor either
 * wraps a given PolylineShape or builds a new one from default or supplied style values.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.internal.annotations.shapes.PolylineShape;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

public class PolylineAnnotationShape extends BasePolylineAnnotationShape<PolylineShape> {

    public PolylineAnnotationShape() {
        super(new PolylineShape());
    }

    public PolylineAnnotationShape(
            @NonNull PolylineShape polylineShape) {
        super(polylineShape);
    }

    public PolylineAnnotationShape(
            int strokeColor,
            int fillColor,
            float lineWidth,
            @FloatRange(from = 0.0, to = 1.0) float alpha,
            @NonNull BorderStylePreset borderStylePreset,
            @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        super(new PolylineShape(strokeColor, fillColor, lineWidth, alpha, borderStylePreset, lineEnds));
    }
}
