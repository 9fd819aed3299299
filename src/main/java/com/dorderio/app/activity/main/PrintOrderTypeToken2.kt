/*
 * Records PrintOrder in a TypeToken subclass so Gson can resolve its type.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.PrintOrder
import com.google.gson.reflect.TypeToken

class PrintOrderTypeToken2 : TypeToken<PrintOrder>()
