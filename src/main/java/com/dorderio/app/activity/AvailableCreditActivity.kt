package com.dorderio.app.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.model.DesignTemplate
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Project
import com.dorderio.app.model.Template
import com.dorderio.app.utilities.availableCredit
import com.dorderio.app.utilities.fetchCredit
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.loadImage
import com.dorderio.pdf.R
import com.squareup.picasso.Callback
import kotlin.jvm.internal.Ref

/**
 * Spends credits ("argRequiredCredit") on a premium template ("argTemplate" of the format
 * "argLayoutFormat", its preview "argPreviewUrl"), an image licence ("argMediaItem") or a project
 * ("argProject", with "argEventIndex" from an export: useCredit). Use fetches the credit anew ([CreditUpdatedCallback]): enough spends it through
 * the bus for the screen that asked ("item", at "index"), too little asks for more.
 */
class AvailableCreditActivity : ToolbarActivity() {
    val previewImage: ImageView by lazy { AvailableCreditPreviewImageLookup(this, R.id.previewImage)() as ImageView }
    val placeholderView: View by lazy { AvailableCreditPlaceholderLookup(this, R.id.placeholderView)() }
    val emptyStateView: View by lazy { AvailableCreditEmptyStateLookup(this, R.id.emptyStateView)() }
    private val creditText: TextView by lazy { AvailableCreditTextLookup(this, R.id.creditText)() as TextView }
    private val loadingView: View by lazy { AvailableCreditLoadingLookup(this, R.id.loadingView)() }

    /** The one preview image; the media item's larger version replaces its first preview there. */
    val previewView: ImageView get() = previewImage

    val template: DesignTemplate? by lazy { intent.getStringExtra("argTemplate").fromJson<Template>() }
    val mediaItem: MediaItem? by lazy { intent.getStringExtra("argMediaItem").fromJson<MediaItem>() }
    val project: Project? by lazy { intent.getStringExtra("argProject").fromJson<Project>() }
    private val layoutFormat: LayoutFormat? by lazy { intent.getStringExtra("argLayoutFormat").fromJson<LayoutFormat>() }

    /** The preview the caller showed, loaded first. */
    val previewData: String? get() = intent.getStringExtra("argPreviewUrl")

    val requiredCredit: Int get() = intent.getIntExtra("argRequiredCredit", 1)

    /** Who asked (its hash) and where: a page or template index, -1 for the whole project. */
    val eventSource: Int get() = intent.getIntExtra("item", 0)
    val position: Int get() = intent.getIntExtra("index", -1)
    /** The id Use posts its event with: the export's parked download ("argEventIndex", see useCredit), else the position. */
    val eventIndex: Int get() = intent.getIntExtra("argEventIndex", position)

    /** Images show the image example when their preview fails, the rest the template one. */
    val usesImageExample: Boolean get() = mediaItem != null
    val scaleMode: ImageView.ScaleType get() = previewImage.scaleType

    var credit = 0
        private set
    var creditUsed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_available_credit)
        setCredit(availableCredit())
        findViewById<TextView>(R.id.requiredCreditText).text =
            resources.getQuantityString(R.plurals.uses_d_credits, requiredCredit, requiredCredit)
        findViewById<View>(R.id.useCreditButton).setOnClickListener {
            setLoadingVisibility(View.VISIBLE)
            fetchCredit(this, CreditUpdatedCallback(this))
        }
        val close = FinishActivityAction(this)
        findViewById<View>(R.id.closeButton).setOnClickListener { close() }
        loadPreview()
    }

    fun setCredit(newCredit: Int) {
        credit = newCredit
        creditText.text = resources.getQuantityString(R.plurals.you_have_d_credits, newCredit, newCredit)
    }

    /** Too little credit: the credit packs open, this screen stays for when they are bought. */
    fun requestCredit() {
        startActivity(android.content.Intent(this, CreditPacksActivity::class.java).putExtra("argReason", "Use credit"))
    }

    fun setLoadingVisibility(visibility: Int) {
        loadingView.visibility = visibility
    }

    override fun finish() {
        setResult(if (creditUsed) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        super.finish()
    }

    private fun loadPreview() {
        val width = resources.displayMetrics.widthPixels
        val height = resources.displayMetrics.heightPixels / 2
        val imageWidth = Ref.IntRef()
        val imageHeight = Ref.IntRef()
        val project = project
        val template = template
        when {
            project != null ->
                ProjectLoadedListener(this, previewImage, width, imageWidth, imageHeight, height).onProjectLoaded(project)
            mediaItem != null -> {
                val done = PreviewLoadCallback(previewImage, imageWidth, imageHeight, width, height)
                loadImage(previewData ?: mediaItem?.url).into(previewImage, resultOf { done(this, it) })
            }
            template != null -> {
                imageWidth.element = layoutFormat?.width?.toInt() ?: 0
                imageHeight.element = layoutFormat?.height?.toInt() ?: 0
                val url = previewData ?: template.getPreviewUrl(layoutFormat, null)
                val retry = LoadPreviewImageListener(previewData, template, layoutFormat?.width?.toDouble(),
                    layoutFormat?.height?.toDouble(), width, imageWidth, imageHeight, height, this, url, maxOf(position, 0))
                val request = loadImage(url)
                resizePreview(request, width, imageWidth, imageHeight, height)
                request.into(previewImage, resultOf { retry.loadPreviewImage(previewImage, it) })
            }
            else -> {
                previewImage.visibility = View.GONE
                emptyStateView.visibility = View.VISIBLE
            }
        }
    }

    private fun resultOf(onResult: (Boolean) -> Unit) = object : Callback {
        override fun onSuccess() = onResult(true)
        override fun onError(e: Exception?) = onResult(false)
    }
}
