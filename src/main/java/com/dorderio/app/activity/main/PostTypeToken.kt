/*
 * Gson type token describing a single PostItem for Gson's type-aware calls.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.PostItem
import com.google.gson.reflect.TypeToken

class PostTypeToken : TypeToken<PostItem>()
