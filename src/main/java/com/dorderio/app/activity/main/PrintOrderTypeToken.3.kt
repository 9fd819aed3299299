package com.dorderio.app.activity.main

import com.dorderio.app.model.PrintOrder
import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps PrintOrder as a type argument that Gson reads reflectively.
 */
class PrintOrderTypeToken : TypeToken<PrintOrder>()
