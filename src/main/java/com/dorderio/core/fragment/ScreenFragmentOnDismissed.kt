/*
 * When invoked, asks the fragment's insets view, if there is one, to reapply window insets.
 */
package com.dorderio.core.fragment

private class ScreenFragmentOnDismissed(
    private val fragment: ScreenFragment
) : (()->Unit) {
    override fun invoke() {
        fragment.insetsView()?.requestApplyInsets()
    }
}
