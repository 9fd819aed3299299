/*
 * Lazily finds a view by id inside a fragment's view and caches it between reads. On a lookup it
 * registers itself with a FragmentLazyViewCallbacks shared per FragmentManager. That object later
 * resets the cache when the fragment's view is destroyed and rebinds or unbinds the fragment. With
 * optional set, a missing manager or view gives null instead of an exception.
 */
package com.dorderio.core.util

import android.view.View
import androidx.annotation.IdRes
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.isActive
import java.util.concurrent.CancellationException

class ViewProperty<T>(
    fragment: androidx.fragment.app.Fragment,
    @IdRes private val viewId: Int,
    private val optional: Boolean = false
) : Lazy<T> {
    private var fragment: androidx.fragment.app.Fragment? = fragment

    fun setFragment(f: androidx.fragment.app.Fragment) {
        fragment = f
    }

    fun clearFragment() {
        fragment = null
    }

    fun reset() {
        cachedValue = null
        initialized = false
    }

    private var initialized: Boolean = false
    private var cachedValue: T? = null

    /**
     * For an optional view a finished lookup counts even if it found nothing, while a required
     * view counts only once a view is cached.
     */
    override fun isInitialized(): Boolean =
        cachedValue != null || (optional && initialized)

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() {
            if (cachedValue == null) {
                val fragment = fragment

                if (fragment != null) {
                    val fragmentManager = try {
                        fragment.parentFragmentManager
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        if (!optional) throw e
                        w(5, e)

                        null
                    }

                    if (fragmentManager != null) {
                        with(fragmentManager) {
                            (lazyViewCallbacks()[hashCode()] ?: FragmentLazyViewCallbacks(this).also {
                                lazyViewCallbacksByManager[hashCode()] = it
                            }).apply {
                                addLazyView(fragment.hashCode(), this@ViewProperty)
                            }
                        }

                        // Avoid unnecessary (when optional) IllegalStateException-throwing lookups when not attached and getView() is null
                        cachedValue = fragment.run {
                            if (optional) view?.findViewById<View>(viewId) else requireView().findViewById<View>(viewId)
                        } as T?

                        // Only keep the cached view while the fragment's lifecycle scope is active
                        if (fragment.lifecycleScope.isActive)
                            initialized = true
                        else
                            cachedValue = null
                    }
                }
            }

            // When the lifecycle scope was not active, the cache was just cleared, so this returns
            // null even if the view existed.
            return cachedValue as T
        }
}
