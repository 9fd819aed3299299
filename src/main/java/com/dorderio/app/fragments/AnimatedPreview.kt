/*
 * Plays animated video previews inline in a list, either automatically or from a per-row play
 * button, for any item whose preview URL is non-null. Host lifecycle events (resume, visibility,
 * pause, scroll settling, removal) call autoPlay, which rebinds every row's ViewHolder, or
 * stopAllPlayback. The shared state is playingItems: ViewHolder.play adds an item, stopPlayback
 * removes it, and the detach listener removes items whose view left the window. Late player
 * callbacks check this set and the holder's current position before showing video.
 * setUpAnimatedPreview and onRecyclerViewCreated register listeners, so they must run once
 * recyclerView exists.
 */
package com.dorderio.app.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.annotation.CallSuper
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.VideoPreviewHelper
import com.dorderio.app.utilities.fillParent
import com.dorderio.app.utilities.isConfigUpdatePending
import com.dorderio.app.utilities.updateConfig
import com.dorderio.core.base.brightness
import com.dorderio.core.base.isNightMode
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runOnUi
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.alignBottom
import com.dorderio.core.util.alignEnd
import com.dorderio.core.util.alignStart
import com.dorderio.core.util.alignTop
import com.dorderio.core.util.bind
import com.dorderio.core.util.bindOptional
import com.dorderio.core.util.handleNetworkError
import com.dorderio.core.util.inflate
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.logError
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.onLayoutOnce
import com.dorderio.core.util.toEncodedUri
import com.dorderio.core.util.isVisibleOnScreen
import com.dorderio.core.view.ProgressBar
import com.dorderio.pdf.R
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import kotlin.math.abs

interface AnimatedPreview<T> : Recycler<T> {

    /**
     * Items currently treated as playing; callbacks that arrive after an item was removed from
     * here are ignored rather than revealing the video.
     */
    val playingItems: MutableSet<T>

    val pendingAutoPlayConfigUpdate: Boolean
        get() = isConfigUpdatePending()

    /**
     * Defaults to the pending-config flag, so both report the same value unless an implementer
     * overrides one.
     */
    val doInitialRefreshFromNetwork: Boolean
        get() = pendingAutoPlayConfigUpdate

    val T.stillPlaying: Boolean
        get() = this in playingItems

    @Suppress("UNCHECKED_CAST")
    val T.baseViewHolder: RecyclerViewHolder<T>?
        get() {
            // The holder is looked up only when the position is non-negative and the RecyclerView
            // isn't released; otherwise the result is null, as it is for rows without a laid-out
            // holder.
            val position = positionOf(items.indexOf(this))
            return if (position >= 0 && !isRecyclerViewReleased) {
                recyclerView.findViewHolderForAdapterPosition(position) as? RecyclerViewHolder<T>
            } else null
        }

    /**
     * Null for rows whose holder is not this file's ViewHolder, so autoPlay and stopAllPlayback
     * skip those rows.
     */
    @Suppress("UNCHECKED_CAST")
    val T.animatedViewHolder: ViewHolder<T>?
        get() = baseViewHolder as? ViewHolder<T>

    /**
     * A null URL means the item has no preview; bindItem then only stops playback.
     */
    val T.previewUrl: String?

    val T.previewUrlFallback: String?
        get() = null

    fun setUpAnimatedPreview() {
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                // The item is removed from playingItems only when a player was actually stopped
                // and the RecyclerView still exists, using the holder's valid position to find it.
                if (view.stopPlayback() && !isRecyclerViewReleased) {
                    @Suppress("UNCHECKED_CAST")
                    val holder = recyclerView.findContainingViewHolder(view) as? RecyclerViewHolder<T> ?: return
                    val position = holder.validItemPosition ?: return
                    holder.recycler?.items?.getOrNull(position)?.let { playingItems.remove(it) }
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {}
        })
    }

    fun onRecyclerViewCreated() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Waiting for the idle state evaluates the rows once scrolling settles rather than
                // on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) autoPlay()
            }
        })
    }

    fun onResume() {
        // Waits for one layout pass so view holders exist before autoPlay looks them up.
        recyclerView.onLayoutOnce(fragment) { autoPlay() }
    }

    fun onVisibilityChanged(isVisibleToUser: Boolean) {
        if (isVisibleToUser) autoPlay()
        else stopAllPlayback()
    }

    fun onPause() {
        stopAllPlayback()
    }

    fun remove(position: Int): T? {
        // Always returns null; the only effect is a UI-thread autoPlay, so the remaining rows are
        // re-evaluated.
        runOnUi { autoPlay() }
        return null
    }

    suspend fun refreshAutoPlayConfig() {
        updateConfig()
    }

    fun T.onPlaybackStarted() {}

    fun autoPlay() {
        coroutineScope.launchSafely(mainDispatcher, {
            // Each on-screen holder decides in bindItem whether to play or stop; items without a
            // holder are skipped.
            items.forEachIndexed { position, item -> item.animatedViewHolder?.bindItem(position, item) }
        })
    }

    fun stopAllPlayback() {
        // Iterates over a copy because stopPlayback removes the item from playingItems; clear then
        // drops items whose holder is no longer on screen.
        playingItems.toList().forEach { it.animatedViewHolder?.stopPlayback(it) }
        playingItems.clear()
    }

    private suspend fun shouldAutoPlay(): Boolean = withContext(ioDispatcher) {
        // Runs on the IO dispatcher. The result is true when the animation section is absent or
        // doesn't disable previews, and either the remote flag or auto_play_previews is on; e.g.
        // {"animated_preview_enabled": false} gives false whatever the remote flag says.
        val animation = Dorderio.configRepository.getConfig()?.optJSONObject("animation")
        (animation == null || animation.optBoolean("animated_preview_enabled", true)) &&
            (Firebase.remoteConfig.getBoolean("auto_play_animated_previews") ||
                animation?.optBoolean("auto_play_previews") == true)
    }

    /** Vertical lists on a visible screen play items without checking which positions are visible. */
    private fun shouldAutoPlayRegardlessOfItemVisibility(): Boolean {
        // Layout managers of other types give null, which is treated like a vertical list.
        val orientation = (layoutManager as? LinearLayoutManager)?.orientation
            ?: (layoutManager as? StaggeredGridLayoutManager)?.orientation
        if (orientation == RecyclerView.HORIZONTAL) return false
        val screen = fragment as? ScreenFragment
        // A null toolbarActivity makes visible null, which counts as not visible.
        val visible = if (screen != null) screen.isVisibleOnScreen && screen.isResumed
        else toolbarActivity?.let { it.isActive && !it.isPaused }
        return visible == true
    }

    /** Returns whether the view contains a video player that was stopped. */
    private fun View.stopPlayback(): Boolean {
        findViewById<View>(R.id.flVideoPlayer)?.isVisible = false
        return findViewById<View>(R.id.vv)?.let { VideoPreviewHelper.stop(it) } != null
    }

    abstract class ViewHolder<T>(recycler: AnimatedPreview<T>, v: View) : RecyclerViewHolder<T>(recycler, v) {
        /**
         * Held weakly so a row does not keep the host alive; every use checks for null after
         * collection.
         */
        private val animatedPreviewRef = WeakReference(recycler)

        /**
         * Falls back to ivLocked when ivCover is missing or not an ImageView; the player is laid
         * over whichever view this is.
         */
        val ivCover: ImageView = v.findViewById<View>(R.id.ivCover) as? ImageView ?: v.findViewById(R.id.ivLocked)
        protected val tvError by bindOptional<TextView>(R.id.tvError)
        protected val bPlay by bindOptional<View>(R.id.bPlay)
        private val vgContent by bind<ViewGroup>(R.id.vgContent)
        /**
         * These three start null when the row layout lacks a player and are filled on the first
         * play.
         */
        private var flVideoPlayer: View? = v.findViewById(R.id.flVideoPlayer)
        private var vv: View? = v.findViewById(R.id.vv)
        private var progressBar: View? = v.findViewById(R.id.progressBar)

        private val animatedPreview: AnimatedPreview<T>?
            get() = animatedPreviewRef.get()

        init {
            // A tap plays with automatic left false, so the progress bar shows and errors are
            // reported.
            bPlay?.setOnClickListener {
                val position = validItemPosition ?: return@setOnClickListener
                val item = this.recycler?.items?.getOrNull(position) ?: return@setOnClickListener
                animatedPreview?.coroutineScope?.launch { play(position, item) }
            }
        }

        @CallSuper
        override fun bindItem(position: Int, item: T) {
            val animatedPreview = animatedPreview
            if (animatedPreview != null && with(animatedPreview) { item.previewUrl } != null) {
                animatedPreview.coroutineScope.launchSafely(mainDispatcher, {
                    if (shouldAutoPlay(position)) {
                        // Removing first makes play treat the item as new, so it passes the early
                        // return and loads the video again.
                        animatedPreview.playingItems.remove(item)
                        play(position, item, true)
                    } else {
                        stopPlayback(item)
                    }
                })
            } else {
                stopPlayback(item)
            }
        }

        /**
         * Button visibility is updated asynchronously, while the player is hidden and stopped
         * immediately.
         */
        internal fun stopPlayback(item: T) {
            animatedPreview?.run {
                playingItems.remove(item)
                coroutineScope.launch {
                    val playButton = bPlay ?: return@launch
                    // The play button is hidden while previews play automatically or are disabled
                    playButton.isVisible = item.previewUrl != null && !shouldAutoPlay() &&
                        Dorderio.configRepository.getConfig()?.optJSONObject("animation")
                            ?.optBoolean("animated_preview_enabled", true) != false
                }
            }
            flVideoPlayer?.isVisible = false
            vv?.let { VideoPreviewHelper.stop(it) }
        }

        internal suspend fun play(position: Int, item: T, automatic: Boolean = false) {
            val animatedPreview = animatedPreview ?: return
            if (!with(animatedPreview) { item.stillPlaying }) {
                // The add happens in a launched coroutine, not before the next lines; the prepared
                // callbacks read the set later.
                recycler?.coroutineScope?.launch { animatedPreview.playingItems.add(item) }
            } else if (automatic) {
                return
            }

            bPlay?.isVisible = false
            tvError?.isVisible = false
            // The cover stays visible underneath, and the player is transparent until ready, so
            // the cover shows while loading.
            ivCover.isVisible = true

            if (vv == null) {
                // Inflated only once per holder; in a RelativeLayout the player is aligned to all
                // four edges of ivCover to cover it exactly.
                val videoPlayer = itemView.inflate(R.layout.animated_preview)
                if (vgContent is RelativeLayout) {
                    val params = RelativeLayout.LayoutParams(videoPlayer.layoutParams)
                    params.alignTop(R.id.ivCover)
                    params.alignBottom(R.id.ivCover)
                    params.alignStart(R.id.ivCover)
                    params.alignEnd(R.id.ivCover)
                    videoPlayer.layoutParams = params
                }
                val videoView: View = videoPlayer.findViewById(R.id.vv)
                flVideoPlayer = videoPlayer
                vv = videoView
                progressBar = videoPlayer.findViewById(R.id.progressBar)
                // Keep the progress bar visible on dark backgrounds
                if (!videoPlayer.context.isNightMode &&
                    abs(((videoPlayer.background as? ColorDrawable)?.color ?: Color.TRANSPARENT).brightness - Color.BLACK.brightness) < 0.2
                ) {
                    (progressBar as? ProgressBar)?.setColor(Color.WHITE)
                }
                // For the sticker player, the frame and its children are stretched to fill the
                // player.
                if (VideoPreviewHelper.useStickerPlayer()) {
                    val videoFrame: View = videoView.findViewById(R.id.flVideoFrame)
                    videoFrame.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    videoFrame.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    videoView.findViewById<View>(R.id.stickerView).fillParent()
                    videoView.findViewById<View>(R.id.ivImage).fillParent()
                }
                // Inserted directly after ivCover so it draws above the cover but below later
                // children.
                vgContent.addView(videoPlayer, vgContent.indexOfChild(ivCover) + 1)
            } else {
                flVideoPlayer?.isVisible = true
            }

            // Automatic plays load silently without a spinner.
            progressBar?.isVisible = !automatic
            vv?.alpha = 0f

            val (url, fallbackUrl) = this.animatedPreview?.let {
                with(it) { item.previewUrl to item.previewUrlFallback }
            } ?: (null to null)

            // Errors surface to the user only for manual plays; every error ends in stopPlayback.
            val onError = {
                progressBar?.isVisible = false
                if (!automatic) {
                    recycler?.activity.handleNetworkError { tvError?.isVisible = true }
                }
                stopPlayback(item)
            }

            fun play(fallbackUrl: String?, url: String?, onError: () -> Unit) {
                if (VideoPreviewHelper.useStickerPlayer()) {
                    VideoPreviewHelper.play(vv ?: return, url, false, onError) {
                        if (this@ViewHolder.animatedPreview?.run { item.stillPlaying } == true) {
                            // The holder may have been rebound to another row while loading; then
                            // playback stops instead of showing the wrong video.
                            if (position == itemPosition) {
                                vv?.alpha = 1f
                                progressBar?.isVisible = false
                            } else {
                                this@ViewHolder.stopPlayback(item)
                            }
                        }
                    }
                } else {
                    (vv as? VideoView)?.apply {
                        // Resets any earlier video before the new URI is set.
                        stopPlayback()
                        setOnPreparedListener { player ->
                            if (this@ViewHolder.animatedPreview?.run { item.stillPlaying } == true) {
                                if (position == itemPosition) {
                                    player.isLooping = true
                                    vv?.alpha = 1f
                                    progressBar?.isVisible = false
                                    (vv as? VideoView)?.start()
                                } else {
                                    this@ViewHolder.stopPlayback(item)
                                }
                            }
                        }
                        // Returning true marks the error as handled, so the VideoView does not
                        // report completion afterwards.
                        setOnErrorListener { _, what, extra ->
                            // Only report once there is nothing left to fall back to
                            if (fallbackUrl == null || url == fallbackUrl) {
                                logError("Media player error: $what, $extra")
                            }
                            onError()
                            true
                        }
                        setVideoURI(url?.toEncodedUri())
                    }
                }
            }

            // With url "a" and fallback "b": a failure on "a" retries play("b", "b", onError), and
            // a failure there logs and calls onError. With no fallback, the first failure logs and
            // calls onError directly.
            play(fallbackUrl, url) {
                // Retry with the fallback URL before giving up
                if (fallbackUrl != null && fallbackUrl != url) play(fallbackUrl, fallbackUrl, onError)
                else onError()
            }
        }

        /**
         * Requires the global flag, then, unless visibility checks are skipped, that the row lies
         * in the visible range, e.g. first 3, last 7 and mapped position 9 gives false. It finally
         * checks that this holder still shows that position.
         */
        private suspend fun shouldAutoPlay(position: Int): Boolean {
            if (animatedPreview?.shouldAutoPlay() != true) return false
            val animatedPreview = animatedPreview ?: return false
            if (!animatedPreview.shouldAutoPlayRegardlessOfItemVisibility()) {
                val first = animatedPreview.getFirstVisiblePosition()
                val last = animatedPreview.getLastVisiblePosition()
                if (animatedPreview.positionOf(position) !in first..last) return false
            }
            return position == itemPosition
        }
    }
}
