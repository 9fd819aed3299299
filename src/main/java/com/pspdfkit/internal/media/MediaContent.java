package com.pspdfkit.internal.media;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.MediaAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.MediaOptions;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.media.AssetsContentProvider;
import com.pspdfkit.media.MediaLinkUtils;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.operators.maybe.MaybeEmpty;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.AbstractCollection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * Describes a playable video behind an annotation: either media embedded in a MediaAnnotation or a
 * link whose URI parses as a media URI.
 */
public class MediaContent {

    private static final String LOG_TAG = "PSPDF.MediaContent";
    private static final int S_TO_MS = 1000; // 1 second in milliseconds

    private static final String ASSETS_URI_PREFIX = "file:///android_asset/";
    private static final String LOCALHOST_URI_PREFIX = "localhost/";

    public enum Source {
        /**
         * The video content is embedded in the annotation itself and can be retrieved using {@link
         * MediaAnnotation#getFileUri(Context, PdfDocument)}. The resulting file is temporary and
         * gets cleaned up by {@link #cleanTemporaryFile()}.
         */
        EMBEDDED_VIDEO,
        /**
         * The video is stored locally and is referenced by the Uri of a link annotation.
         */
        LOCAL_VIDEO
    }

    public enum CoverMode {
        PREVIEW,
        IMAGE,
        CLEAR,
        NONE
    }

    private final Source source;
    private final boolean autoplayEnabled;
    private final boolean mediaControlsEnabled;
    private final int playbackOffsetMs;
    private final @Nullable String coverImage;
    private final @NonNull CoverMode coverMode;
    /**
     * Set once the playable URI is resolved. Together with mediaFileDeletePending, this lets a
     * cleanup requested before the file exists run after it is written.
     */
    private @NonNull final AtomicReference<Uri> mediaFileUri = new AtomicReference<>(null);
    private @NonNull final AtomicBoolean mediaFileDeletePending = new AtomicBoolean(false);
    private @NonNull final Annotation annotation;
    private boolean isPlaying = false;

    private MediaContent(
            final @NonNull Annotation annotation,
            final @NonNull Source source,
            final boolean autoplayEnabled,
            final boolean mediaControlsEnabled,
            final int playbackOffsetMs,
            final @Nullable String coverMode,
            final @Nullable String coverImage) {

        this.annotation = annotation;
        this.source = source;
        this.autoplayEnabled = autoplayEnabled;
        this.mediaControlsEnabled = mediaControlsEnabled;
        this.playbackOffsetMs = playbackOffsetMs;
        this.coverMode = getCoverModeFromString(coverMode);
        this.coverImage = coverImage;
    }

    /**
     * Returns null for any other annotation type, and for links whose action is not a UriAction or
     * whose URI is not of MEDIA type. Embedded media gets no start offset and no cover, so its
     * cover mode is NONE.
     */
    @Nullable
    public static MediaContent fromAnnotation(final @NonNull Annotation annotation) {
        if (annotation instanceof MediaAnnotation) {
            final AbstractCollection<MediaOptions> mediaOptions =
                    ((MediaAnnotation) annotation).getMediaOptions();
            return new MediaContent(
                    annotation,
                    Source.EMBEDDED_VIDEO,
                    mediaOptions.contains(MediaOptions.AUTO_PLAY),
                    mediaOptions.contains(MediaOptions.CONTROLS_ENABLED),
                    0,
                    null,
                    null);

        } else if (annotation instanceof LinkAnnotation) {
            // Check if the URI links to a media file
            final MediaUri mediaFileUri = getVideoUriForLinkAnnotation((LinkAnnotation) annotation);
            if (mediaFileUri != null) {
                final MediaLinkUtils.VideoSettings settings =
                        mediaFileUri.getVideoSettingsFromOptions();
                // Link videos always show controls. The offset arrives in seconds and is stored in
                // milliseconds, so an offset of 3 becomes 3000.
                return new MediaContent(
                        annotation,
                        Source.LOCAL_VIDEO,
                        settings.autoplay,
                        true,
                        settings.offset * S_TO_MS,
                        settings.coverMode,
                        settings.coverImage);
            }
        }
        return null;
    }

    /**
     * Matching ignores case. Null or unrecognised values fall back to NONE, the same result as an
     * explicit "none".
     */
    private static @NonNull CoverMode getCoverModeFromString(final @Nullable String value) {
        if ("preview".equalsIgnoreCase(value)) {
            return CoverMode.PREVIEW;
        } else if ("image".equalsIgnoreCase(value)) {
            return CoverMode.IMAGE;
        } else if ("clear".equalsIgnoreCase(value)) {
            return CoverMode.CLEAR;
        } else if ("none".equalsIgnoreCase(value)) {
            return CoverMode.NONE;
        }
        return CoverMode.NONE;
    }

    private static @Nullable MediaUri getVideoUriForLinkAnnotation(
            final @NonNull LinkAnnotation linkAnnotation) {
        final Action action = linkAnnotation.getAction();
        if (action instanceof UriAction) {
            final String linkUri = ((UriAction) action).getUri();
            if (linkUri != null) {
                final MediaUri mediaUri = MediaUri.parse(linkUri);
                if (mediaUri.getType() == MediaUri.UriType.MEDIA) {
                    return mediaUri;
                }
            }
        }
        return null;
    }

    public boolean autoplayEnabled() {
        return autoplayEnabled;
    }

    /**
     * Only embedded media produces a temporary file, so local videos are never deleted here.
     */
    public void cleanTemporaryFile() {
        if (source == Source.LOCAL_VIDEO) {
            // We don't need to cleanup the video file because it's a local video file.
            return;
        }

        Uri mediaUri = mediaFileUri.get();
        if (mediaUri == null) {
            // Our temporary file is not ready yet (it may be in the process of being created).
            // Instead, we're going to remember that we want to cleanup and rely on the
            // background thread that was writing the file to do so once it's ready.
            mediaFileDeletePending.set(true);
        } else {
            final File mediaFile = new File(mediaUri.getPath());
            if (mediaFile.isFile()) {
                PdfLog.d(LOG_TAG, "Deleting temporary media file for annotation: " + annotation);
                final boolean deleted = mediaFile.delete();
                // A failed delete leaves the pending flag set, so the next resolution of the
                // playable URI tries again.
                mediaFileDeletePending.set(!deleted);
            }
        }
    }

    @NonNull
    public Maybe<Uri> coverImage(final @NonNull Context context) {
        // Without a cover image, no URI is emitted.
        if (coverImage == null) {
            return RxJavaPlugins.onAssembly(MaybeEmpty.INSTANCE);
        }

        return Maybe.E0(
                () -> {
                    // Resolution order matters: an existing file path wins, then an asset
                    // reference, and otherwise the raw string is parsed as a URI.
                    final File file = new File(coverImage);
                    if (file.exists()) {
                        return Uri.fromFile(file);
                    }
                    // The cover image might reference an asset file, so we attempt to provide that
                    // as the fallback.
                    if (coverImage.startsWith(ASSETS_URI_PREFIX)
                            || coverImage.startsWith(LOCALHOST_URI_PREFIX)) {
                        // Remove the prefixes to get the actual asset file path.
                        final String assetFilePath =
                                coverImage
                                        .replace(ASSETS_URI_PREFIX, "")
                                        .replace(LOCALHOST_URI_PREFIX, "");

                        // Get the authority for the content provider and build the URI for the
                        // asset file.
                        final Uri authority = AssetsContentProvider.getAuthority(context);
                        return authority
                                .buildUpon()
                                .appendPath(assetFilePath)
                                .build();
                    }

                    return Uri.parse(coverImage);
                });
    }

    public @NonNull CoverMode coverMode() {
        return coverMode;
    }

    public @NonNull Annotation getAnnotation() {
        return annotation;
    }

    /**
     * Returns the same object as getAnnotation, which may be a LinkAnnotation.
     */
    public @NonNull Annotation getMediaAnnotation() {
        return annotation;
    }

    public int getOffsetInMillis() {
        return playbackOffsetMs;
    }

    /**
     * Embedded media resolves to the file extracted from the document. Links resolve to the
     * referenced file, or to Uri.EMPTY when the link is not a media URI, never to null.
     */
    public Single<Uri> getPlayableUri(final @NonNull Context context, final @NonNull PdfDocument pdfDocument) {
        return Single.just(annotation)
                .n(Annotation.class)
                .P0(
                        link -> {
                            Uri mediaFileUri = null;
                            if (link instanceof MediaAnnotation) {
                                return ((MediaAnnotation) link).getFileUri(context, pdfDocument);
                            } else {
                                // If we have a LinkAnnotation, we check if the link points to a
                                // media file.
                                final MediaUri mediaUri = getVideoUriForLinkAnnotation((LinkAnnotation) link);
                                if (mediaUri != null) {
                                    mediaFileUri = mediaUri.getFileUri(context);
                                } else {
                                    mediaFileUri = Uri.EMPTY;
                                }
                            }
                            return mediaFileUri;
                        }
                )
                // Keep a reference to the media file URI so that we can clean up resources later, if
                // needed.
                .m0(mediaFileUri::set)
                // Recheck if the delete operation should really run.
                .f0(() -> {
                    // Covers the case where cleanTemporaryFile ran before the URI was stored and
                    // could only mark the delete as pending.
                    if (mediaFileDeletePending.get()) {
                        cleanTemporaryFile();
                    }
                })
                .O1(Schedulers.io());
    }

    /**
     * Embedded media uses its asset name and media links use the last path segment of their URI.
     * Anything else yields an empty string.
     */
    public String getTitle() {
        if (annotation instanceof MediaAnnotation) {
            return ((MediaAnnotation) annotation).getAssetName();
        } else if (annotation instanceof LinkAnnotation) {
            final MediaUri mediaUri = getVideoUriForLinkAnnotation((LinkAnnotation) annotation);
            if (mediaUri != null) {
                return mediaUri.getParsedUri().getLastPathSegment();
            }
        }
        return "";
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean mediaControlsEnabled() {
        return mediaControlsEnabled;
    }

    public void setPlaying(final boolean isPlaying) {
        this.isPlaying = isPlaying;
    }
}
