/*
 * Gives Gson a reusable type token for deserializing a Category.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.model.Category
import com.google.gson.reflect.TypeToken

class CategoryTypeToken : TypeToken<Category>()
