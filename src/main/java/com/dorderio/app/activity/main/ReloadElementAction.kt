package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.EditorElement

/**
 * An action to reload element.
 *
 * @property [item] The layer to be reloaded.
 * @property [elements] The elements being processed.
 * @property [activity] The editor activity.
 * @property [elementItem] The item being processed.
 * @property [reloadCell] The action that reloads the cell of the element.
 */
class ReloadElementAction(
  private val item: EditorElement,
  private val elements: List<*>,
  private val activity: EdgelessEditorActivity,
  private val elementItem: ElementAction?,
  private val reloadCell: ReloadCellAction
) {
  /**
   * Only the layer id is passed on. The activity carries out the reload itself.
   */
  fun reloadElement() = activity.reloadElement(item.id)
}
