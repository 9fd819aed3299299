package com.dorderio.app.fragments.library

import android.view.View
import android.widget.PopupMenu
import com.dorderio.pdf.R

/**
 * The brand assets' context button: a menu (placed by [gravity]) of the user's own assets and the
 * workspace's; choosing the other one shows its assets.
 */
internal class LibraryClickListener(private val gravity: Int, private val assets: BrandAssets) : View.OnClickListener {

    override fun onClick(v: View) {
        PopupMenu(v.context, v, gravity).apply {
            menu.add(0, 0, 0, R.string.my_assets)
            menu.add(0, 1, 1, R.string.workspace_assets)
            setOnMenuItemClickListener { item ->
                val company = item.itemId == 1
                if (company != assets.context.isCompany)
                    BrandAssetsContextHandler(assets)(assets.context.withCompany(company))
                true
            }
        }.show()
    }
}
