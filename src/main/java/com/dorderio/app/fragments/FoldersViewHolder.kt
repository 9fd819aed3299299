package com.dorderio.app.fragments

import com.dorderio.core.fragment.ScreenFragment
import java.lang.ref.WeakReference

/** The folder rows act on the screens shown now: each is attached while resumed, the last one in front. */
class FoldersViewHolder {
    companion object {
        private val attached = ArrayList<WeakReference<ScreenFragment>>()

        fun attachScreen(screen: ScreenFragment) = synchronized(attached) {
            detachScreen(screen)
            attached += WeakReference(screen)
        }

        fun detachScreen(screen: ScreenFragment) = synchronized(attached) {
            attached.removeAll { it.get() == null || it.get() === screen }
        }
    }
}
