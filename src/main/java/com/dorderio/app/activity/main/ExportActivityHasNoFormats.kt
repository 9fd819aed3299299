/*
 * Reports whether the activity's format repository holds no export formats.
 */
package com.dorderio.app.activity.main

fun ExportActivity.hasNoFormats() = formatsRepo.formats.isEmpty()
