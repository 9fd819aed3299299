/*
 * Gson type token carrying the List<PostItem.PostStatus> type, which erasure would otherwise lose.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.PostItem
import com.google.gson.reflect.TypeToken

class PostListTypeToken2 : TypeToken<List<PostItem.PostStatus>>()
