package com.dorderio.app

import com.dorderio.pdf.R

/** The ids of the views that the screens look up through this name, from the app's R. */
object ViewIds {
    val bContext = R.id.bContext
    val bContinue = R.id.bContinue
    val bImport = R.id.bImport
    val bImportAi = R.id.bImportAi
    val bImportDoc = R.id.bImportDoc
    val bImportDocx = R.id.bImportDocx
    val bImportJpg = R.id.bImportJpg
    val bImportPdf = R.id.bImportPdf
    val bImportPng = R.id.bImportPng
    val bImportPpt = R.id.bImportPpt
    val bImportPptx = R.id.bImportPptx
    val bSkip = R.id.bSkip
    val cbMirrorEdges = R.id.cbMirrorEdges
    val cbTerms = R.id.cbTerms
    val ivIcon = R.id.ivIcon
    val progressLoading = R.id.progressLoading
    val rlContent = R.id.rlContent
    val rlStatus = R.id.rlStatus
    val tvDisclaimer = R.id.tvDisclaimer
    val tvMessage = R.id.tvMessage
    val tvStep = R.id.tvStep
    val tvTitle = R.id.tvTitle
}
