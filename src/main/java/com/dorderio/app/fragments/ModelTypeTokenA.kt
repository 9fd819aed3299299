/*
 * Subclassing Gson's TypeToken keeps Folder available as a runtime type for parsing.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.Folder
import com.google.gson.reflect.TypeToken

class ModelTypeTokenA : TypeToken<Folder>()
