/*
 * Manages inline video playback for one page: it gathers the page's screen, rich media and link
 * annotations as media content, attaches a media view over an annotation's bounding box when that
 * content is played, paused, seeked or shown with a cover, and detaches views when the page is
 * hidden or recycled. activeMedia is the shared registry, where a key with a null value means the
 * content is known but has no view attached. Initial playback needs saved state loaded via
 * setState, the fetch started by bind finished, and the page visible; it runs when the fetch ends
 * or the page becomes visible with the rest already met. Taps, touches, rendition actions and rich
 * media execute actions all end in play, pause, stop or seekTo.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.RenditionAction;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.media.MediaContent;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.document.media.MediaContentState;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.page.helpers.EditableAnnotationHitDetector;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public final class MediaPlayer implements Recyclable {
    private static final String LOG_TAG = "PSPDFKit.MediaPlayer";

    /**
     * Step in milliseconds for rich media SEEK and REWIND: a position of 12000 becomes 17000 after
     * SEEK and 7000 after REWIND.
     */
    private static final int SEEK_REWIND_AMOUNT_MS = 5000;
    /**
     * Types requested from the annotation provider for the bound page and tested again in
     * setTouchableAnnotations.
     */
    private static final EnumSet<AnnotationType> mediaAnnotationTypes = EnumSet.of(AnnotationType.SCREEN, AnnotationType.RICHMEDIA, AnnotationType.LINK);
    @NonNull
    private final Map<MediaContent, MediaView> activeMedia;
    @NonNull
    private final ActionResolver actionResolver;
    /**
     * Set when the fetch's completion lambda runs; one of the three conditions
     * runInitialActionsIfPending checks.
     */
    private boolean areAnnotationsFetched;
    @NonNull
    private final EditableAnnotationHitDetector annotationHitDetector;
    @Nullable
    private Disposable fetchAnnotationsDisposable;
    @NonNull
    private final GestureReceiver gestureReceiver;
    /**
     * True until the initial restore or autoplay has run, and set back to true when the page is
     * hidden so the next onPageVisible runs it again.
     */
    private boolean isInitialActionPending;
    private boolean isStateLoaded;
    @Nullable
    private MediaView.OnMediaPlaybackChangeListener listener;
    @NonNull
    private final PageLayout pageLayout;
    @NonNull
    private final PdfConfiguration pdfConfiguration;
    @Nullable
    private final PdfDocument pdfDocument;
    /**
     * Saved playback states to restore; set back to null once a state has been matched to active
     * content.
     */
    @Nullable
    private List<MediaContentState> states;
    private boolean visible;

    /**
     * Turns taps on media or widget annotations into actions; onDown decides whether the tap is
     * claimed and fills the matrix that onTap reuses.
     */
    public class VideoPlayerGestureReceiver extends SimpleGestureReceiver {
        private boolean downEventOnAnnotation;
        private final Matrix pdfToViewMatrix;

        private VideoPlayerGestureReceiver() {
            this.pdfToViewMatrix = new Matrix();
        }

        @Override
        public void onDown(MotionEvent motionEvent) {
            // Fills pdfToViewMatrix from the page layout as a side effect, so onTap depends on
            // onDown having run for the same gesture.
            this.downEventOnAnnotation = MediaPlayer.this.annotationHitDetector.getTouchedAnnotation(motionEvent, MediaPlayer.this.pageLayout.getPdfToViewTransformation(this.pdfToViewMatrix), true) != null;
        }

        @Override
        public boolean isInterestedInTap(MotionEvent motionEvent) {
            return this.downEventOnAnnotation;
        }

        /**
         * A widget with an action is executed and the tap reported as handled; any other hit
         * annotation is played but the tap is still reported as not handled.
         */
        @Override
        public boolean onTap(MotionEvent motionEvent) {
            Matrix matrix = this.pdfToViewMatrix;
            Annotation touchedAnnotation = MediaPlayer.this.annotationHitDetector.getTouchedAnnotation(motionEvent, matrix, true);
            if (touchedAnnotation instanceof WidgetAnnotation) {
                Action action = ((WidgetAnnotation) touchedAnnotation).getAction();
                if (action != null) {
                    MediaPlayer.this.actionResolver.executeAction(action);
                    return true;
                }
            } else if (touchedAnnotation != null) {
                MediaContent mediaContent = MediaPlayer.this.getMediaContentForAnnotation(touchedAnnotation);
                if (mediaContent != null) {
                    MediaPlayer.this.play(mediaContent);
                }
            }
            return false;
        }
    }

    public MediaPlayer(@NonNull PageLayout pageLayout, @NonNull InternalPdfDocument pdfDocument, @NonNull PdfConfiguration pdfConfiguration, @NonNull ActionResolver actionResolver, @NonNull AnnotationHitDetector annotationHitDetector) {
        this.activeMedia = new HashMap<>();
        this.visible = false;
        this.areAnnotationsFetched = false;
        this.isStateLoaded = false;
        this.isInitialActionPending = true;
        this.states = null;
        this.pageLayout = pageLayout;
        this.pdfConfiguration = pdfConfiguration;
        this.actionResolver = actionResolver;
        this.gestureReceiver = new VideoPlayerGestureReceiver();
        this.annotationHitDetector = new EditableAnnotationHitDetector(annotationHitDetector);
        // The wrapped detector is given a filter that tests for link, widget, screen and rich media annotations.
        this.annotationHitDetector.setAnnotationFilter(annotation -> annotation instanceof LinkAnnotation || annotation instanceof WidgetAnnotation || annotation instanceof ScreenAnnotation || annotation instanceof RichMediaAnnotation);
        this.pdfDocument = pdfDocument;
    }

    /**
     * For each saved state, finds active content whose annotation has the same page index and
     * object number, applies play or pause, then seeks to the saved offset. The for-each keeps the
     * list it started with, so setting the field to null inside the loop does not stop the
     * iteration.
     */
    private void playVideosFromState() {
        List<MediaContentState> list = this.states;
        if (list != null && !list.isEmpty()) {
            for (MediaContentState next : this.states) {
                for (MediaContent next2 : this.activeMedia.keySet()) {
                    Annotation mediaAnnotation = next2.getMediaAnnotation();
                    if (mediaAnnotation.getPageIndex() == next.getAnnotationPageIndex() && mediaAnnotation.getObjectNumber() == next.getAnnotationObjNum()) {
                        if (next.isPlaying()) {
                            play(next2);
                        } else {
                            pause(next2);
                        }
                        seekTo(next2, next.getOffsetMs());
                        this.states = null;
                    }
                }
            }
        }
    }

    /**
     * Fetching the view creates and attaches it when missing, which is what makes the cover
     * appear; content with cover mode NONE gets no view here.
     */
    private void showCover(@NonNull MediaContent mediaContent) {
        if (mediaContent.coverMode() != MediaContent.CoverMode.NONE) {
            getMediaViewForMediaContent(mediaContent);
        }
    }

    /**
     * Saved states take priority: autoplay runs only when no non-empty state list was set. Covers
     * are added afterwards so content started here, being already playing, gets none.
     */
    private void runInitialActionsIfPending() {
        if (this.isStateLoaded && this.isInitialActionPending && this.areAnnotationsFetched) {
            List<MediaContentState> list = this.states;
            if (list == null || list.isEmpty()) {
                playAutoplayVideos();
            } else {
                playVideosFromState();
            }
            setupCovers();
            this.isInitialActionPending = false;
        }
    }

    private void setupCovers() {
        for (MediaContent next : this.activeMedia.keySet()) {
            if (next.coverMode() != MediaContent.CoverMode.NONE && !next.isPlaying()) {
                showCover(next);
            }
        }
    }

    private void playAutoplayVideos() {
        for (MediaContent next : this.activeMedia.keySet()) {
            if (next.autoplayEnabled()) {
                play(next);
            }
        }
    }

    /**
     * Old views are detached and all keys dropped before the new fetch, so content from a
     * previously bound page never mixes with this one. Each emitted annotation goes to
     * addMediaContentForAnnotation, errors are logged, and the lambda passed to T1 calls
     * onVideoAnnotationsFetched.
     */
    private void fetchVideoAnnotations(@NonNull PdfDocument pdfDocument, @NonNull PageLayout.State state) {
        recycleMediaViews();
        this.activeMedia.clear();
        this.fetchAnnotationsDisposable = pdfDocument.getAnnotationProvider().getAllAnnotationsOfTypeAsync(mediaAnnotationTypes, state.getPageIndex(), 1).q4(AndroidSchedulers.mainThread()).T1(() -> onVideoAnnotationsFetched()).subscribe(annotation -> addMediaContentForAnnotation(annotation), throwable -> PdfLog.e(LOG_TAG, throwable, "Error while retrieving video annotations."), Functions.EMPTY_ACTION);
    }

    /**
     * Initial actions run here only if the page is already visible; otherwise onPageVisible runs
     * them later.
     */
    private void onVideoAnnotationsFetched() {
        this.areAnnotationsFetched = true;
        if (this.visible) {
            runInitialActionsIfPending();
        }
    }

    /**
     * The fetch is cancelled first so no late result adds content while views are being detached.
     * Replacing the value of an existing key is not a structural change to the HashMap, so writing
     * null while iterating keySet does not break the iteration.
     */
    private void recycleMediaViews() {
        cancelAnnotationFetch();
        for (MediaContent next : this.activeMedia.keySet()) {
            MediaView mediaView = this.activeMedia.get(next);
            if (mediaView != null) {
                mediaView.stop();
                mediaView.setMediaContent(null);
                this.activeMedia.put(next, null);
                this.pageLayout.removeView(mediaView);
            }
        }
    }

    private void cancelAnnotationFetch() {
        // The value returned by RxJavaUtils.safelyDispose replaces the field, and the callback
        // passed with it resets the fetched flag.
        this.fetchAnnotationsDisposable = RxJavaUtils.safelyDispose(this.fetchAnnotationsDisposable, () -> {
            this.areAnnotationsFetched = false;
        });
    }

    /**
     * Returns the already registered content when one matches, so duplicate annotations do not
     * create a second entry; new content is registered with no view. Returns null when
     * MediaContent.fromAnnotation cannot build content from the annotation.
     */
    @Nullable
    private MediaContent addMediaContentForAnnotation(@NonNull Annotation annotation) {
        MediaContent activeMediaContentForAnnotation = getActiveMediaContentForAnnotation(annotation);
        if (activeMediaContentForAnnotation != null) {
            return activeMediaContentForAnnotation;
        }
        MediaContent fromAnnotation = MediaContent.fromAnnotation(annotation);
        if (fromAnnotation != null) {
            this.activeMedia.put(fromAnnotation, null);
        }
        return fromAnnotation;
    }

    public void executeRichMediaExecuteAction(@NonNull RichMediaExecuteAction richMediaExecuteAction) {
        PdfDocument pdfDocument = this.pdfDocument;
        if (pdfDocument != null) {
            // The rich media annotation the action refers to is looked up asynchronously, and the
            // lambda passed to R1 applies the action to it.
            richMediaExecuteAction.getRichMediaAnnotationAsync(pdfDocument).o1(AndroidSchedulers.mainThread()).R1(richMediaAnnotation -> executeRichMediaExecuteActionOnAnnotation(richMediaExecuteAction, richMediaAnnotation));
        }
    }

    private void executeRichMediaExecuteActionOnAnnotation(RichMediaExecuteAction richMediaExecuteAction, RichMediaAnnotation richMediaAnnotation) {
        MediaContent mediaContentForAnnotation = getMediaContentForAnnotation(richMediaAnnotation);
        if (mediaContentForAnnotation != null) {
            // PAUSE, SEEK and REWIND get their own handling; every other action type starts
            // playback.
            switch (richMediaExecuteAction.getRichMediaExecuteActionType()) {
                case PAUSE:
                    pause(mediaContentForAnnotation);
                    break;
                case SEEK:
                    seekTo(mediaContentForAnnotation, getCurrentMediaContentPosition(mediaContentForAnnotation) + SEEK_REWIND_AMOUNT_MS);
                    break;
                case REWIND:
                    seekTo(mediaContentForAnnotation, getCurrentMediaContentPosition(mediaContentForAnnotation) - SEEK_REWIND_AMOUNT_MS);
                    break;
                default:
                    play(mediaContentForAnnotation);
                    break;
            }
        }
    }

    /**
     * Returns null without a document or when video playback is disabled in the configuration,
     * which turns play, pause, seekTo and stop with a cover into no-ops. The view is sized from
     * the annotation's bounding box and is registered in activeMedia before being added to the
     * page layout.
     */
    @Nullable
    private MediaView addViewForMediaContent(@NonNull MediaContent mediaContent) {
        PdfDocument pdfDocument = this.pdfDocument;
        if (pdfDocument == null || !this.pdfConfiguration.isVideoPlaybackEnabled()) {
            return null;
        }
        MediaView mediaView = new MediaView(this.pageLayout.getContext(), pdfDocument);
        OverlayLayoutParams overlayLayoutParams = new OverlayLayoutParams(mediaContent.getMediaAnnotation().getBoundingBox(), OverlayLayoutParams.SizingMode.LAYOUT);
        mediaView.setLayoutParams(overlayLayoutParams);
        mediaView.setOnMediaPlaybackChangeListener(this.listener);
        mediaView.setMediaContent(mediaContent);
        this.activeMedia.put(mediaContent, mediaView);
        this.pageLayout.addView(mediaView);
        return mediaView;
    }

    /**
     * Matches by equals on getAnnotation(), unlike getMediaContentForAnnotation, which compares
     * getMediaAnnotation() by identity.
     */
    @Nullable
    private MediaContent getActiveMediaContentForAnnotation(@NonNull Annotation annotation) {
        for (Map.Entry next : this.activeMedia.entrySet()) {
            if (((MediaContent) next.getKey()).getAnnotation().equals(annotation)) {
                return (MediaContent) next.getKey();
            }
        }
        return null;
    }

    /**
     * Keys are compared by identity; when no attached view exists, one is created, so even queries
     * such as getCurrentMediaContentPosition or pause can attach a view for the content.
     */
    @Nullable
    private MediaView getMediaViewForMediaContent(@NonNull MediaContent mediaContent) {
        for (MediaContent next : this.activeMedia.keySet()) {
            if (next == mediaContent) {
                MediaView mediaView = this.activeMedia.get(next);
                if (mediaView != null) {
                    return mediaView;
                }
            }
        }
        return addViewForMediaContent(mediaContent);
    }

    /**
     * Stops and detaches the view but keeps the content as a key with a null value, so it can get
     * a new view later; content with no view is left unchanged.
     */
    private void removeViewForMediaContent(@Nullable MediaContent mediaContent) {
        for (MediaContent next : this.activeMedia.keySet()) {
            if (next == mediaContent) {
                MediaView mediaView = this.activeMedia.get(mediaContent);
                if (mediaView != null) {
                    mediaView.stop();
                    mediaView.setMediaContent(null);
                    this.activeMedia.put(mediaContent, null);
                    this.pageLayout.removeView(mediaView);
                    return;
                }
            }
        }
    }

    @NonNull
    public GestureReceiver getGestureReceiver() {
        return this.gestureReceiver;
    }

    /**
     * Stored for views created later and also applied at once to every view already attached.
     */
    public void setOnMediaPlaybackChangeListener(@Nullable MediaView.OnMediaPlaybackChangeListener onMediaPlaybackChangeListener) {
        this.listener = onMediaPlaybackChangeListener;
        Iterator<MediaView> it = this.activeMedia.values().iterator();
        while (it.hasNext()) {
            MediaView next = it.next();
            if (next != null) {
                next.setOnMediaPlaybackChangeListener(onMediaPlaybackChangeListener);
            }
        }
    }

    /**
     * Returns 0 when no view can be created, for example with video playback disabled.
     */
    public int getCurrentMediaContentPosition(@NonNull MediaContent mediaContent) {
        MediaView mediaViewForMediaContent = getMediaViewForMediaContent(mediaContent);
        if (mediaViewForMediaContent != null) {
            return mediaViewForMediaContent.getPosition();
        }
        return 0;
    }

    /**
     * Returns true when an attached view whose bounds contain the event took it through
     * ViewUtils.dispatchTouchToChildView.
     */
    public boolean dispatchTouchEvent(@NonNull MotionEvent motionEvent) {
        Iterator<MediaView> it = this.activeMedia.values().iterator();
        boolean z = false;
        while (it.hasNext()) {
            MediaView next = it.next();
            if (next != null) {
                // Once a view has handled the event, the remaining views no longer receive it.
                if (z || (ViewUtils.isInView(next, motionEvent) && ViewUtils.dispatchTouchToChildView(next, motionEvent))) {
                    z = true;
                }
            }
        }
        return z;
    }

    public void play(@NonNull MediaContent mediaContent) {
        MediaView mediaViewForMediaContent = getMediaViewForMediaContent(mediaContent);
        if (mediaViewForMediaContent != null && !mediaViewForMediaContent.isPlaying()) {
            mediaViewForMediaContent.resume();
        }
    }

    /**
     * Toggles: playing content is stopped, anything else is started.
     */
    public void playStop(@NonNull MediaContent mediaContent) {
        MediaView mediaViewForMediaContent = getMediaViewForMediaContent(mediaContent);
        if (mediaViewForMediaContent != null) {
            if (mediaViewForMediaContent.isPlaying()) {
                stop(mediaContent);
            } else {
                play(mediaContent);
            }
        }
    }

    public void seekTo(@NonNull MediaContent mediaContent, @IntRange(from = 0) int i) {
        MediaView mediaViewForMediaContent = getMediaViewForMediaContent(mediaContent);
        if (mediaViewForMediaContent != null) {
            mediaViewForMediaContent.seekTo(i);
        }
    }

    public void pause(@NonNull MediaContent mediaContent) {
        MediaView mediaViewForMediaContent = getMediaViewForMediaContent(mediaContent);
        if (mediaViewForMediaContent != null && mediaViewForMediaContent.isPlaying()) {
            mediaViewForMediaContent.pause();
        }
    }

    /**
     * Content without a cover loses its view entirely; content with a cover keeps its view and is
     * only stopped, so the cover can remain in place.
     */
    public void stop(@NonNull MediaContent mediaContent) {
        if (mediaContent.coverMode() == MediaContent.CoverMode.NONE) {
            removeViewForMediaContent(mediaContent);
            return;
        }
        MediaView mediaViewForMediaContent = getMediaViewForMediaContent(mediaContent);
        if (mediaViewForMediaContent != null) {
            mediaViewForMediaContent.stop();
        }
    }

    /**
     * Falls back to building new content from the annotation without registering it; play, pause
     * and the other calls register it when they attach its view.
     */
    @Nullable
    private MediaContent getMediaContentForAnnotation(@NonNull Annotation annotation) {
        for (MediaContent next : this.activeMedia.keySet()) {
            if (next != null && next.getMediaAnnotation() == annotation) {
                return next;
            }
        }
        return MediaContent.fromAnnotation(annotation);
    }

    /**
     * Marks state as loaded even for an empty list, which then leaves states as it was; this does
     * not trigger initial actions itself.
     */
    public void setState(@NonNull List<MediaContentState> list) {
        this.isStateLoaded = true;
        if (!list.isEmpty()) {
            this.states = list;
        }
    }

    /**
     * Restarts the annotation fetch for the page index carried by the given state.
     */
    public void bind(@NonNull PageLayout.State state) {
        fetchVideoAnnotations(this.pdfDocument, state);
    }

    /**
     * Only acts on a visible-to-hidden change, so repeated calls do nothing; the content keys stay
     * registered.
     */
    public void onPageNotVisible() {
        if (this.visible) {
            recycleMediaViews();
            this.visible = false;
            this.isInitialActionPending = true;
        }
    }

    public void onPageVisible() {
        this.visible = true;
        runInitialActionsIfPending();
    }

    public void setTouchableAnnotations(@NonNull List<Annotation> list) {
        // The lambda passed to j2 tests whether an annotation's type is screen, rich media or
        // link, and the one passed to c6 forwards each annotation to onTouchableAnnotation.
        Observable.fromIterable(list).j2(annotation -> mediaAnnotationTypes.contains(annotation.getType())).h6(AndroidSchedulers.mainThread()).c6(annotation -> onTouchableAnnotation(annotation));
    }

    /**
     * Only acts after the initial actions have run and only for annotations not yet registered;
     * new content then either autoplays or gets its cover.
     */
    private void onTouchableAnnotation(Annotation annotation) {
        if (!this.isInitialActionPending && getActiveMediaContentForAnnotation(annotation) == null) {
            MediaContent addMediaContentForAnnotation = addMediaContentForAnnotation(annotation);
            if (addMediaContentForAnnotation == null) {
                return;
            }
            if (addMediaContentForAnnotation.autoplayEnabled()) {
                play(addMediaContentForAnnotation);
            } else {
                showCover(addMediaContentForAnnotation);
            }
        }
    }

    public int getPageIndex() {
        return this.pageLayout.getState().getPageIndex();
    }

    /**
     * Unlike onPageNotVisible, this also drops every registered content key.
     */
    @Override
    public void recycle() {
        recycleMediaViews();
        this.activeMedia.clear();
    }

    /**
     * The screen annotation is looked up asynchronously; nothing happens without a document.
     */
    public void executeRenditionAction(@NonNull RenditionAction renditionAction) {
        if (this.pdfDocument != null) {
            renditionAction.getScreenAnnotationAsync(this.pdfDocument).o1(AndroidSchedulers.mainThread()).R1(screenAnnotation -> executeRenditionActionOnAnnotation(renditionAction, screenAnnotation));
        }
    }

    private void executeRenditionActionOnAnnotation(RenditionAction renditionAction, ScreenAnnotation screenAnnotation) {
        MediaContent mediaContentForAnnotation = getMediaContentForAnnotation(screenAnnotation);
        if (mediaContentForAnnotation == null) {
            return;
        }
        // PLAY and RESUME both go to play, which does nothing if the content is already playing;
        // any other action type is ignored.
        switch (renditionAction.getRenditionActionType()) {
            case PLAY:
            case RESUME:
                play(mediaContentForAnnotation);
                return;
            case PLAY_STOP:
                playStop(mediaContentForAnnotation);
                return;
            case PAUSE:
                pause(mediaContentForAnnotation);
                return;
            case STOP:
                stop(mediaContentForAnnotation);
                return;
            default:
                return;
        }
    }
}
