/*
 * Gives Gson a reusable type token for PrintOrder.
 */
package com.dorderio.app.network

import com.dorderio.app.model.PrintOrder
import com.google.gson.reflect.TypeToken

class PrintOrderTypeToken : TypeToken<PrintOrder>()
