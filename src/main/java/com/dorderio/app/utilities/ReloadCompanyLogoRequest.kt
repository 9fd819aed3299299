/*
 * Entry point for reloading a company logo: it hands all eleven arguments, unchanged and in order,
 * to createCompanyLogoRequest.
 */
package com.dorderio.app.utilities

import android.widget.ImageView

import androidx.lifecycle.LifecycleCoroutineScope

import com.dorderio.app.model.Company

import java.io.File

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.sync.Mutex

fun reloadCompanyLogoRequest(
    view: ImageView,
    scope: LifecycleCoroutineScope,
    company: Company,
    shortcutSize: Int,
    overrideCompany: Company?,
    lock: Mutex,
    cache: File,
    reloaded: Ref.BooleanRef,
    andAppShortcut: Boolean,
    defaultLogoResId: Int,
    viewHeight: Int
) {
    // The lock, cache file and reloaded flag are passed as the same objects, so the callee can set
    // the flag and the caller sees it.
    createCompanyLogoRequest(view, scope, company, shortcutSize, overrideCompany, lock, cache, reloaded, andAppShortcut, defaultLogoResId, viewHeight)
}
