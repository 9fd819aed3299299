/*
 * Forwards each page-rendered callback from a PageView to the static
 * ContentEditingModeHandler.handlePageRendered, passing the page view and render type unchanged.
 */
package com.pspdfkit.internal.views.page.handler;

import com.pspdfkit.internal.views.page.PageView;

public final class ContentEditingRenderedListener implements PageView.OnPageRenderedListener {
   public ContentEditingRenderedListener() {}

   @Override
   public final void onPageRendered(PageView pageView, PageView.RenderType renderType) {
      ContentEditingModeHandler.handlePageRendered(pageView, renderType);
   }

   public ContentEditingRenderedListener(int i) {}
}
