package com.dorderio.app.fragments.create

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.toProject
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator

/**
 * The viewer's pages overview: the project's ("argProject") pages, one under another (side by side
 * in landscape), each fitted to the list; a page whose image can't be had asks the server for it.
 * Written from its one piece, [ViewHolderBind].
 */
class ViewerOverview : RecyclerScreenFragment<ProjectPage>() {
    override val screen: Screen = Screen.VIEWER_OVERVIEW

    lateinit var project: Project

    /** The pages whose image was asked for and has not come yet, by id. */
    val pendingPageIds = mutableSetOf<Long>()

    val isHorizontal: Boolean get() = isLandscape

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        project = arguments?.toProject() ?: Project()
    }

    override val doInitialRefreshFromNetwork: Boolean get() = false

    override fun getCache(): List<ProjectPage> = project.pages

    override fun configureLayoutManager() {
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), if (isHorizontal) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL, false)
    }

    /** [size] fitted, keeping its ratio, to the list less the margins; 0 x 0 for a size unknown. */
    fun fitSize(size: Size, horizontalMargin: Int, verticalMargin: Int): Size =
        if (size.width <= 0f || size.height <= 0f) Size(0f, 0f)
        else size.fitIn(Size(recyclerView.width - horizontalMargin, recyclerView.height - verticalMargin))

    override fun getItemLayoutId(viewType: Int) = R.layout.item_viewer_page

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<ProjectPage> = ViewHolder(this, v)

    override fun onEventMainThread(event: Event) {
        // The page asked for is there (or failed): shown again, with no error icon.
        if (event.command == "cmdOnTheFlyJpegIsNowThere" && event.text == project.id)
            items.indexOfFirst { it.id == event.type }.takeIf { it >= 0 }?.let {
                pendingPageIds -= items[it].id
                refreshItemAt(it)
            }
    }

    class ViewHolder(overview: ViewerOverview, v: View) : RecyclerViewHolder<ProjectPage>(overview, v) {
        val pageMargins: ViewGroup.MarginLayoutParams get() = marginParams(this)

        /** Loads [url] into [view], [beforeLoad] adjusting the request, [afterLoad] told the outcome. */
        fun loadImage(url: String, view: ImageView, recyclerViewHolder: ViewHolder,
                      beforeLoad: Recycler<ProjectPage>.(RequestCreator) -> Unit, afterLoad: ViewHolder.(Boolean) -> Unit) =
            recycler?.loadUriWithViewForCaller(url.ifEmpty { null }, view, null, null, recyclerViewHolder, beforeLoad, afterLoad)

        override fun bindItem(position: Int, item: ProjectPage) {
            val overview = recycler as? ViewerOverview ?: return
            ViewHolderBind(overview, this, item, position)()
        }

        companion object {
            fun imageView(holder: ViewHolder): ImageView = holder.itemView.findViewById(R.id.ivPage)
            fun marginParams(holder: ViewHolder) = imageView(holder).layoutParams as ViewGroup.MarginLayoutParams
        }
    }
}
