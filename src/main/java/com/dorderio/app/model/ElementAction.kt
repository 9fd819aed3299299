package com.dorderio.app.model

/**
 * An action offered in the editor's action bar for the selected element (or for the page when
 * element is null); children are the actions of a sub-menu.
 */
class ElementAction(var type: ElementActionType, val element: EditorElement? = null) {
    var children: List<ElementAction>? = null

    /** The element the action is for, under the name the editor's handlers use. */
    val target: EditorElement get() = element!!

    /** The id of the element the action is for. */
    val id: String? get() = element?.id

    val actionType: ElementActionType get() = type

    /** What its row shows, as last refreshed (ElementActionUpdate): the title, a tick, and the chosen sub-action. */
    var title: String? = null
    var checked = false
    var subtitle: String? = null

    fun resolveTitle(): String = type.name

    fun resolveChecked(): Boolean = type == ElementActionType.FlipAll && element?.run { flippedHorizontally || flippedVertically } == true

    fun resolveSubtitle(context: android.content.Context): String? = children?.firstOrNull { it.checked }?.title
}
