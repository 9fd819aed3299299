package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitContext

/** The brand kit's contents (the values its placeholders take, each naming its kit asset) kept for each context, newest first. */
private val contentsByContext = mutableMapOf<BrandKitContext, MutableList<BrandKitContent>>()

fun BrandKitContext.contents(): MutableList<BrandKitContent>? = synchronized(contentsByContext) { contentsByContext.getOrPut(this) { mutableListOf() } }

/** The cached contents entries of [context] (see [contents]). */
fun cachedContents(context: BrandKitContext): MutableList<BrandKitContent>? = context.contents()
