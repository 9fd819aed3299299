/*
 * Suspending extension on SetupFormats whose only step is calling initFormats.
 */
package com.dorderio.app.fragments.tour

suspend fun SetupFormats.setupFormatsOnCreateView() {
  initFormats()
}
