/*
 * Runs the import step by delegating straight to importFile.
 */
package com.dorderio.app.utilities

fun ScheduledImport.runImportStep() {
  importFile()
}
