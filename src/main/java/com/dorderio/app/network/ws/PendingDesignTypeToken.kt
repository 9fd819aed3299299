/*
 * Gson type token that captures ResultModel as the target type.
 */
package com.dorderio.app.network.ws

import com.dorderio.app.model.ResultModel
import com.google.gson.reflect.TypeToken

class PendingDesignTypeToken : TypeToken<ResultModel>()
