package com.dorderio.app.fragments.editor

import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.OpenOrderPrintActivity
import com.dorderio.app.utilities.openPdf
import com.dorderio.pdf.R
import java.io.File

/**
 * The print proof step's taps, by [action]: 0 retries the proof, 1 opens the downloaded proof, 2 and 3
 * tick the satisfied and terms boxes, 4 goes on to ordering the print of the order's pages
 * (OpenOrderPrintActivity) once the proof was reviewed and both boxes are ticked, else pulses what is
 * still to do.
 */
class ActionClickListener(private val action: Int, private val proof: PullOutPrintProof) : View.OnClickListener {
    override fun onClick(v: View) {
        val view = proof.view ?: return
        val cbSatisfied = view.findViewById<CheckBox>(R.id.cbSatisfied)
        val cbTerms = view.findViewById<CheckBox>(R.id.cbTerms)
        when (action) {
            0 -> {
                proof.success = null
                proof.updateUi()
                proof.checkProof()
            }
            1 -> proof.item?.let { path ->
                proof.reviewed = true
                proof.activity?.openPdf(Uri.fromFile(File(path)))
            }
            2 -> if (cbSatisfied.isEnabled) cbSatisfied.toggle()
            3 -> if (cbTerms.isEnabled) cbTerms.toggle()
            4 -> when {
                !proof.reviewed -> PullOutPrintProof.animatePulse(view.findViewById<Button>(R.id.bAction), proof)
                !cbSatisfied.isChecked -> PullOutPrintProof.animatePulse(cbSatisfied, proof)
                !cbTerms.isChecked -> PullOutPrintProof.animatePulse(cbTerms, proof)
                else -> (proof.activity as? DesignEditorActivity)?.let { editor ->
                    editor.pendingPrintPages = proof.order.item?.ids?.mapNotNull { id ->
                        editor.project?.pages?.indexOfFirst { it.id == id.toLong() }?.takeIf { it >= 0 }
                    }?.toIntArray()
                    OpenOrderPrintActivity(editor)()
                }
            }
        }
    }
}
