package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.pdf.R
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The AI write pull-out (Screen.PULL_OUT_AI_TEXT): the user describes the text, the backend writes a few, and the
 * one tapped goes into the selected text element (cmdTextChanged, as a brand kit text does).
 */
class PullOutAiText : HiltScreenFragment() {
    override val screen: Screen = Screen.PULL_OUT_AI_TEXT

    override val layoutId: Int get() = R.layout.fragment_pull_out_ai_text

    internal val viewModel: PullOutAiTextViewModel by viewModels()

    override fun onCreateView(savedInstanceState: Bundle?) {
        val v = view ?: return
        val prompt = v.findViewById<EditText>(R.id.etPrompt)
        v.findViewById<View>(R.id.bGenerate).setOnClickListener {
            prompt.error = viewModel.generate(prompt.text.toString())?.let { getString(it) }
        }

        val results = v.findViewById<LinearLayout>(R.id.llResults)
        val progress = v.findViewById<View>(R.id.progressBar)
        viewLifecycleOwner.lifecycleScope.launch {
            combine(viewModel.texts, viewModel.busy, viewModel.error) { texts, busy, error -> Triple(texts, busy, error) }
                .collect { (texts, busy, error) ->
                    progress.isVisible = busy
                    error?.let { prompt.error = getString(it) }
                    results.removeAllViews()
                    texts.forEach { text -> results.addView(resultView(results, text)) }
                }
        }
    }

    private fun resultView(parent: LinearLayout, text: String): View =
        layoutInflater.inflate(R.layout.item_ai_text, parent, false).apply {
            findViewById<TextView>(R.id.tvText).text = text
            setOnClickListener { useText(text) }
        }

    /** Writes [text] into the editor's selected text element and closes the pull-out. */
    private fun useText(text: String) {
        Event("cmdTextChanged", text, flag = true).send()
        parentFragmentManager.popBackStack()
    }
}
