/*
 * Converts PDF actions in both directions between flatbuffers tables and the public action
 * classes. Reading starts at toAction, which recurses over sub-actions and dispatches on the
 * numeric type of the union. readAdditionalActions builds a trigger-event map on top of toAction.
 * Writing starts at toFbsActionOffset, which serializes children, strings and the typed union
 * table into a shared FlatBufferBuilder before it opens the Action table.
 * toFbsAnnotationActionsOffset wraps each result with its trigger event into a vector. The private
 * mappers write numeric codes for action types, trigger events and destination types, and the when
 * branches read them back, so both sides must agree.
 */
@file:JvmName("ActionFlatbufferConverters")

package com.pspdfkit.internal.annotations.actions.flatbuffers

import android.util.Pair
import com.pspdfkit.annotations.actions.ActionAccessors
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.UriAction
import com.pspdfkit.document.DestinationType
import com.pspdfkit.internal.annotations.actions.AdditionalActions
import com.pspdfkit.internal.fbs.Action
import com.pspdfkit.internal.fbs.ActionType
import com.pspdfkit.internal.fbs.AnnotationAction
import com.pspdfkit.internal.fbs.AnnotationActions
import com.pspdfkit.internal.fbs.AnnotationProperties
import com.pspdfkit.internal.fbs.GoToAction
import com.pspdfkit.internal.fbs.GoToEmbeddedAction
import com.pspdfkit.internal.fbs.GoToRemoteAction
import com.pspdfkit.internal.fbs.HideAction
import com.pspdfkit.internal.fbs.JavaScriptAction
import com.pspdfkit.internal.fbs.LaunchAction
import com.pspdfkit.internal.fbs.NamedAction
import com.pspdfkit.internal.fbs.RenditionAction
import com.pspdfkit.internal.fbs.ResetFormAction
import com.pspdfkit.internal.fbs.RichMediaExecuteAction
import com.pspdfkit.internal.fbs.SubmitFormAction
import com.pspdfkit.internal.fbs.URIAction
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Table
import com.pspdfkit.utils.PdfLog

/**
 * Tag used for every error logged when an action cannot be read or written.
 */
private const val LOG_TAG = "PSPDF.ActFlatbuffConvs"

/**
 * Reads the action union into the given empty table instance and casts it back to that instance's
 * type. The cast is unchecked, so the caller must pick the table class that matches type().
 */
internal fun <T : Table> Action.typeSafeAction(obj: T) : T {
    return action(obj) as T
}

/**
 * Builds the public action tree from a flatbuffers Action, returning null for null input or an
 * unsupported type. Sub-actions are converted first, and any that convert to null are dropped, so
 * an unsupported child disappears while its parent survives.
 */
internal fun toAction(pdfAction: Action?) : com.pspdfkit.annotations.actions.Action? {
    if (pdfAction == null) {
        return null
    }

    // A length of zero yields a null child list rather than an empty one, so an action written
    // with an empty sub-action vector reads back with null children.
    val childActions = if (pdfAction.subActionsLength() == 0) null
    else ArrayList<com.pspdfkit.annotations.actions.Action>(pdfAction.subActionsLength()).also {
        for (i in 0 until pdfAction.subActionsLength()) {
            toAction(pdfAction.subActions(i))?.let { publicAction ->
                it.add(publicAction)
            }
        }
    }

    // Branches are the numeric values of the flatbuffers action type.
    return when (pdfAction.type().toInt()) {
        // Only the page index is read here; the destination fields that the writer stores are not
        // used.
        1 -> {
            pdfAction.typeSafeAction(GoToAction()).let {
                com.pspdfkit.annotations.actions.GoToAction(it.pageIndex().toInt(), childActions)
            }
        }
        3 -> {
            pdfAction.typeSafeAction(GoToEmbeddedAction()).let {
                // An openWhere of 0 is read as opening in a new window, the same encoding the
                // writer uses.
                ActionAccessors.createGoToEmbeddedAction(it.relativePath(), it.pageIndex().toInt(),
                    it.openWhere() == 0.toByte(), childActions)
            }
        }
        2 -> {
            pdfAction.typeSafeAction(GoToRemoteAction()).let {
                com.pspdfkit.annotations.actions.GoToRemoteAction(it.relativePath(), it.pageIndex().toInt(), childActions)
            }
        }
        4 -> {
            pdfAction.typeSafeAction(LaunchAction()).let {
                com.pspdfkit.annotations.actions.LaunchAction(it.filePath(), childActions)
            }
        }
        6 -> {
            pdfAction.typeSafeAction(URIAction()).let {
                UriAction(it.uri(), childActions)
            }
        }
        9 -> {
            // Hide, submit-form and reset-form actions are handed to overloads of toAction that
            // take the typed table and the already converted children.
            toAction(pdfAction.typeSafeAction(HideAction()), childActions)
        }
        10 -> {
            pdfAction.typeSafeAction(NamedAction()).let {
                NamedActionFlatbufferConverters.pdfNamedActionTypeToNamedActionType(it.namedAction()).let { namedActionType ->
                    com.pspdfkit.annotations.actions.NamedAction(namedActionType, childActions)
                }
            }
        }
        11 -> {
            toAction(pdfAction.typeSafeAction(SubmitFormAction()), childActions)
        }
        12 -> {
            toAction(pdfAction.typeSafeAction(ResetFormAction()), childActions)
        }
        14 -> {
            pdfAction.typeSafeAction(JavaScriptAction()).let {
                com.pspdfkit.annotations.actions.JavaScriptAction(it.script(), childActions)
            }
        }
        16 -> {
            pdfAction.typeSafeAction(RenditionAction()).let {
                // The operation type is mapped through RenditionActionType.fromValue, and the
                // referenced annotation is kept only by its object number.
                val renditionActionType = com.pspdfkit.annotations.actions.RenditionAction.RenditionActionType.fromValue(it.operationType())
                ActionAccessors.createRenditionAction(renditionActionType, it.annotationReference().objectNumber(), it.javaScript(), childActions)
            }
        }
        19 -> {
            pdfAction.typeSafeAction(RichMediaExecuteAction()).let {
                val actionType = pdfRichMediaActionTypeToActionType(it.command())
                // As with renditions, only the object number of the referenced annotation is
                // passed on.
                ActionAccessors.createRichMediaExecuteAction(actionType, it.annotationReference().objectNumber(), childActions)
            }
        }
        // No union table is read for import-data actions; only the converted children are used.
        13 -> {
            ActionAccessors.createImportDataAction(childActions)
        }
        else -> {
            // For example, a type of 5 has no branch, so its name is logged and null is returned;
            // a parent holding it just loses that child.
            PdfLog.e(LOG_TAG, "Unsupported action type: ${ActionType.name(pdfAction.type().toInt())}")
            null
        }
    }
}

/**
 * Reads the additional actions stored on annotation properties into an AdditionalActions keyed by
 * trigger event. Returns null when the vector is empty. Entries whose action cannot be converted
 * are skipped, so the result may hold fewer entries than the count passed to its constructor.
 */
internal fun readAdditionalActions(properties: AnnotationProperties): AdditionalActions? {
    if (properties.additionalActionsLength() == 0) {
        return null
    }

    return AdditionalActions(properties.additionalActionsLength()).also {
        for (i in 0 until properties.additionalActionsLength()) {
            toAdditionalAction(properties.additionalActions(i))?.let { action ->
                it.setAction(action.first, action.second)
            }
        }
    }
}

/**
 * Same conversion as the overload above, but it reads the actions vector of an AnnotationActions
 * table.
 */
internal fun readAdditionalActions(annotationActions: AnnotationActions): AdditionalActions? {
    if (annotationActions.actionsLength() == 0) {
        return null
    }

    return AdditionalActions(annotationActions.actionsLength()).also {
        for (i in 0 until annotationActions.actionsLength()) {
            toAdditionalAction(annotationActions.actions(i))?.let { action ->
                it.setAction(action.first, action.second)
            }
        }
    }
}

/**
 * Pairs the trigger event with its converted action. The trigger is converted before the action,
 * so an unknown trigger code throws IllegalStateException even when the action itself would have
 * been dropped. An action that converts to null makes the whole entry null.
 */
private fun toAdditionalAction(annotationAction: AnnotationAction?): Pair<AnnotationTriggerEvent, com.pspdfkit.annotations.actions.Action>? {
    if (annotationAction == null) {
        return null
    }
    val triggerEvent = toAnnotationTriggerEvent(annotationAction.triggerEvent())
    val action = toAction(annotationAction.action()) ?: return null

    return Pair(triggerEvent, action)
}

/**
 * Inverse of toFbsTriggerEvent: codes 0 to 12 map to the events in the order listed, and any other
 * code throws instead of being skipped.
 */
private fun toAnnotationTriggerEvent(fbsTriggerEvent: Short) = when (fbsTriggerEvent.toInt()) {
    0 -> AnnotationTriggerEvent.CURSOR_ENTERS
    1 -> AnnotationTriggerEvent.CURSOR_EXITS
    2 -> AnnotationTriggerEvent.MOUSE_DOWN
    3 -> AnnotationTriggerEvent.MOUSE_UP
    4 -> AnnotationTriggerEvent.RECEIVE_FOCUS
    5 -> AnnotationTriggerEvent.LOOSE_FOCUS
    6 -> AnnotationTriggerEvent.PAGE_OPENED
    7 -> AnnotationTriggerEvent.PAGE_CLOSED
    8 -> AnnotationTriggerEvent.PAGE_VISIBLE
    9 -> AnnotationTriggerEvent.FORM_CHANGED
    10 -> AnnotationTriggerEvent.FIELD_FORMAT
    11 -> AnnotationTriggerEvent.FORM_VALIDATE
    12 -> AnnotationTriggerEvent.FORM_CALCULATE
    else -> throw IllegalStateException("Unknown trigger event: $fbsTriggerEvent")
}

/**
 * Serializes a public action and its sub-actions into the builder and returns the offset of the
 * finished Action table. Returns null for null input or a type with no writer. Flatbuffers forbids
 * creating nested objects while a table is open, so every child action, string and union table is
 * built first and the Action table is opened only at the end.
 */
internal fun toFbsActionOffset(action: com.pspdfkit.annotations.actions.Action?, builder: FlatBufferBuilder): Int? {

    if (action == null) {
        return null
    }

    val subActions = action.subActions
    // Children are written depth first, before this action. A child that returns null is left out,
    // so the list may end up empty.
    val childActionOffsets = ArrayList<Int>(subActions.size).also {
        if (subActions.isNotEmpty()) {
            for (i in subActions.indices) {
                toFbsActionOffset(subActions[i], builder)?.let { offset ->
                    it.add(offset)
                }
            }
        }
    }

    // Each branch produces the offset of the typed union table; the matching type code is added
    // separately through toFbsActionType.
    val actionValue =
            when (action) {
                is com.pspdfkit.annotations.actions.GoToAction -> {
                    val pageIndex = action.pageIndex.toLong()
                    val destinationType = action.destination.type

                    // The page index is widened to Long, and the destination's type, position,
                    // size and zoom are stored alongside it.
                    GoToAction.createGoToAction(
                            builder,
                            pageIndex,
                            toFbsDestinationType(destinationType),
                            action.destination.left,
                            action.destination.top,
                            action.destination.width,
                            action.destination.height,
                            action.destination.zoom
                    )
                }
                is com.pspdfkit.annotations.actions.GoToRemoteAction -> {
                    // The string is created before the union table starts, because nothing else
                    // may be built while that table is open.
                    val filenameValue = builder.createString(action.pdfPath)
                    val pageIndex = action.pageIndex.toLong()
                    val destinationType = action.destination.type

                    GoToRemoteAction.createGoToRemoteAction(
                            builder,
                            filenameValue,
                            pageIndex,
                            toFbsDestinationType(destinationType),
                            action.destination.left,
                            action.destination.top,
                            action.destination.width,
                            action.destination.height,
                            action.destination.zoom
                    )
                }
                is com.pspdfkit.annotations.actions.GoToEmbeddedAction -> {
                    // Inverted flag: true becomes 0 and false becomes 1, which toAction reads back
                    // by comparing openWhere with 0.
                    val newWindow = if (action.isNewWindow) 0 else 1
                    val filenameValue = builder.createString(action.pdfPath)
                    val pageIndex = action.pageIndex.toLong()
                    val destinationType = action.destination.type

                    GoToEmbeddedAction.createGoToEmbeddedAction(
                            builder,
                            newWindow.toByte(),
                            filenameValue,
                            pageIndex,
                            toFbsDestinationType(destinationType),
                            action.destination.left,
                            action.destination.top,
                            action.destination.width,
                            action.destination.height,
                            action.destination.zoom,
                            0
                    )
                }
                is UriAction -> {
                    val uriValue = builder.createString(action.uri)
                    URIAction.createURIAction(builder, uriValue)
                }
                is com.pspdfkit.annotations.actions.LaunchAction -> {
                    val pathValue = builder.createString(action.path)
                    LaunchAction.createLaunchAction(builder, pathValue)
                }
                is com.pspdfkit.annotations.actions.NamedAction -> {
                    // The named action type is stored as its PDF name string rather than as a
                    // numeric code.
                    val pdfNamedAction = NamedActionFlatbufferConverters.namedActionTypeToPdfNamedActionType(action.namedActionType)
                    val pdfNamedActionValue = builder.createString(pdfNamedAction)
                    NamedAction.createNamedAction(
                            builder,
                            pdfNamedActionValue,
                            0
                    )
                }
                is com.pspdfkit.annotations.actions.JavaScriptAction -> {
                    val scriptValue = builder.createString(action.script)
                    JavaScriptAction.createJavaScriptAction(builder, scriptValue)
                }
                is com.pspdfkit.annotations.actions.HideAction -> {
                    // Hide, reset-form and submit-form actions are written by an overload of
                    // toFbsActionOffset that takes the builder first.
                    toFbsActionOffset(builder, action)
                }
                is com.pspdfkit.annotations.actions.ResetFormAction -> {
                    toFbsActionOffset(builder, action)
                }
                is com.pspdfkit.annotations.actions.SubmitFormAction -> {
                    toFbsActionOffset(builder, action)
                }
                else -> {
                    // Any action class without a branch above ends here. The error is logged, and
                    // the early return skips building the Action table, so the child offsets
                    // already written stay unreferenced.
                    PdfLog.e(LOG_TAG, "Unsupported action type for writing to flatbuffers: ${action.type.name}")
                    return null
                }
            }

    // The vector is always created, even with no children, so every written Action carries a
    // sub-action vector, possibly of length 0.
    val childActionsVectorValue = Action.createSubActionsVector(builder, childActionOffsets.toIntArray())

    // Fields may only be added between startAction and endAction. The type code tells readers
    // which union table actionValue points to.
    Action.startAction(builder)
    Action.addType(builder, toFbsActionType(action.type))
    Action.addAction(builder, actionValue)
    Action.addSubActions(builder, childActionsVectorValue)
    return Action.endAction(builder)
}

/**
 * Codes must match the branches in toAction; for example, HIDE writes 9 and is read back by the 9
 * branch. This runs only for actions that produced a union table, and any ActionType not listed
 * throws.
 */
private fun toFbsActionType(actionType: com.pspdfkit.annotations.actions.ActionType): Short = when (actionType) {
    com.pspdfkit.annotations.actions.ActionType.GOTO -> 1
    com.pspdfkit.annotations.actions.ActionType.GOTO_REMOTE -> 2
    com.pspdfkit.annotations.actions.ActionType.GOTO_EMBEDDED -> 3
    com.pspdfkit.annotations.actions.ActionType.LAUNCH -> 4
    com.pspdfkit.annotations.actions.ActionType.URI -> 6
    com.pspdfkit.annotations.actions.ActionType.NAMED -> 10
    com.pspdfkit.annotations.actions.ActionType.HIDE -> 9
    com.pspdfkit.annotations.actions.ActionType.SUBMIT_FORM -> 11
    com.pspdfkit.annotations.actions.ActionType.RESET_FORM -> 12
    com.pspdfkit.annotations.actions.ActionType.RENDITION -> 16
    com.pspdfkit.annotations.actions.ActionType.RICH_MEDIA_EXECUTE -> 19
    com.pspdfkit.annotations.actions.ActionType.IMPORT_DATA -> 13
    com.pspdfkit.annotations.actions.ActionType.JAVASCRIPT -> 14
    else -> throw IllegalStateException("Unknown action type: ${actionType.name}")
}

/**
 * @return The offset of the additional actions vector or null if there are no actions to write.
 */
internal fun toFbsAnnotationActionsOffset(actions: AdditionalActions?, builder: FlatBufferBuilder): Int? {
    // Null or empty input writes nothing and returns null.
    if (actions == null || actions.isEmpty()) {
        return null
    }

    // We have to first serialize all actions so we can get the offsets and build a vector of annotations actions.
    val annotationActionOffsets = mutableListOf<Int>()
    for (action in actions) {
        val event = toFbsTriggerEvent(action.key)
        // Each action is finished before its AnnotationAction table is started, so no other object
        // is built while that table is open.
        val flatbufferAction = toFbsActionOffset(action.value, builder)
        // An action with no writer is logged and skipped instead of failing the whole map.
        if (flatbufferAction == null) {
            PdfLog.e(LOG_TAG, "Unsupported action type for writing to flatbuffers: ${action.value.type.name}")
            continue
        }

        AnnotationAction.startAnnotationAction(builder)
        AnnotationAction.addTriggerEvent(builder, event)
        AnnotationAction.addAction(builder, flatbufferAction)
        annotationActionOffsets.add(AnnotationAction.endAnnotationAction(builder))
    }

    // If every entry was skipped, no empty vector is written and null is returned.
    if (annotationActionOffsets.isEmpty()) {
        return null
    }

    // The vector is built through the helper on AnnotationProperties, and its offset is returned
    // for the caller to attach.
    return AnnotationProperties.createAdditionalActionsVector(builder, annotationActionOffsets.toIntArray())
}

/**
 * Destination kinds map to codes 0 to 7 in the order listed; for example, FitRectangle writes 4.
 * Any other value throws.
 */
private fun toFbsDestinationType(destinationType: DestinationType): Short = when (destinationType) {
    DestinationType.FitPage -> 0
    DestinationType.OriginAndZoom -> 1
    DestinationType.FitWidth -> 2
    DestinationType.FitHeight -> 3
    DestinationType.FitRectangle -> 4
    DestinationType.FitPageBoundingBox -> 5
    DestinationType.FitPageBoundingBoxWidth -> 6
    DestinationType.FitPageBoundingBoxHeight -> 7
    else -> throw IllegalStateException("Unknown destination type: $destinationType")
}

/**
 * Must stay the exact inverse of toAnnotationTriggerEvent; for example, MOUSE_UP writes 3, which
 * reads back as MOUSE_UP.
 */
private fun toFbsTriggerEvent(triggerEvent: AnnotationTriggerEvent): Short = when (triggerEvent) {
    AnnotationTriggerEvent.CURSOR_ENTERS -> 0
    AnnotationTriggerEvent.CURSOR_EXITS -> 1
    AnnotationTriggerEvent.MOUSE_DOWN -> 2
    AnnotationTriggerEvent.MOUSE_UP -> 3
    AnnotationTriggerEvent.RECEIVE_FOCUS -> 4
    AnnotationTriggerEvent.LOOSE_FOCUS -> 5
    AnnotationTriggerEvent.PAGE_OPENED -> 6
    AnnotationTriggerEvent.PAGE_CLOSED -> 7
    AnnotationTriggerEvent.PAGE_VISIBLE -> 8
    AnnotationTriggerEvent.FORM_CHANGED -> 9
    AnnotationTriggerEvent.FIELD_FORMAT -> 10
    AnnotationTriggerEvent.FORM_VALIDATE -> 11
    AnnotationTriggerEvent.FORM_CALCULATE -> 12
    else -> throw IllegalStateException("Unknown trigger event: $triggerEvent")
}
