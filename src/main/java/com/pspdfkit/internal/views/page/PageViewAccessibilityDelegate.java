/*
 * Makes a single page view usable with accessibility services. It reports class names for events
 * and nodes, offers scroll-forward and scroll-backward actions from the DocumentView's current
 * page and page count, and runs them by moving that view one page. Text for the page index given
 * at construction is added to populated events only when the document lock can be taken without
 * waiting.
 */
package com.pspdfkit.internal.views.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.utils.PdfLog;

import java.util.concurrent.locks.Lock;

/**
 * A new instance is created by PageView.bind for each bound state, so the document and page index
 * it holds match that state.
 */
public class PageViewAccessibilityDelegate extends AccessibilityDelegateCompat {

    private static final String LOG_TAG = "PSPDF.PVAccessibilityDel";

    private final DocumentView documentView;
    private final InternalPdfDocument document;
    /**
     * The page whose text is read; unlike getPage, which asks the DocumentView for its current
     * page on every call.
     */
    private final int pageIndex;

    public PageViewAccessibilityDelegate(
            @NonNull DocumentView documentView,
            @NonNull InternalPdfDocument document,
            @IntRange(from = 0) int pageIndex) {
        this.documentView = documentView;
        this.document = document;
        this.pageIndex = pageIndex;
    }

    /** Returns the current page we have scrolled to in the {@link DocumentView} */
    private int getPage() {
        return documentView.getPage();
    }

    /** Returns the page count information from {@link DocumentView} */
    private int getPageCount() {
        return documentView.getPageCount();
    }

    @Override
    public void onInitializeAccessibilityEvent(@NonNull View host, @NonNull AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(PageView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(DocumentView.class.getName());
        // A single-page document is reported as not scrollable.
        info.setScrollable(getPageCount() > 1);

        // With 5 pages, forward is offered on pages 0 to 3 and backward on pages 1 to 4; a page
        // outside 0 to 4 gets neither action.
        if (getPage() >= 0 && getPage() < getPageCount() - 1) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
        }

        if (getPage() > 0 && getPage() < getPageCount()) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(@NonNull View host, @NonNull AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);
        PdfLog.d(LOG_TAG, "[POPULATE] %s", event.toString());

        // If the document lock can not be acquired don't try to get the text
        final Lock documentLock = document.getDocumentLock();
        // tryLock returns at once; if another thread holds the lock, the event goes out without
        // page text instead of blocking this thread.
        if (!documentLock.tryLock()) {
            return;
        }
        try {
            String pageText = document.getPageText(pageIndex);
            // Null or empty page text is not added to the event.
            if (!TextUtils.isEmpty(pageText)) {
                event.getText().add(pageText);
            }
        } finally {
            // Released in finally, so an exception from getPageText cannot leave the lock held.
            documentLock.unlock();
        }
    }

    @Override
    public boolean performAccessibilityAction(@NonNull View host,
                                              int action,
                                              @Nullable Bundle args) {
        // The base class handles the action first; only actions it leaves unhandled are checked
        // here.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }

        switch (action) {
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD: {
                // Same condition as the one that offered the action, so a scroll only runs when it
                // was offered.
                if (getPage() >= 0 && getPage() < getPageCount() - 1) {
                    documentView.gotoNextPage(true);
                    return true;
                }
                return false;
            }
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD: {
                if (getPage() > 0 && getPage() < getPageCount()) {
                    documentView.gotoPreviousPage(true);
                    return true;
                }
                return false;
            }
        }

        // Every other action is reported as not handled.
        return false;
    }
}
