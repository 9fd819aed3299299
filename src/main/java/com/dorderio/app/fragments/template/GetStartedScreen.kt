/*
 * Sets up the get-started screen. Once the view exists, [onCreateView] gives its RecyclerView a
 * vertical linear layout manager and hands the fragment, the list and a row wrapping the
 * fragment's view to [GetStarted], which is then kept in [getStarted].
 */
package com.dorderio.app.fragments.template

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Screen
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R

/** Hosts the [GetStarted] list (Screen.GET_STARTED) in a row holding the whole screen. */
class GetStartedScreen : ScreenFragment() {
    override val screen = Screen.GET_STARTED

    override val layoutId: Int get() = R.layout.fragment_get_started

    /**
     * Null until onCreateView has run, and only this class can set it.
     */
    var getStarted: GetStarted? = null
        private set

    override fun onCreateView(savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvGetStarted)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The row binds nothing: its only job is to wrap requireView() for GetStarted.
        val row = object : RecyclerViewHolder<Unit>(null, requireView(), false) {
            override fun bindItem(position: Int, item: Unit) = Unit
        }
        getStarted = GetStarted(this, recyclerView, row)
    }
}
