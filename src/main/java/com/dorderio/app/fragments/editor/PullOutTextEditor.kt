package com.dorderio.app.fragments.editor

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.pdf.R

/**
 * The editor's text pull-out (Screen.PULL_OUT_TEXT_EDITOR, opened by TextEditorOpener with the element's text in
 * "text"): the text is edited in place and its done button ([PullOutTextEditorClickListener]) writes it into the
 * selected text element (cmdTextChanged) and closes the pull-out.
 */
class PullOutTextEditor : ScreenFragment() {
    override val screen: Screen = Screen.PULL_OUT_TEXT_EDITOR

    override val layoutId: Int get() = R.layout.fragment_pull_out_text_editor

    override fun onCreateView(savedInstanceState: android.os.Bundle?) {
        val v = view ?: return
        if (savedInstanceState == null) v.findViewById<EditText>(R.id.etText).setText(arguments?.getString("text"))
        v.findViewById<View>(R.id.bDone).setOnClickListener(PullOutTextEditorClickListener())
    }

    companion object {
        /** The done button: the text typed goes to the editor's selected text element. */
        @JvmStatic
        fun handleClick(view: View) {
            val editor = runCatching { FragmentManager.findFragment<PullOutTextEditor>(view) }.getOrNull() ?: return
            val text = editor.view?.findViewById<EditText>(R.id.etText)?.text?.toString() ?: return
            Event("cmdTextChanged", text, flag = true).send()
            editor.parentFragmentManager.popBackStack()
        }
    }
}
