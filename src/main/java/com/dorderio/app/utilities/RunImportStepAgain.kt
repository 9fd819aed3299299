/*
 * Delegates to importFile exactly as runImportStep does, with no extra checks.
 */
package com.dorderio.app.utilities

fun ScheduledImport.runImportStepAgain() {
  importFile()
}
