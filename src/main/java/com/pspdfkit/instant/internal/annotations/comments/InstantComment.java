package com.pspdfkit.instant.internal.annotations.comments;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.internal.jni.NativeComment;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.Date;

/**
 * Immutable Instant comment POJO for the UI layer, built from a native comment.
 */
public class InstantComment {
    /**
     * Every field is final and there are no setters, so an instance never changes after
     * construction.
     */
    @NonNull
    private final String commentId;
    @NonNull
    private final String authorName;
    @NonNull
    private final String text;
    @NonNull
    private final Date creationDate;
    @NonNull
    private final Date lastModificationDate;

    /**
     * Builds the instant comment POJO from a native comment representation.
     *
     * @param nativeComment JNI comment representation.
     */
    public InstantComment(@NonNull NativeComment nativeComment) {
        // Fails fast on a null native comment before any of its getters are called.
        Preconditions.requireArgumentNotNull(nativeComment, "nativeComment");
        // Each value is read from the native comment once, here, so later calls on this object do
        // not go back to the native side.
        this.commentId = nativeComment.getId();
        this.authorName = nativeComment.getAuthorName();
        this.text = nativeComment.getContent();
        this.creationDate = nativeComment.getCreatedAt();
        this.lastModificationDate = nativeComment.getUpdatedAt();
    }

    /**
     * @return Comment author name.
     */
    @NonNull
    public String getAuthorName() {
        return authorName;
    }

    /**
     * @return Comment identifier.
     */
    @NonNull
    public String getCommentId() {
        return commentId;
    }

    /**
     * @return Date of comment's creation.
     */
    @NonNull
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * @return Date of last comment's modification.
     */
    @NonNull
    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    /**
     * @return Text of comment.
     */
    @NonNull
    public String getText() {
        return text;
    }

}
