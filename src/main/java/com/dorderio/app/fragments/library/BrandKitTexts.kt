/*
 * Shows brand kit text snippets in a staggered grid, with header rows for placeholders and an AI
 * write prompt. Users add snippets from a text dialog or from an AI write result that comes back
 * as an event, and edit them through dialogs. Outside edit mode, a snippet is used by sending its
 * content as a cmdTextChanged event. View type numbers must match across getLayoutIdForType,
 * addViewType, createViewHolder and createFragmentViewHolder. Loaded lists are cached per folder
 * id in brandKitContext.textsMap.
 */
package com.dorderio.app.fragments.library

import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.EventParams
import com.dorderio.app.Screen
import com.dorderio.app.model.BrandKitTextItem
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.app.model.FontFamily
import com.dorderio.app.model.FontSpec
import com.dorderio.app.model.TextSettings
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.isAiWriteEnabled
import com.dorderio.app.utilities.hexColor
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.isCustomizationTrial
import com.dorderio.app.utilities.isPdfEditor
import com.dorderio.app.utilities.isProPlus
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.bind
import com.dorderio.core.util.showEditTextDialogResources
import com.dorderio.core.util.withArgs
import com.dorderio.core.view.PopupMenu
import com.dorderio.pdf.R
import com.google.android.material.button.MaterialButton
import org.json.JSONObject
import kotlin.math.max

class BrandKitTexts : BrandKitElementsWithPlaceholders<BrandKitTextItem>() {
    override val screen = Screen.BRAND_KIT_TEXTS

    override val assetType get() = BrandKitAssetType.TEXT

    override fun copyItem(item: BrandKitTextItem) = item.clone()
    override fun createItem(type: String) = BrandKitTextItem()
    override fun parseItem(joItem: JSONObject) = BrandKitTextItem(joItem)
    override val useStaggeredGrid get() = true

    /**
     * The offset is 1 only when edit mode is on, the header is not hidden, no non-empty search
     * query is active, and AI write is enabled. For example, typing any query drops it to 0.
     */
    override val itemsOffset: Int
        get() = when {
            editMode && !hidesHeader() && (!isSearching() || searchQuery.isEmpty()) &&
            isAiWriteEnabled() -> 1
            else -> 0
        }

    /**
     * Evaluates to 2 when placeholders are shown and 1 otherwise.
     */
    override val headerViewCount
        get() = 1 + if (hasPlaceholders) 1 else 0

    /**
     * Placeholders appear only at the root folder (currentFolder() is null), when not searching,
     * and outside both the PDF editor and the company flow.
     */
    override val hasPlaceholders: Boolean
        get() = !isPdfEditor && !isCompanyFlow
            && currentFolder() == null && !isSearching()

    /**
     * Position 0 gets 25 only while placeholders are shown. Every other case returns -2, which the
     * caller interprets.
     */
    fun getSpanSize(position: Int) = when (position) {
        0 -> if (hasPlaceholders) 25 else -2
        else -> -2
    }

    /**
     * The "ADD_EXTRA" type goes to AI write. Any other type opens the plain text dialog, and only
     * if checkCanAdd() allows it.
     */
    override fun showAddMenu(type: String, elementType: BrandKitAssetType) {
        when (type) {
            "ADD_EXTRA" -> tryAiWrite()
            else -> {
                if (checkCanAdd()) {
                    showEditTextDialogResources(
                        R.string.add_new, R.string.enter_your_text_here,
                        inputTypeFlags = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    ) { newContent ->
                        if (newContent.isNotEmpty()) {
                            // The dialog callback returns null after adding the item, or the
                            // must_not_be_empty resource when the entry is empty.
                            BrandKitTextItem().add {
                                content = newContent
                                // New snippets get a fixed default style: Nunito Regular at size
                                // 22.
                                textSettings = TextSettings(
                                    FontSpec(
                                        FontFamily("Nunito"),
                                        "Regular"
                                    ),
                                    22f
                                )
                                color = hexColor(-16777216)
                            }

                            null
                        } else {
                            R.string.must_not_be_empty
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs analytics before opening the screen, so the event is tracked even when checkCanAdd
     * later blocks the screen.
     */
    private fun tryAiWrite() {
        Analytics.track("Try AI write", EventParams.of("from", "asset texts"))
        openAiWriteScreen("asset texts")
    }

    /**
     * In edit mode inside the editor, a tap edits the content. In edit mode elsewhere, the base
     * class handles it. Otherwise, once checkCanAdd passes, the pull-out is closed (editor only)
     * and the content is sent. If checkCanAdd fails, nothing happens.
     */
    override fun useItem(item: BrandKitTextItem) {
        if (editMode && brandKitContext.isEditorContext())
            item.editContent()
        else if (editMode)
            super.useItem(item)
        else if (checkCanAdd()) {
            if (brandKitContext.isEditorContext())
                toolbarActivity?.closePullOut(true)
            Event("cmdTextChanged", item.content, flag = true).send()
        }
    }

    /**
     * Unchanged text, or an empty entry over content that is already null or empty, returns null
     * without an update. For example, clearing "Hello" returns must_not_be_empty, while changing
     * it to "Hi" updates it.
     */
    private fun BrandKitTextItem.editContent(): AlertDialog? {
        return showEditTextDialogResources(
            R.string.default_content, R.string.enter_your_text_here, currentValue = content,
            inputTypeFlags = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        ) { newContent ->
            when (newContent) {
                content -> null
                else ->
                    if (newContent.isEmpty() && content.isNullOrEmpty())
                        null
                    else if (newContent.isNotEmpty()) {
                        update {
                            content = newContent
                        }

                        null
                    } else
                        R.string.must_not_be_empty
            }
        }
    }

    /**
     * Type 0 is a snippet, using the edit layout only in edit mode inside the editor. Type 1 is
     * the add tile and type 2 is the AI header.
     */
    override fun getLayoutIdForType(viewType: Int) = when (viewType) {
        0 -> if (editMode && brandKitContext.isEditorContext()) R.layout.item_brand_kit_text_edit else R.layout.item_brand_kit_text
        1 -> R.layout.item_brand_kit_text_add
        2 -> R.layout.item_ai_write_header
        else -> super.getLayoutIdForType(viewType)
    }

    /**
     * The "ADD_AI" item tag and brandKitContext ordinal passed here are what onEventMainThread
     * matches when the AI result comes back.
     */
    private fun openAiWriteScreen(from: String) {
        if (checkCanAdd()) {
            toolbarActivity?.let { a ->
                Screen.PULL_OUT_AI_TEXT.create().withArgs(
                    "argReason" to from,
                    "argBrandKitContext" to brandKitContext.ordinal,
                    "item" to "ADD_AI"
                ).let { fragment ->
                    a.showFragment(fragment,
                    com.pspdfkit.R.id.container,
                    Transition.RIGHT,
                    true)}
            }
        }
    }

    /**
     * The text-specific empty layout is used only in edit mode with no non-empty search query.
     */
    override val emptyItemLayoutId: Int
        get() = when {
            editMode && (!isSearching() || searchQuery.isEmpty()) -> R.layout.item_brand_kit_text_empty
            else -> R.layout.item_empty
        }

    /**
     * Returns -5 for the text-specific empty layout and -4 otherwise. createFragmentViewHolder
     * sends only values below -4 to EmptyViewHolder, so -4 goes to the base class.
     */
    override fun addViewType() = when (emptyItemLayoutId) {
        R.layout.item_brand_kit_text_empty -> -5
        else -> -4
    }

    override fun onEventMainThread(event: Event) {
        when {
                // All three checks must match, so results meant for another brand kit context or
                // request are passed to the base class. The data is cast to EditorElement, and
                // null text becomes empty content.
                event.command == "cmdElementSelected" && event.extra == "ADD_AI" && event.brandKitContext == brandKitContext -> {
                    BrandKitTextItem().add {
                        content = (event.data as EditorElement).text.orEmpty()
                    }
                }
            else -> super.onEventMainThread(event)
            }
    }


    override fun setCachedItems(folderId: Long, value: MutableList<BrandKitTextItem>?) {
        // A null list is ignored, so the existing cache entry for that folder stays.
        value?.let { brandKitContext.textsMap.put(folderId, it) }
    }
    override fun getCachedItems(folderId: Long): MutableList<BrandKitTextItem>? {
        return brandKitContext.textsMap[folderId]
    }

    private inner class AiHeaderViewHolder(v: View) : ItemViewHolder(v) {
        private val bTryNow: MaterialButton by bind(R.id.bTryNow)


        init {
            bTryNow.setOnClickListener(::onTryNowClick)
        }

        private fun onTryNowClick(view: View) {
            tryAiWrite()
        }

        override fun bind(position: Int, item: BrandKitTextItem) {
            // In the company flow this applies when not on a customization trial. Otherwise it
            // applies for Pro Plus users.
            if (if (isCompanyFlow) !isCustomizationTrial() else isProPlus()) {
                // Drop the icon and the exclamation marks from the button label
                bTryNow.icon = null
                // Strips one leading "¡" and then one trailing "!" and one trailing "！", so "¡Try
                // now!" becomes "Try now". Rebinding leaves already stripped text as it is.
                bTryNow.text = bTryNow.text.toString().removePrefix("¡").removeSuffix("!").removeSuffix("！")
            }
        }
    }


    private inner class ViewHolder(v: View) : NamedElementViewHolder(v) {
        private val tvContent: TextView by bind(R.id.tvContent)

        init {
            // Set once at construction, so the hint disappears only when browsing (not editing)
            // inside the editor.
            if (!editMode && brandKitContext.isEditorContext())
                tvContent.hint = null
        }

        override fun bind(position: Int, item: BrandKitTextItem) {
            super.bind(position, item)

            tvContent.text = item.content
        }
    }

    private inner class EmptyViewHolder(v: View) : FragmentViewHolder(v) {

        init {
            v.setOnClickListener(::onEmptyClick)
            // Both the tile click and the menu's Edit entry lead to showAddMenu().
            v.findViewById<View>(R.id.bMore).apply {
                setOnClickListener(::onMoreClick)
            }
        }

        private fun onEmptyClick(view: View) {
            showAddMenu()
            }

        private fun onMoreClick(sender: View) {
            val ppmContext = activity ?: return
            PopupMenu(ppmContext, sender, Gravity.END or Gravity.BOTTOM)
                .apply {
                    withTitles(R.id.edit to R.string.edit)
                        .inflate(R.menu.brand_kit_text)
                    // The empty tile has no item to name or delete, so only Edit stays.
                    menu.removeItem(R.id.edit_name)
                    menu.removeItem(R.id.delete)

                    setOnMenuItemClickListener { item -> onMoreMenuClick(item) }
                }
                .show()
        }

        private fun onMoreMenuClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.edit -> showAddMenu()
            }

            return true
        }
    }

    override fun showItemMenu(v: View, i: Int) {
        val item = items[i]

        val ppmContext = activity ?: return
        PopupMenu(ppmContext, v, Gravity.END or Gravity.BOTTOM)
            .apply {
                // The edit-name label depends on whether the item already has a name: "add name"
                // when it is null or empty, "edit name" otherwise.
                withTitles(R.id.edit to R.string.edit, R.id.edit_name to if (item.name.isNullOrEmpty()) R.string.add_name else R.string.edit_name, R.id.delete to R.string.remove)
                    .inflate(R.menu.brand_kit_text)
                brandKit.button.edit.set(menu.findItem(R.id.edit))
                brandKit.button.editName.set(menu.findItem(R.id.edit_name))
                brandKit.button.remove.set(menu.findItem(R.id.delete))

                setOnMenuItemClickListener { onItemMenuClick(item, i, it) }
            }
            .show()
    }

    /**
     * Always returns true, which consumes the click even for ids not listed.
     */
    private fun onItemMenuClick(item: BrandKitTextItem, i: Int, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.edit -> item.editContent()
            R.id.edit_name -> editName(item, i)
            R.id.delete -> removeItem(item)
        }

        return true
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        // The argument has the form "command:reason". For example, "cmdTryAiWrite:onboarding"
        // opens AI write with reason "onboarding", and a missing reason falls back to "asset
        // texts".
        arguments?.getString("argAction")?.split(':')?.let { argument ->
            when (argument[0]) {
                "cmdTryAiWrite" -> {
                    val reason = argument.getOrNull(1) ?: "asset texts"
                    openAiWriteScreen(reason)
                    // Removing the argument after use keeps a later view recreation from opening
                    // the AI screen again.
                    arguments?.remove("argAction")
                }
            }
        }
    }

    override fun createFragmentViewHolder(v: View, i: Int): RecyclerScreenFragment<BrandKitTextItem>.FragmentViewHolder {
        return when {
            i < -4 -> EmptyViewHolder(v)
            else -> super.createFragmentViewHolder(v, i)
        }
    }
    override fun createViewHolder(v: View, i: Int): RecyclerViewHolder<BrandKitTextItem> {
        // Type 0 is a snippet and type 2 is the AI header. Other types, including the add tile
        // (1), go to the base class.
        return when (i) {
            0 -> ViewHolder(v)
            2 -> AiHeaderViewHolder(v)
            else -> return@createViewHolder super.createViewHolder(v, i)
        }
    }

    override val spanCount: Int
        get() = max(1, screenSize().x / 240)

}
