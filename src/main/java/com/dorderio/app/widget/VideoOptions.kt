/*
 * Drives the option controls of a video project: two spinner listeners write the chosen size or
 * file extension into options.project and then save it unless suppressSave is set. A size choice
 * is copied into the width and height fields. An extension choice is applied at once when the
 * project has nothing to lose. Otherwise a confirmation dialog either applies it in place or opens
 * a new screen for the project. If the dialog closes unconfirmed, the spinner goes back to the
 * project's current extension.
 */
package com.dorderio.app.widget

import android.content.DialogInterface
import android.view.View
import android.widget.AdapterView
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.createIntent
import com.dorderio.core.base.formatDecimal
import com.dorderio.core.base.formatInteger
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.numberInputFilter
import com.dorderio.core.util.showDialog
import com.dorderio.core.util.textOrNull
import com.dorderio.core.util.toIntegerOrNull
import com.dorderio.pdf.R
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import org.json.JSONArray

open class VideoOptions : ProjectOptions() {
    class SizeSelectedListener(
        private val sizes: List<Size>,
        private val options: VideoOptions
    ) : AdapterView.OnItemSelectedListener {
        /**
         * The position indexes straight into sizes. Each field is cleared to null when the project
         * reports no width or height.
         */
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val size = sizes[position]

            options.project.changeSize(size)
            options.widthField()?.setText(if (options.project.hasWidth()) formatDecimal(size.width) else null)
            options.heightField()?.setText(if (options.project.hasHeight()) formatDecimal(size.height) else null)

            if (!options.suppressSave)
                options.project.save(skipGenerateOffer = true)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    class ExtensionSelectedListener(
        private val extensions: List<String>,
        private val options: VideoOptions,
        private val defaultSize: Ref.ObjectRef<VideoProject.ProjectSizes>
    ) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val extension = extensions[position]
            val sizes = Constants.sizesByExtension[extension]

            // && binds tighter than ||, so the dialog is skipped in two cases. The first is a
            // project with no preset size whose new extension has no size list. The second is
            // content that serializes to an empty JSON array.
            if (options.project.presetSize() == null && sizes == null || options.project.contentJson() == JSONArray().toString()) {
                applyExtension(options, extension, defaultSize)
            } else {
                // This flag is shared by the proceed button and the dismiss listener. The listener
                // uses it to tell a confirmed choice from a cancel or back press.
                val confirmed = Ref.BooleanRef()

                options.run {
                    alertCompat(
                        R.string.this_will_change_the_dimensions_of_your_project_etc,
                        R.string.attention
                    ) {
                        positiveButton(R.string.proceed) {
                            confirmed.element = true

                            // When the project cannot change in place, an intent carrying the
                            // project id and the new extension is started and these options are
                            // dismissed. If createIntent gives null, nothing happens.
                            if (options.canChangeInPlace())
                                applyExtension(options, extension, defaultSize)
                            else
                                startActivity(createIntent("argProjectId" to project.projectId(), "argExtension" to extension)
                                    ?: return@positiveButton).also { options.dismiss() }
                        }
                        cancelButton {}
                    }.showDialog()
                }?.setOnDismissListener { restoreSelection(confirmed, parent, extensions, options, it) }
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}

        companion object {
            fun restoreSelection(
                confirmed: Ref.BooleanRef,
                nDimensionsView: AdapterView<*>?,
                extensions: List<String>,
                options: VideoOptions,
                di: DialogInterface
            ) {
                // On an unconfirmed close the project still holds its old extension, so its index
                // puts the spinner back. The !! needs the project to have an extension.
                if (!confirmed.element)
                    nDimensionsView?.setSelection(extensions.indexOf(options.project.extension()!!))
            }

            fun applyExtension(options: VideoOptions, newExtension: String, defaultSize: Ref.ObjectRef<VideoProject.ProjectSizes>) {
                // The old extension is kept before the change so its size list can serve as a
                // fallback below.
                val currentExtension = options.project.extension() ?: ""
                options.project.changeExtension(newExtension)

                if (options.customSize) {
                    // The new defaults are written into the shared ref, so the caller sees them
                    // too.
                    defaultSize.element = options.project.defaultSizes()

                    val enteredWidth = options.widthField()?.textOrNull()?.toIntegerOrNull()
                    val enteredHeight = options.heightField()?.textOrNull()?.toIntegerOrNull()

                    if (enteredWidth == null)
                        // A blank width is hinted from the entered height and the default aspect.
                        // For example, 16:9 with height 720 gives 16*720/9 = 1280, and height 721
                        // gives 1281.78, which ceil turns into 1282. With no height entered, the
                        // fallback width is shown.
                        options.widthLayout()?.hint = formatInteger(ceil(if (enteredHeight != null) defaultSize.element.aspect.width() * enteredHeight / defaultSize.element.aspect.height() else defaultSize.element.fallback.width()).toInt())

                    if (enteredHeight == null)
                        options.heightLayout()?.hint = formatInteger(ceil(if (enteredWidth != null) defaultSize.element.aspect.height() * enteredWidth / defaultSize.element.aspect.width() else defaultSize.element.fallback.height()).toInt())

                    // If both entered values match a preset of the new extension, or of the old
                    // one when the new has no list, the fields are overwritten with the project's
                    // current size.
                    if (enteredWidth != null && enteredHeight != null && (Constants.sizesByExtension[newExtension] ?: Constants.sizesByExtension[currentExtension])?.contains(Size(enteredWidth, enteredHeight)) == true) {
                        options.widthField()?.setText(formatDecimal(options.project.currentSize().width()))
                        options.heightField()?.setText(formatDecimal(options.project.currentSize().height()))
                    }

                    options.onDimensionsChanged()
                }

                if (!options.suppressSave)
                    // notify = false saves without notifying, unlike the size listener's save.
                    options.project.save(notify = false, skipGenerateOffer = true)
            }
        }
    }

    override fun editTitle() {
        titleField()?.let {
            // Selection on focus is turned off and then back on before focusing. post defers the
            // focus request. The keyboard is shown only if the field actually took focus.
            it.selectOnFocus(false, false)
            it.selectOnFocus(true, false)
            it.post {
                if (it.requestFocus())
                    it.show(false)
            }
        }
    }

    companion object {
        /**
         * Compiled on first use. It matches one or more characters, a dot, then 1 to 4 ASCII
         * letters or digits.
         */
        private val EXTENSION_REGEX by lazy { ".+?\\.[a-zA-Z0-9]{1,4}".toRegex() }

        /** Removes the characters filtered out of a dimension input. */
        val stripInput: (String) -> String? = { numberInputFilter().replace(it, "") }

        /** Reformats a dimension input as an integer, or null if it isn't one. */
        val formatIntegerInput: (String) -> String? = { it.toIntegerOrNull()?.let { value -> formatInteger(value) } }
    }
}
