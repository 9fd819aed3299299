/*
 * Converts hide actions between the flatbuffer table and the public HideAction, carrying a list of
 * annotation references plus the hide flag. Reading copies each reference's field name, object
 * number and generation number. Writing builds every reference table first, then the vector, then
 * the action table, in the order the builder requires.
 */
package com.pspdfkit.internal.annotations.actions.flatbuffers

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionAccessors
import com.pspdfkit.annotations.actions.HideAction
import com.pspdfkit.internal.annotations.actions.AnnotationReference
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder

fun toAction(action: com.pspdfkit.internal.fbs.HideAction, subActions: List<Action>?): HideAction {
    val annotationReferences = ArrayList<AnnotationReference>(action.annotationReferenceLength())
    for (i in 0 until action.annotationReferenceLength()) {
        val it = action.annotationReference(i)
        annotationReferences.add(toAnnotationReference(it))
    }
    return ActionAccessors.createHideAction(
        annotationReferences,
        action.hide(),
        subActions,
    )
}

/**
 * The fourth reference value is not read, and the write side always stores 0 for it.
 */
private fun toAnnotationReference(annotationReference: com.pspdfkit.internal.fbs.AnnotationReference): AnnotationReference =
    AnnotationReference(annotationReference.fieldName(), annotationReference.objectNumber(), annotationReference.genNumber())

fun toFbsActionOffset(builder: FlatBufferBuilder, action: HideAction): Int {
    // References are taken through ActionAccessors and written in the same order they are read
    // back.
    val annotationReferences = ActionAccessors.getAnnotationReferences(action)
    val annotationReferenceOffsets = IntArray(annotationReferences.size)
    var i = 0
    for (reference in annotationReferences) {
        val fieldName = reference.fieldName
        annotationReferenceOffsets[i] = com.pspdfkit.internal.fbs.AnnotationReference.createAnnotationReference(
            builder,
            fieldName?.let { builder.createString(fieldName) } ?: 0,
            reference.objectNumber,
            reference.generationNumber,
            0,
        )
        i++
    }
    return com.pspdfkit.internal.fbs.HideAction.createHideAction(
        builder,
        com.pspdfkit.internal.fbs.HideAction.createAnnotationReferenceVector(builder, annotationReferenceOffsets),
        action.shouldHide(),
    )
}
