package com.dorderio.app.activity

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.fragments.CreditPacks
import com.dorderio.app.utilities.CreditsIab
import com.dorderio.app.viewmodel.credits.CreditPacksViewModel
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.pdf.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The credit packs ("argReason": what led here, for the record): hosts the packs screen
 * ([CreditPacks]) and buys the pack confirmed there through the store.
 */
open class CreditPacksActivity : ContainerActivity() {
    private val viewModel by viewModels<CreditPacksViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            openFragment(this, CreditPacks())
        findViewById<View>(R.id.container)?.let { container ->
            ViewCompat.setOnApplyWindowInsetsListener(container) { v, insets -> creditPacksInsetListener(v, insets); insets }
        }
        viewModel.purchaseRequests
            .onEach { id -> (currentScreen() as? CreditsIab)?.buyProduct(id) }
            .launchIn(lifecycleScope)
    }

    /** Back from elsewhere (the store, Play services' fix): the packs connect to the store anew. */
    override fun onRestart() {
        super.onRestart()
        viewModel.reset()
    }
}
