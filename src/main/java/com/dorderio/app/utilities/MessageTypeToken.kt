/*
 * Gson type token that carries the AutomationMessage type for deserialization.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.AutomationMessage
import com.google.gson.reflect.TypeToken

class MessageTypeToken : TypeToken<AutomationMessage>()
