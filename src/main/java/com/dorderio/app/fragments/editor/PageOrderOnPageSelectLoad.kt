/*
 * Handles a page image that did not load. It acts only when the page is not already loading, the
 * order sits at this position and the fragment is active. It then checks the network and, for the
 * selected page, shows a status message and asks the project to open that page.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.ProjectPage
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.show
import com.dorderio.core.util.args
import com.dorderio.core.util.checkNetworkAvailableFromFragment
import com.dorderio.core.util.isActive
import com.dorderio.core.util.setTextResource
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator

private class PageOrderOnPageSelectLoad(
    private val item: ProjectPage,
    private val position: Int,
    private val modification: Recycler<ProjectPage>.(RequestCreator) -> Unit
) : (PageOrder, Boolean) -> Unit {

    override fun invoke(order: PageOrder, loaded: Boolean) {
        if (!loaded && item.id !in order.loadingPageIds && order.position == position && order.isActive)
            order.checkNetworkAvailableFromFragment { isNetworkAvailable ->
                if (position == order.selectedIndex) {
                    // The argument holds a one-based page number, so argument 3 matches position
                    // 2; a non-empty preview URL is then loaded first.
                    if (position == order.args.getInt("argEditorCurrentPage") - 1) {
                        order.args.getString("argPreviewUrl")?.let { previewUrl ->
                            if (previewUrl.isNotEmpty()) order.loadImage(previewUrl, order.previewImage(), modification = modification)
                        }
                    }

                    order.statusTextView()?.setTextResource(
                        if (isNetworkAvailable)
                            R.string.generating_design_preview
                        else
                            R.string.please_check_your_connection
                    )
                    order.statusTextView()?.show()

                    // Position 0 opens page 1; nothing opens when the fragment has no activity.
                    order.project.openPage(order.activity ?: return@checkNetworkAvailableFromFragment, position + 1, item, "/877/")
                }
            }
    }
}
