/*
 * Entry point for retrying a company logo load: it takes the same parameters as
 * reloadCompanyLogoRequest and passes them to createCompanyLogoRequest unchanged.
 */
package com.dorderio.app.utilities

import android.widget.ImageView

import androidx.lifecycle.LifecycleCoroutineScope

import com.dorderio.app.model.Company

import java.io.File

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.sync.Mutex

fun retryCompanyLogoRequest(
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
    // shortcutSize, defaultLogoResId and viewHeight are all Int, so swapping any two of them here
    // would still compile.
    createCompanyLogoRequest(
        view,
        scope,
        company,
        shortcutSize,
        overrideCompany,
        lock,
        cache,
        reloaded,
        andAppShortcut,
        defaultLogoResId,
        viewHeight
    )
}
