/*
 * Gson reads PrintOptions as its type argument through this TypeToken subclass.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.PrintOptions
import com.google.gson.reflect.TypeToken

class PrintOptionsTypeToken2 : TypeToken<PrintOptions>()
