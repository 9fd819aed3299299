/*
 * Separate Gson token class capturing the same List<AutomationRequest> type as
 * DesignRequestListTypeToken.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.AutomationRequest
import com.google.gson.reflect.TypeToken

class DesignRequestListTypeTokenInternal : TypeToken<List<AutomationRequest>>()
