/*
 * Shares one KMutableProperty1 for ElementAction.type, which callers can use to read or write that
 * property reflectively.
 */
package com.dorderio.app.model

import kotlin.reflect.KMutableProperty1

internal class TypePropertyReference { // Mutable reference to ElementAction.type
  companion object {
    val instance: KMutableProperty1<ElementAction, ElementActionType> = ElementAction::type
  }
}
