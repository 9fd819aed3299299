/*
 * Shows a setup page with a tappable circle for each format configuration that matches a
 * repository format, and tapping a circle toggles whether that format is enabled. The arguments
 * hold a JSON list of configurations. onCreate fills the enabled map either from saved state or
 * from each configuration's allowed flag. onCreateView inflates one item per matched format and
 * sizes it through the circle helpers. Two events, one asking for a count and one asking for a
 * commit, do their work in the background and reply with another event on the UI thread.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.FormatConfiguration
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.widget.Circles
import com.dorderio.core.base.accentColor
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.KeyedCropTransform
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.drawable
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.inflate
import com.dorderio.core.util.loadImage
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.tintDrawable
import com.dorderio.core.util.uiThread
import com.dorderio.core.util.withPlaceholder
import com.dorderio.pdf.R
import kotlin.math.sqrt

class FormatSetupPage : ScreenFragment(), Circles {
    override val screen: Screen
        get() = Screen.FORMAT_SETUP_PAGE

    override val circles = mutableListOf<Circles.Circle>()

    private lateinit var configuration: List<FormatConfiguration>
    /**
     * Keys are format id strings. Every read compares with true, so a missing key counts as
     * disabled.
     */
    private val enabledFormats = mutableMapOf<String, Boolean>()

    override val layoutId: Int
        get() = R.layout.fragment_format_setup_page
    private val container by ViewProperty<ViewGroup>(this, R.id.container)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If parsing yields null, the list is empty, so no circles are drawn and the count is
        // zero.
        configuration = arguments?.getString("item").fromJson<List<FormatConfiguration>>() ?: emptyList()

        val enabledFormatsFromBundle = savedInstanceState?.getStringArrayList(ENABLED_FORMATS)

        // Saved state stores only enabled ids, so after a restore every key is true and every
        // absent id reads as disabled.
        if (enabledFormatsFromBundle != null)
            enabledFormatsFromBundle.forEach { enabledFormats[it] = true }
        else
            configuration.forEach { config ->
                val isEnabled = config.allowed
                // The group id and each grouped id share one value. For example, allowed false
                // with grouped ids ["3","4"] sets the group id, "3" and "4" all to false.
                enabledFormats[config.formatGroupedUnderId] = isEnabled
                config.groupedFormatIds?.forEach {
                    enabledFormats[it] = isEnabled
                }
            }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Clears items from an earlier view creation so circles are not duplicated.
        container.removeAllViews()

        container.onLaidOut(this) {
            // When all weights are 1, every circle is sized as if its weight were 2.
            val equalWeights = configuration.all { it.weight == 1 }

            configuration.forEach { config ->
                val format = Dorderio.formatsRepository.getFormats().asSequence().firstOrNull {
                    // Takes the first format whose id is the group id or one of the grouped ids. A
                    // configuration with no match gets no circle.
                    it.id.toString() == config.formatGroupedUnderId || config.groupedFormatIds?.contains(it.id.toString()) == true
                } ?: return@forEach

                // The size fraction is sqrt(weight) divided by a device total. Equal weights on a
                // phone give sqrt(2)/4.5 ≈ 0.314, and weight 4 on a tablet gives 2/6 ≈ 0.333.
                val circle = addCircle(
                    sqrt(if (equalWeights) 2.0 else config.weight.toDouble()) / if (isTablet) TOTAL_WEIGHT_TABLET else TOTAL_WEIGHT_PHONE
                )

                inflate(R.layout.item_format_circle).apply {
                    circle.applyMargins(layoutParams as ViewGroup.MarginLayoutParams)
                    circle.applySize(findViewById<View>(R.id.vSelector).layoutParams)

                    findViewById<TextView>(R.id.tvName).run {
                        // Each space becomes a line break, so "A B C" gets three max lines and
                        // shows one word per line.
                        maxLines = format.title.count { it == ' ' }  + 1
                        text = format.title.replace(' ', '\n')
                    }

                    findViewById<ImageView>(R.id.ivImage).let { ivImage ->
                        val tmpImageUrl = format.thumbnail

                        loadImage(tmpImageUrl).fit().centerCrop().apply {
                            // The default placeholder is only set when there is no accent color or tinting fails
                            val tintColor = this@onLaidOut.context?.let { accentColor(it) }
                            if (tintColor == null
                                || tintDrawable(this@onLaidOut.context.drawable(R.drawable.circle_accent), tintColor) == null
                            ) {
                                withPlaceholder(R.drawable.circle_accent)
                            }
                        }.transform(KeyedCropTransform("format_${format.id}")).into(ivImage)
                    }

                    findViewById<View>(R.id.vOverlay).let { vOverlay ->
                        findViewById<View>(R.id.vOverlaySelected).let { vOverlaySelected ->
                            val isEnabled = enabledFormats[format.id.toString()] == true

                            // A disabled item is covered by the 0.9 dim overlay, and an enabled
                            // item shows the selected overlay at 0.5.
                            vOverlay.alpha = if (isEnabled) 0f else 0.9f
                            vOverlaySelected.alpha = if (isEnabled) 0.5f else 0f

                            setOnClickListener {
                                // Inverts the stored state. A missing key counts as disabled, so
                                // the first tap enables it.
                                val isEnabled = enabledFormats[format.id.toString()] != true

                                enabledFormats[format.id.toString()] = isEnabled

                                vOverlay.animate().alpha(if (isEnabled) 0f else 0.9f)
                                vOverlaySelected.animate().alpha(if (isEnabled) 0.5f else 0f)

                                Analytics.track("${if (isEnabled) "Enabled" else "Disabled"} format in setup", mapOf("id" to format.id))
                            }
                        }
                    }

                    this@onLaidOut.addView(this)
                }
            }
        }
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdRequestEnabledFormatsCount" -> {
                doAsync(scope = lifecycleScope) {
                    // Counts configurations, not formats. A configuration counts once if any of
                    // its matching formats is enabled.
                    val enabledCount = configuration.count { config ->
                        Dorderio.formatsRepository.getFormats().asSequence()
                            .firstOrNull { (it.id.toString() == config.formatGroupedUnderId || config.groupedFormatIds?.contains(it.id.toString()) == true) && enabledFormats[it.id.toString()] == true } != null
                    }

                    uiThread {
                        Event("cmdProvideEnabledFormatsCount", enabledCount).send()
                    }
                }
            }
            "cmdCommitFormatConfiguration" -> {
                doAsync(scope = lifecycleScope) {
                    // A group counts as enabled if its group id or any of its grouped ids is true
                    // in the map.
                    configuration.forEach { config ->
                        val groupFormatEnabled =
                                enabledFormats[config.formatGroupedUnderId] == true
                                || config.groupedFormatIds?.any { enabledFormats[it] == true } == true

                        // Only the first matching repository format receives the flag, and other
                        // formats in the same group are left unchanged.
                        Dorderio.formatsRepository.getFormats().asSequence().firstOrNull {
                                it.id.toString() == config.formatGroupedUnderId || config.groupedFormatIds?.contains(it.id.toString()) == true
                        }?.isEnabled = groupFormatEnabled
                    }

                    uiThread {
                        // Sent only after every configuration has been written.
                        Event("cmdCommittedFormatConfiguration").send()
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps only true entries, which is the form the restore in onCreate expects.
        outState.putStringArrayList(ENABLED_FORMATS, ArrayList(enabledFormats.filterValues { it }.keys))
    }

    companion object {
        private const val ENABLED_FORMATS = "enabled_formats"

        /**
         * These totals divide sqrt(weight), so the same weight gives a smaller size fraction on a
         * tablet than on a phone.
         */
        private const val TOTAL_WEIGHT_TABLET = 6.0
        private const val TOTAL_WEIGHT_PHONE = 4.5
    }
}
