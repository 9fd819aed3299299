/*
 * Converts reset-form and submit-form actions between their flatbuffer tables and the public
 * action classes, in both directions. Reading walks the table's field list into plain names and
 * decodes a numeric flag word. Writing builds each name as a reference table, gathers those into a
 * vector and only then creates the action table. Submit-form flags go through one shared bit map,
 * so encoding and decoding match for every mapped flag. On the write side all strings and vectors
 * must exist before the enclosing table is created, because the builder cannot start them while a
 * table is open.
 */
package com.pspdfkit.internal.annotations.actions.flatbuffers

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.SubmitFormAction
import com.pspdfkit.annotations.actions.SubmitFormAction.SubmitFormActionFlag
import com.pspdfkit.internal.fbs.AnnotationReference
import com.pspdfkit.internal.fbs.ResetFormAction
import com.pspdfkit.internal.utilities.StringUtils
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import java.util.EnumSet

/**
 * Bit position of each submit flag in the flatbuffer flag word; positions 11 and 12 have no entry,
 * so such bits are dropped on read and never written.
 */
private val SUBMIT_FORM_ACTION_FLAGS_MAPPING = mapOf(
    SubmitFormAction.SubmitFormActionFlag.INCLUDE_EXCLUDE to (1L shl 0),
    SubmitFormAction.SubmitFormActionFlag.INCLUDE_NO_VALUE_FIELDS to (1L shl 1),
    SubmitFormAction.SubmitFormActionFlag.EXPORT_FORMAT to (1L shl 2),
    SubmitFormAction.SubmitFormActionFlag.GET_METHOD to (1L shl 3),
    SubmitFormAction.SubmitFormActionFlag.SUBMIT_COORDINATES to (1L shl 4),
    SubmitFormAction.SubmitFormActionFlag.XFDF to (1L shl 5),
    SubmitFormAction.SubmitFormActionFlag.INCLUDE_APPEND_SAVES to (1L shl 6),
    SubmitFormAction.SubmitFormActionFlag.INCLUDE_ANNOTATIONS to (1L shl 7),
    SubmitFormAction.SubmitFormActionFlag.SUBMIT_PDF to (1L shl 8),
    SubmitFormAction.SubmitFormActionFlag.CANONICAL_FORMAT to (1L shl 9),
    SubmitFormAction.SubmitFormActionFlag.EXCLUDE_NON_USER_ANNOTATIONS to (1L shl 10),
    SubmitFormAction.SubmitFormActionFlag.EMBED_FORM to (1L shl 13),
)

fun toAction(resetFormAction: ResetFormAction, subActions: List<Action>?): Action {
    val fieldNames = ArrayList<String>(resetFormAction.fieldsLength())
    for (i in 0 until resetFormAction.fieldsLength()) {
        // Entries without a field name are skipped, so the result can be shorter than the table's
        // list.
        if (resetFormAction.fields(i).fieldName() != null) {
            fieldNames.add(resetFormAction.fields(i).fieldName())
        }
    }
    // Only bit 0 of the flags is read: flags 3 gives true, flags 2 gives false.
    return com.pspdfkit.annotations.actions.ResetFormAction(
        fieldNames,
        (resetFormAction.flags() and 1L) != 0L,
        subActions,
    )
}

fun toFbsActionOffset(builder: FlatBufferBuilder, action: com.pspdfkit.annotations.actions.ResetFormAction): Int {
    val fieldsOffsets = IntArray(action.fieldNames.size)
    var i = 0
    for (name in action.fieldNames) {
        // Only the name is stored; the three numeric values of each reference are written as 0.
        fieldsOffsets[i] = AnnotationReference.createAnnotationReference(
            builder,
            builder.createString(name),
            0,
            0,
            0,
        )
        i++
    }
    return ResetFormAction.createResetFormAction(
        builder,
        ResetFormAction.createFieldsVector(builder, fieldsOffsets),
        if (action.shouldExcludeFormFields()) 1L else 0.toLong(),
    )
}

private fun toFbsSubmitFormActionFlags(flags: EnumSet<SubmitFormActionFlag>): Long {
    if (flags.isEmpty()) {
        return 0L
    }

    var fbsFlags = 0L
    flags.forEach { flag ->
        fbsFlags = fbsFlags or (SUBMIT_FORM_ACTION_FLAGS_MAPPING[flag] ?: 0L)
    }
    return fbsFlags
}

fun toSubmitFormActionFlagsEnumSet(flags: Long): EnumSet<SubmitFormActionFlag> {
    val flagsSet = EnumSet.noneOf(SubmitFormActionFlag::class.java)
    SUBMIT_FORM_ACTION_FLAGS_MAPPING.forEach { (flagEnum, flagConst) ->
        if (flags and flagConst != 0L) {
            flagsSet.add(flagEnum)
        }
    }
    return flagsSet
}

fun toAction(submitFormAction: com.pspdfkit.internal.fbs.SubmitFormAction, subActions: List<Action>?): Action {
    val fieldNames = ArrayList<String>(submitFormAction.fieldsLength())
    for (i in 0 until submitFormAction.fieldsLength()) {
        if (submitFormAction.fields(i).fieldName() != null) {
            fieldNames.add(submitFormAction.fields(i).fieldName())
        }
    }

    return SubmitFormAction(
        StringUtils.valueOrEmpty(submitFormAction.uri()),
        fieldNames,
        toSubmitFormActionFlagsEnumSet(submitFormAction.flags()),
        subActions,
    )
}

fun toFbsActionOffset(builder: FlatBufferBuilder, action: SubmitFormAction): Int {
    val fieldsOffsets = IntArray(action.fieldNames.size)
    var i = 0
    for (name in action.fieldNames) {
        fieldsOffsets[i] = AnnotationReference.createAnnotationReference(
            builder,
            builder.createString(name),
            0,
            0,
            0,
        )
        i++
    }
    // The uri string and field vector are built before createSubmitFormAction, since the builder
    // cannot create them while that table is open.
    val uriOffset = builder.createString(action.uri)
    val fieldsOffset = com.pspdfkit.internal.fbs.SubmitFormAction.createFieldsVector(builder, fieldsOffsets)

    // Holds the encoded flag word from the shared bit map, not a builder offset.
    val flagsOffset = toFbsSubmitFormActionFlags(action.flags)

    return com.pspdfkit.internal.fbs.SubmitFormAction.createSubmitFormAction(
        builder,
        uriOffset,
        fieldsOffset,
        flagsOffset,
    )
}
