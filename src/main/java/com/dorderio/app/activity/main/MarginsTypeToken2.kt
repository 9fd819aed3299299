/*
 * A second subclass capturing the same Margins type for Gson deserialization.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Margins
import com.google.gson.reflect.TypeToken

class MarginsTypeToken2 : TypeToken<Margins>()
