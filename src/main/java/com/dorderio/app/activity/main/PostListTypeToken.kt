/*
 * Subclassing TypeToken keeps the generic List<PostItem> type at runtime for Gson.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.PostItem
import com.google.gson.reflect.TypeToken

class PostListTypeToken : TypeToken<List<PostItem>>()
