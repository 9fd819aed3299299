/*
 * Drives a form where the user enters a name, width, height and unit to define a page format, then
 * either stores it as a custom format or hands it straight back as a one-off selection.
 * Implementers supply the host activity or fragment and the views. Call setup first: it fills the
 * unit toggle group, wires the common-size picker and connects the create button.
 * onSaveInstanceState stores the checked unit so that a later setup restores it. A preselected
 * template collection limits both the units and the common sizes to pixel units only or to
 * non-pixel units only.
 */
package com.dorderio.app.activity.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.EventParams
import com.dorderio.app.model.Event
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Size
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.model.TemplateCollection
import com.dorderio.app.utilities.*
import com.dorderio.app.utilities.test.myFormats
import com.dorderio.app.widget.TextIconDrawable
import com.dorderio.core.base.*
import com.dorderio.core.util.*
import com.dorderio.pdf.R
import com.google.android.material.button.MaterialButtonToggleGroup
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.CancellationException

interface FormatCreator {
    companion object {
        /**
         * Key for a unit code, read in order from the saved state, the fragment arguments and the
         * intent extras.
         */
        const val UNIT = "UNIT"
    }

    /**
     * When this is null, the create button does nothing, and setupUnits returns before it builds
     * the field icons.
     */
    val contextActivity: ComponentActivity?
    val fragment: Fragment?

    val rEtWidth: EditText?
    val rEtHeight: EditText?
    val rEtName: EditText?
    val rEtStandardSize: EditText?

    val rRgUnit: MaterialButtonToggleGroup?
    val rBCreate: View?

    val addFormat: Boolean
        get() = rEtName != null

    val formatsRepository: FormatsRepository
        get() = Dorderio.formatsRepository

    val sizeRepository: SizeRepository
        get() = Dorderio.sizesRepository

    val preselectedCollection: TemplateCollection?
        get() {
            // The intent is read only when the fragment or its arguments are null. If the
            // arguments exist but lack the key, the result is -1 and the intent is not consulted.
            return (fragment?.arguments?.getInt("argTemplatesCollection", -1)
                ?: contextActivity?.intent?.getIntExtra("argTemplatesCollection", -1))?.let {
                // The value is a TemplateCollection ordinal. Any negative value means no
                // collection; an index past the end throws.
                if (it > -1) TemplateCollection.values()[it]
                else null
            }
        }

    /**
     * Units are added before the create button is wired, so validation can find the checked unit.
     */
    fun setup(savedInstanceState: Bundle?) {
        setupUnits(savedInstanceState)
        setupStandardSizes()

        rBCreate?.setOnClickListener { contextActivity?.create() }

        // Each input view is passed to the matching myFormats entry, in the same pairing as the
        // fields.
        myFormats.textField.name.set(rEtName)
        myFormats.textField.width.set(rEtWidth)
        myFormats.textField.height.set(rEtHeight)
        myFormats.dropDown.selectCommonPaperSize.set(rEtStandardSize)
        myFormats.dropDown.unit.set(rRgUnit)
        myFormats.button.create.set(rBCreate)
    }

    fun onSaveInstanceState(outState: Bundle) {
        val unit = try {
            // A checkedButtonId of -1 means nothing is selected. The checked button's tag is its
            // unit.
            if (rRgUnit?.checkedButtonId != -1) rRgUnit?.let {
                // The comparison uses identity (===) because setupUnits tags each unit view with
                // the repository's own unit object.
                sizeRepository.units.firstOrNull { u -> u === it.findViewById<View>(it.checkedButtonId)?.tag }
            } else null
        } catch (e: Throwable) {
            // Coroutine cancellation is rethrown. Any other failure is logged, and the unit is
            // treated as absent, so the UNIT key is removed.
            if (e is CancellationException) throw e
            logException(6, e)
            null
        }
        if (unit != null)
            // Only the code is stored. setupUnits matches it back without regard to case.
            outState.putString(UNIT, unit.code)
        else
            outState.remove(UNIT)
    }

    /**
     * Adds a new user-created [LayoutFormat] to the list of available [LayoutFormat]s and returns that new
     * format.
     */
    private suspend fun createFormat(
        name: String,
        size: Size,
        unit: String
    ): LayoutFormat = withContext(backgroundDispatcher) {
        // If a stored format already has this size and unit, it is cloned so the new format
        // inherits its other properties. Otherwise a fresh format is used, and its placeholder id
        // is replaced below.
        val format = findFormats(size, unit).firstOrNull()?.clone() ?:
            LayoutFormat().apply { id = "custom_size_fake_id" }

        format.width = size.width
        format.height = size.height
        format.unit = unit

        // A random UUID keeps ids distinct even when two custom formats share a name and size.
        val fid = UUID.randomUUID().toString()
        format.id = fid
        format.name = name
        format.width = size.width
        format.height = size.height
        format.unit = unit
        format.custom = true

        Analytics.track("Added custom format",
            EventParams.of("size", "${format.width}x${format.height}$unit"))

        // The newest format goes to index 0 of both the stored formats and the stored id list, so
        // the two lists stay in the same order.
        val custom = customFormats().apply {
            add(0, format)
        }

        saveCustomFormats(custom)

        val customFormatIds = formatIds("CUSTOM_FORMATS").apply {
            add(0, format.id)
        }

        saveFormatIds(customFormatIds, "CUSTOM_FORMATS")

        // A size of 1 means this is the first custom format, so no CUSTOM_FORMATS category exists
        // yet. The else branch creates one at the front. Here, the existing category only gets its
        // format list replaced.
        if (custom.size != 1) {
            val categories = formatsRepository.categories()
            categories.firstOrNull { it.id == "CUSTOM_FORMATS" }?.formats = custom
            formatsRepository.updateCategories(categories)

            withContext(mainDispatcher) {
                // Sent on the main dispatcher with the host's hash code as id. A false flag tells
                // receivers that the category already existed.
                Event("cmdAddCustomFormat", id = contextActivity?.hashCode() ?: 0, data = format, flag = false).send()
            }
        } else {
            val order = categoryOrder()
            // The category is added to the front of the saved order only when an order has been
            // saved before.
            if (order.isNotEmpty()) {
                order.add(0, "CUSTOM_FORMATS")
                saveCategoryOrder(order)
            }

            val category = customFormatsCategory(custom)
            val list = formatsRepository.categories().toMutableList().apply { add(0, category) }
            formatsRepository.updateCategories(list)

            withContext(mainDispatcher) {
                Event("cmdAddCustomFormat", id = contextActivity?.hashCode() ?: 0, data = format, flag = true).send()
            }
        }

        format
    }

    /**
     * Every check runs before the method gives up, so each invalid field shows its own error at
     * the same time.
     */
    private fun Activity.create() {
        var mayProceed = true

        try {
            rEtName?.clearError()
            rEtWidth?.clearError()
            rEtHeight?.clearError()

            val name = rEtName?.textString
            val unit = try {
                if (rRgUnit?.checkedButtonId != -1) rRgUnit?.let {
                    sizeRepository.units.firstOrNull { u -> u === it.findViewById<View>(it.checkedButtonId)?.tag }
                } else null
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                logException(6, e)
                null
            }
            val width = rEtWidth?.textString?.parseDouble()
            // An empty or unparseable field becomes 0.0. It then fails the minimum check whenever
            // the unit's minimum is above zero.
            val ourWidth = width ?: 0.0
            val height = rEtHeight?.textString?.parseDouble()
            val ourHeight = height ?: 0.0

            when {
                unit == null -> {
                    toast(R.string.invalid_unit)
                    mayProceed = false
                }
                else -> {
                    val displayUnit = unit.code.toUnitLabel()
                    if (addFormat && name.isNullOrEmpty()) {
                        rEtName?.setErrorById(R.string.format_name_empty)
                        mayProceed = false
                    }

                    // Both bounds are inclusive. A width exactly equal to unit.minWidth or
                    // unit.maxWidth is accepted.
                    if (ourWidth < unit.minWidth) {
                        rEtWidth?.setErrorText(formatString(R.string.the_minimum_allowed_width_is_s1_s2, unit.minWidth.toNumberString(), displayUnit))
                        mayProceed = false
                    } else if (ourWidth > unit.maxWidth) {
                        rEtWidth?.setErrorText(formatString(R.string.the_maximum_allowed_width_is_s1_s2, unit.maxWidth.toNumberString(), displayUnit))
                        mayProceed = false
                    }

                    if (ourHeight < unit.minHeight) {
                        rEtHeight?.setErrorText(formatString(R.string.the_minimum_allowed_height_is_s1_s2, unit.minHeight.toNumberString(), displayUnit))
                        mayProceed = false
                    } else if (ourHeight > unit.maxHeight) {
                        rEtHeight?.setErrorText(formatString(R.string.the_maximum_allowed_height_is_s1_s2, unit.maxHeight.toNumberString(), displayUnit))
                        mayProceed = false
                    }
                }
            }

            // The fields are cleared before the coroutine runs, so the values are captured in
            // locals first. Name is non-empty in add mode, and unit is non-null, because either
            // failure sets mayProceed to false.
            if (mayProceed) {
                hideKeyboard()

                rEtName?.setText(null)
                rEtWidth?.setText(null)
                rEtHeight?.setText(null)

                if (addFormat) {
                    (fragment?.lifecycleScope ?: contextActivity?.lifecycleScope)?.launchTask {
                        // The format is stored on a background dispatcher. The toast names the
                        // stored format once saving has finished.
                        val format = createFormat(name!!, Size(ourWidth, ourHeight), unit!!.code.toUnitLabel())
                        this@create.toast(formatString(R.string.added_format_s, format.name))
                    }
                } else {
                    // Outside add mode nothing is stored. A format with an empty id goes straight
                    // to whoever listens for cmdFormatSelected from this activity.
                    val format = LayoutFormat().apply {
                        id = ""
                        this.width = ourWidth.toFloat()
                        this.height = ourHeight.toFloat()
                        this.unit = unit!!.code
                        custom = true
                    }

                    Event("cmdFormatSelected", id = this@create.hashCode(), data = format).send()
                }
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown. Anything else is logged and reported through the generic
            // error message.
            if (e is CancellationException) throw e
            logException(6, e)
            showUnexpectedError()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupStandardSizes() {
        val preselectedCollection = preselectedCollection

        // Collects the custom sizes from every category. PRINTABLES drops pixel sizes and
        // SOCIAL_MEDIA keeps only pixel sizes, both compared without case.
        val relevantStandardCustomSizes = sizeRepository.categories
            .flatMap { it.sizes.filter { s -> s.isCustom } }
            .let {
                when (preselectedCollection) {
                    TemplateCollection.PRINTABLES -> it.filter { s ->
                        !s.unit.equals("px", ignoreCase = true)
                    }
                    TemplateCollection.SOCIAL_MEDIA -> it.filter { s ->
                        s.unit.equals("px", ignoreCase = true)
                    }
                    else -> it
                }
            }

        // Lets the user pick a common size and fills in the name, size and unit from it
        rEtStandardSize?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // Each entry shows the size name and its "width × height unit" through the
                // s1_s2_in_brackets string. The chosen index maps back into the same filtered
                // list.
                contextActivity?.selector(
                    R.string.select_common_paper_size.res,
                    relevantStandardCustomSizes.map { s -> formatString(R.string.s1_s2_in_brackets,
                        s.name, s.dimensions.width.toNumberString() + " × " + s.dimensions.height.toNumberString() + " " + s.unit) }
                ) { which ->
                    val s = relevantStandardCustomSizes[which]

                    val current = rEtName?.textString
                    // The name is replaced only when it is empty or still equals one of the listed
                    // size names. A name the user typed is kept.
                    if (current.isNullOrEmpty() || relevantStandardCustomSizes.any { it.name == current })
                        rEtName?.setText(s.name)

                    // The picked sizes pass through normalizedNumber, the same filter applied to
                    // typed input.
                    rEtWidth?.setText(s.dimensions.width.toString().normalizedNumber())
                    rEtHeight?.setText(s.dimensions.height.toString().normalizedNumber())

                    try {
                        rRgUnit?.let { group ->
                            val index = sizeRepository.units.
                                indexOfFirst { it.code.equals(s.unit, ignoreCase = true) }
                            // If the unit is not in the list, the index is -1, the lookup throws,
                            // and the error is logged below. The unit selection then stays as it
                            // was.
                            group.check(group.findViewWithTag<View>(sizeRepository.units[index]).id)
                        }
                    } catch (e: Throwable) {
                        if (e is CancellationException) throw e
                        logException(6, e)
                    }
                }.showDialog()

                // Only ACTION_UP is consumed, returning true, and it also reports a click for
                // accessibility. Every other action returns false, so default handling continues.
                v.performClick()

                true
            } else false
        }

        // Typed text in both fields is rewritten by normalizedNumber as it is entered.
        rEtWidth?.addTextFilter { it.normalizedNumber() }
        rEtHeight?.addTextFilter { it.normalizedNumber() }
    }

    private fun setupUnits(bundle: Bundle?) {
        val preselectedCollection = preselectedCollection

        for (unit in sizeRepository.units) {
            // Each view is tagged with the unit object itself. The identity lookups in
            // onSaveInstanceState and create depend on this.
            val v = rRgUnit?.let { it.inflate(R.layout.item_unit, false) as TextView }.also {
                it?.text = unit.code.toUnitLabel()
                it?.tag = unit
            }

            val unitForCollection = when (preselectedCollection) {
                TemplateCollection.PRINTABLES -> !unit.code.equals("px", ignoreCase = true)
                TemplateCollection.SOCIAL_MEDIA -> unit.code.equals("px", ignoreCase = true)
                else -> true
            }

            // Units outside the collection get a view but are never added, so they cannot be
            // checked.
            if (unitForCollection)
                rRgUnit?.addView(v)
        }

        // Saved state wins, then fragment arguments, then intent extras. Without any of these,
        // PRINTABLES defaults to the first unit of the measurement system and SOCIAL_MEDIA
        // defaults to "px".
        val unitCode = bundle?.getString(UNIT)
                      ?: fragment?.arguments?.getString(UNIT)
                      ?: contextActivity?.intent?.getStringExtra(UNIT)
                      ?: when (preselectedCollection) {
                          TemplateCollection.PRINTABLES -> measurementSystem().units.first()
                          TemplateCollection.SOCIAL_MEDIA -> "px"
                          else -> null
                      }

        // A null or unknown code yields no unit.
        val unit = sizeRepository.units.firstOrNull { it.code.equals(unitCode, ignoreCase = true) }

        if (sizeRepository.units.isNotEmpty()) {
            // Falls back to check(0) when no unit matched or when the matching unit has no view
            // because its collection filtered it out.
            rRgUnit?.let { g ->
                g.check(unit?.let { g.findViewWithTag<View>(it)?.id } ?: 0)
            }
        }

        // Without an activity, the method returns here and the fields get no icons. If the colour
        // selector cannot be resolved, the tint falls back to black.
        val iconTint = ResourcesCompat.getColorStateList(contextActivity?.resources ?: return,
            R.color.mtrl_outlined_icon_color_selector, contextActivity?.theme)
            ?: ColorStateList.valueOf(Color.BLACK)
        val iconBackgroundTint = ResourcesCompat.getColorStateList(contextActivity?.resources ?: return,
            R.color.mtrl_outlined_icon_background_color_selector, contextActivity?.theme)

        // Sets the width field's start icon: the width abbreviation as text plus a width glyph,
        // with 12dp corners and 4dp padding.
        rEtWidth?.let { widthField ->
            widthField.textInputLayout?.let { til ->
                til.startIconDrawable = TextIconDrawable(
                    R.string.width_abbreviation.res,
                    iconTint, widthField.textSize, iconBackgroundTint,
                    borderRadius = 12f.dpAsPixels,
                    padding = 4f.dpAsPixels,
                    icon = contextActivity.drawable(R.drawable.ic_width_24dp).apply { setTintList(iconTint) }
                )
            }
        }
        // Same as the width icon, but using the height abbreviation and glyph, with the text
        // shifted up by 2dp.
        rEtHeight?.let { heightField ->
            heightField.textInputLayout?.let { til ->
                til.startIconDrawable = TextIconDrawable(
                    R.string.height_abbreviated.res,
                    iconTint, heightField.textSize, iconBackgroundTint,
                    borderRadius = 12f.dpAsPixels,
                    padding = 4f.dpAsPixels,
                    icon = contextActivity.drawable(R.drawable.ic_height_24dp).apply { setTintList(iconTint) },
                    verticalTextShift = (-2f).dpAsPixels
                )
            }
        }
    }
}
