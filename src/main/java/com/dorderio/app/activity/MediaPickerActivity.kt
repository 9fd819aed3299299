package com.dorderio.app.activity

import android.os.Bundle
import com.dorderio.core.activity.PagerActivity
import com.dorderio.core.base.Page
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.args

/**
 * Base of the photo, video and audio pickers: one tab per source of media (the device's gallery,
 * the brand kit, other apps). The launching intent says what the pick is for
 * ("argMediaPickingFlow", read into [flow]), who asked ("item", read as [mode]) and for which brand
 * kit ("argBrandKitContext"); every page gets these in its arguments and posts the picked media
 * with them as "cmdMediaSelected".
 */
abstract class MediaPickerActivity : PagerActivity() {

    abstract var flow: MediaPickingFlow

    /** The caller's "item" extra: a target id or what is being added (ADD, ADD_EXTRA, ADD_AI, ...). */
    val mode: String?
        get() = intent.getStringExtra("item")

    /** The page asked for, -1 until one is. */
    var firstPageIndex = -1

    /** The page shown when nothing else is asked for: the first source. */
    val defaultPageIndex: Int
        get() = 0

    open val defaultFirstPage: Int
        get() = defaultPageIndex

    override var firstPage: Int
        get() = if (firstPageIndex >= 0) firstPageIndex else defaultFirstPage
        set(value) {
            firstPageIndex = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flow is read before the pages are added (super.onCreate adds them).
        intent.getStringExtra("argMediaPickingFlow")?.let { flow = MediaPickingFlow.valueOf(it) }

        super.onCreate(savedInstanceState)
    }

    /** Adds a page per source of media. */
    open fun addSourceButtons() {}

    override fun addPages() = addSourceButtons()

    override fun setScreen(page: Int, screen: ScreenFragment) {
        super.setScreen(page, screen)

        getPage(page)?.let { onPageCreated(page, it, screen) }
    }

    open fun onPageCreated(position: Int, page: Page, pageFragment: ScreenFragment) =
        setPageArguments(position, page, pageFragment)

    open fun setPageArguments(position: Int, page: Page, pageFragment: ScreenFragment) {
        pageFragment.args.putString("argMediaPickingFlow", flow.name)
        pageFragment.args.putString("item", mode)

        intent.getIntExtra("argBrandKitContext", -1).takeIf { it > -1 }?.let {
            pageFragment.args.putInt("argBrandKitContext", it)
        }
    }

    /** Injection hook that each picker's generated Hilt base overrides. */
    open fun inject() {}
}
