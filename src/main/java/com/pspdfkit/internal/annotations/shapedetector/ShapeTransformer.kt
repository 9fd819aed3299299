/*
 * Converts a freehand ink annotation into a square, circle or line annotation on the same page, or
 * returns null when the strokes don't fit the requested template. The public function routes
 * rectangle and circle to transformSimpleShape and the three line templates to transformLine, and
 * returns null for any other identifier.
 */
package com.pspdfkit.internal.annotations.shapedetector

import com.pspdfkit.annotations.CircleAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.ShapeAnnotation
import com.pspdfkit.annotations.SquareAnnotation

/**
 * Transform InkAnnotation to the closes matching [ShapeTemplateIdentifier] or null if [InkAnnotation] does not match.
 *
 * @param annotation The [InkAnnotation] to transform into a [ShapeAnnotation]
 * @param shapeTemplateIdentifier The targeted shape type to transform to.
 * @return A [ShapeAnnotation] or null if the transformation is not valid.
 */
fun transformInkAnnotation(annotation: InkAnnotation, shapeTemplateIdentifier: ShapeTemplateIdentifier): ShapeAnnotation? {
    return when (shapeTemplateIdentifier) {
        ShapeTemplateIdentifier.RECTANGLE,
        ShapeTemplateIdentifier.CIRCLE,
        -> transformSimpleShape(annotation, shapeTemplateIdentifier)

        ShapeTemplateIdentifier.LINE,
        ShapeTemplateIdentifier.LINE_ARROW_START,
        ShapeTemplateIdentifier.LINE_ARROW_END, -> transformLine(annotation, shapeTemplateIdentifier)

        else -> null
    }
}

private fun transformLine(annotation: InkAnnotation, identifier: ShapeTemplateIdentifier): LineAnnotation? {
    val lines = annotation.lines
    if (lines.isEmpty()) return null

    // Arrow ends need at least two strokes; a single stroke with an arrow identifier falls through
    // to the plain-line path and yields a line without arrows.
    val isTwoLine = lines.size >= 2
    val endArrow = isTwoLine && identifier == ShapeTemplateIdentifier.LINE_ARROW_END
    val startArrow = isTwoLine && identifier == ShapeTemplateIdentifier.LINE_ARROW_START

    // Guards the first() and last() calls below, which throw on an empty stroke.
    if (lines.first().isEmpty() || lines.last().isEmpty()) return null

    var startPoint = lines.first().first()
    var endPoint = lines.last().last()

    if (!endArrow && !startArrow) {
        // A plain line needs exactly one stroke and keeps only its first and last points.
        if (lines.size != 1) return null
    } else {
        // The shaft is the first stroke for an end arrow and the last for a start arrow; for
        // strokes [shaft, head] with LINE_ARROW_END, the line spans shaft's first to last point
        // and the head stroke is ignored.
        val arrowedList = if (endArrow) lines.first() else lines.last()
        if (arrowedList.size < 2) return null

        startPoint = arrowedList.first()
        endPoint = arrowedList.last()
    }

    val lineAnnotation = LineAnnotation(annotation.pageIndex, startPoint, endPoint)

    when {
        endArrow -> lineAnnotation.setLineEnds(LineEndType.NONE, LineEndType.OPEN_ARROW)
        startArrow -> lineAnnotation.setLineEnds(LineEndType.OPEN_ARROW, LineEndType.NONE)
    }

    return lineAnnotation
}

private fun transformSimpleShape(annotation: InkAnnotation, identifier: ShapeTemplateIdentifier): ShapeAnnotation? {
    val lines = annotation.lines
    if (lines.size != 1) return null

    val lineWithEnoughPoints = lines.firstOrNull()
    if (lineWithEnoughPoints == null || lineWithEnoughPoints.size < 2) return null

    return when (identifier) {
        // The shape takes the ink's bounding box, so the drawn path itself is not kept.
        ShapeTemplateIdentifier.RECTANGLE -> SquareAnnotation(annotation.pageIndex, annotation.boundingBox)
        ShapeTemplateIdentifier.CIRCLE -> CircleAnnotation(annotation.pageIndex, annotation.boundingBox)
        else -> null
    }
}
