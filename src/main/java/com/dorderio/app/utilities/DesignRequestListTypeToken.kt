/*
 * Gson type token capturing List<AutomationRequest>, so lists deserialize despite generic erasure.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.AutomationRequest
import com.google.gson.reflect.TypeToken

class DesignRequestListTypeToken : TypeToken<List<AutomationRequest>>()
