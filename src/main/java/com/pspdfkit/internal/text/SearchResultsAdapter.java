/*
 * Backs a list view of document search results: it keeps a sorted list of SearchResult items,
 * inflates one row layout per item and fills it with a page number or label and a snippet whose
 * match is highlighted. A ListItemTheme supplies the row, title, subtitle and highlight colors,
 * and the adapter turns the highlight colors into two spans once, at construction, then reuses
 * them for every row. Callers feed results through addResults, which resorts the list and notifies
 * the attached view. getView then binds each position on demand, reusing inflated rows through a
 * SearchResultsHolder stored in the view tag.
 */
package com.pspdfkit.internal.text;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.internal.utilities.LocalizationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchResultsAdapter extends BaseAdapter {

    /**
     * Theme resource styling for adapter items.
     */
    public static class ListItemTheme {
        /**
         * Colors are plain ints as passed to the setters, and any color never set stays 0; they
         * are read only through the static getters below.
         */
        private int listItemTitleColor;
        private int listItemSubtitleColor;
        private int listItemBackgroundColor;
        private int highlightBackgroundColor;
        private int highlightTextColor;

        public void setListItemTitleColor(final int listItemTitleColor) {
            this.listItemTitleColor = listItemTitleColor;
        }

        public void setListItemSubtitleColor(final int listItemSubtitleColor) {
            this.listItemSubtitleColor = listItemSubtitleColor;
        }

        public void setListItemBackgroundColor(final int listItemBackgroundColor) {
            this.listItemBackgroundColor = listItemBackgroundColor;
        }

        public void setHighlightBackgroundColor(final int highlightBackgroundColor) {
            this.highlightBackgroundColor = highlightBackgroundColor;
        }

        public void setHighlightTextColor(final int highlightTextColor) {
            this.highlightTextColor = highlightTextColor;
        }

        /**
         * Each static accessor takes the theme as an argument and returns whatever the matching
         * setter last stored, or 0.
         */
        public static int getListItemTitleColor(final @NonNull ListItemTheme theme) {
            return theme.listItemTitleColor;
        }

        public static int getListItemSubtitleColor(final @NonNull ListItemTheme theme) {
            return theme.listItemSubtitleColor;
        }

        public static int getListItemBackgroundColor(final @NonNull ListItemTheme theme) {
            return theme.listItemBackgroundColor;
        }

        public static int getHighlightBackgroundColor(final @NonNull ListItemTheme theme) {
            return theme.highlightBackgroundColor;
        }

        public static int getHighlightTextColor(final @NonNull ListItemTheme theme) {
            return theme.highlightTextColor;
        }
    }

    /**
     * View holder for the search results.
     */
    public static class SearchResultsHolder {

        /** nullable as we might not display a page text view. */
        public final @Nullable TextView pageNumberTextView;

        /** nullable as we might not display a snippet text view. */
        public final @Nullable TextView snippetTextView;

        /**
         * Applies the theme's text colors once, when the row is first inflated; recycled rows keep
         * them, so getView does not set them again. Either view may be null when the row layout
         * lacks that id, and it is then left alone.
         */
        SearchResultsHolder(final @Nullable TextView pageNumberTextView, final @Nullable TextView snippetTextView,
                            final @NonNull ListItemTheme theme) {
            this.snippetTextView = snippetTextView;
            this.pageNumberTextView = pageNumberTextView;

            if (snippetTextView != null) {
                snippetTextView.setTextColor(ListItemTheme.getListItemSubtitleColor(theme));
            }

            if (pageNumberTextView != null) {
                pageNumberTextView.setTextColor(ListItemTheme.getListItemTitleColor(theme));
            }
        }
    }

    /** Result span to highlight searched text. */
    public final @NonNull BackgroundColorSpan highlightSpan;
    /**
     * Built along with highlightSpan from the theme's highlight colors at construction, so later
     * calls to the theme's highlight setters do not reach these spans.
     */
    public final @NonNull ForegroundColorSpan highlightTextColorSpan;

    /**
     * Kept by reference, so row background and text colors are read from it each time a new row is
     * inflated.
     */
    private final ListItemTheme itemTheme;
    private final boolean showPageLabels;
    private final View parentView;
    private final int searchResultViewId;
    /**
     * Kept in the order set by Collections.sort in addResults; getItem, getItemId and getView
     * index into it by list position.
     */
    public final List<SearchResult> results = new ArrayList<>();
    @NonNull private final LayoutInflater inflater;

    /**
     * Constructor, showing page labels by default.
     *
     * @param parentView                 the parent view from which to extract context
     * @param highlightingColorTheme     the default color theme for the live search
     * @param searchResultListViewItemId the resource id of the layout resource for the views
     */
    public SearchResultsAdapter(View parentView, final @NonNull ListItemTheme highlightingColorTheme, @LayoutRes int searchResultListViewItemId) {
        this(parentView, highlightingColorTheme, searchResultListViewItemId, true);
    }

    /**
     * Constructor.
     *
     * @param parentView                 the parent view from which to extract context
     * @param highlightingColorTheme     the default color theme for the live search
     * @param searchResultListViewItemId the resource id of the layout resource for the views
     * @param showPageLabels             indicates if the label of the page should be shown
     */
    public SearchResultsAdapter(View parentView, final @NonNull ListItemTheme highlightingColorTheme,
                                @LayoutRes int searchResultListViewItemId, final boolean showPageLabels) {
        this.parentView = parentView;
        this.inflater = (LayoutInflater) parentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.highlightSpan = new BackgroundColorSpan(ListItemTheme.getHighlightBackgroundColor(highlightingColorTheme));
        this.highlightTextColorSpan = new ForegroundColorSpan(ListItemTheme.getHighlightTextColor(highlightingColorTheme));
        this.itemTheme = highlightingColorTheme;
        this.searchResultViewId = searchResultListViewItemId;
        this.showPageLabels = showPageLabels;
    }

    private void setPageNumber(@NonNull TextView textView, @NonNull SearchResult result) {
        @Nullable String pageLabel = null;
        // Labels are looked up only when showPageLabels is set; with it off, or when the document
        // returns no label, the fallback below is used.
        if (showPageLabels) {
            pageLabel = result.document.getPageLabel(result.pageIndex, false);
        }
        // The fallback formats the localized page string with pageIndex + 1, so a result at index
        // 0 shows as page 1 and one at index 4 as page 5.
        textView.setText(pageLabel == null ?
                LocalizationUtils.getString(parentView.getContext(), R.string.pspdf__page_with_number, textView, result.pageIndex + 1) : pageLabel);
    }

    /**
     * Adds the given search results.
     *
     * @param results results to add. Must not be null.
     */
    public void addResults(@NonNull final List<SearchResult> results) {
        // New results are appended, duplicates included, and the whole list is then resorted by
        // SearchResult's natural order, so results arriving in batches still show sorted;
        // notifyDataSetChanged makes the list view query count and rows again.
        this.results.addAll(results);
        Collections.sort(this.results);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public SearchResult getItem(int i) {
        return results.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the result's int hashCode widened to long.
        return results.get(i).hashCode();
    }

    /**
     * Returns the current search results.
     *
     * @return the list of results.
     */
    @NonNull
    public List<SearchResult> getResults() {
        // Returns the same list the adapter reads, not a copy; changes made through it are not
        // followed by notifyDataSetChanged.
        return results;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // Only a freshly inflated row gets the background color and a new holder; a recycled
        // convertView already carries both from its first inflation.
        if (convertView == null) {
            convertView = inflater.inflate(searchResultViewId, parent, false);
            convertView.setBackgroundColor(ListItemTheme.getListItemBackgroundColor(itemTheme));

            TextView pageDisplayerTextView = (TextView) convertView.findViewById(R.id.pspdf__search_item_page);
            TextView snippetTextView = (TextView) convertView.findViewById(R.id.pspdf__search_item_snippet);
            convertView.setTag(new SearchResultsHolder(pageDisplayerTextView, snippetTextView, itemTheme));
        }

        // Every row reaching this point has its holder tag, set either just above or when it was
        // first inflated.
        final SearchResultsHolder holder = (SearchResultsHolder) convertView.getTag();
        final SearchResult result = results.get(i);

        if (holder.pageNumberTextView != null) {
            setPageNumber(holder.pageNumberTextView, result);
        }

        if (holder.snippetTextView != null) {
            final SearchResult.TextSnippet snippet = result.snippet;
            // A result without a snippet clears the text, so a recycled row does not keep the
            // previous result's snippet.
            if (snippet != null) {
                final SpannableString text = new SpannableString(snippet.text);

                // Both highlight spans cover this range of snippet.text; with start 6 and end 11,
                // characters 6 through 10 get the highlight background and text color.
                final int start = snippet.rangeInSnippet.getStartPosition();
                final int end = snippet.rangeInSnippet.getEndPosition();

                text.setSpan(highlightSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                text.setSpan(highlightTextColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.snippetTextView.setText(text);
            } else {
                holder.snippetTextView.setText("");
            }
        }

        return convertView;
    }
}
