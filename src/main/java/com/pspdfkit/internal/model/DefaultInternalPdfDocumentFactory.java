/*
 * Builds each provider an InternalPdfDocument needs by handing that same document to a constructor
 * or to a public factory method; the class holds no state, so its methods can be called in any
 * order.
 */
package com.pspdfkit.internal.model;

import androidx.annotation.NonNull;

import com.pspdfkit.bookmarks.BookmarkProviderFactory;
import com.pspdfkit.document.files.EmbeddedFilesProvider;
import com.pspdfkit.forms.FormProviderFactory;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.bookmarks.InternalBookmarkProvider;
import com.pspdfkit.internal.document.files.EmbeddedFilesProviderImpl;
import com.pspdfkit.internal.document.metadata.DocumentPdfMetadataImpl;
import com.pspdfkit.internal.document.metadata.DocumentXmpMetadataImpl;
import com.pspdfkit.internal.forms.InternalFormProvider;

/**
 * Default implementation of {@link InternalPdfDocumentFactory} which creates
 * the providers of an {@link InternalPdfDocument}.
 */
public class DefaultInternalPdfDocumentFactory implements InternalPdfDocumentFactory {

    @NonNull
    @Override
    public AnnotationProviderImpl createAnnotationProvider(@NonNull InternalPdfDocument document) {
        // Each call constructs a new provider and the factory keeps no reference to it.
        return new AnnotationProviderImpl(document);
    }

    @NonNull
    @Override
    public InternalBookmarkProvider createBookmarkProvider(@NonNull InternalPdfDocument document) {
        // Delegates to the public bookmarks factory, which decides whether a new instance is
        // returned.
        return BookmarkProviderFactory.fromInternalDocument(document);
    }

    @NonNull
    @Override
    public DocumentPdfMetadataImpl createDocumentPdfMetadata(@NonNull InternalPdfDocument document) {
        // Uses the same literal true as the XMP metadata below, so both metadata objects are built
        // alike.
        return new DocumentPdfMetadataImpl(document, true);
    }

    @NonNull
    @Override
    public DocumentXmpMetadataImpl createDocumentXmpMetadata(@NonNull InternalPdfDocument document) {
        return new DocumentXmpMetadataImpl(document, true);
    }

    @NonNull
    @Override
    public EmbeddedFilesProvider createEmbeddedFilesProvider(@NonNull InternalPdfDocument document) {
        // Callers see only the public interface type, not the implementation class.
        return new EmbeddedFilesProviderImpl(document);
    }

    @NonNull
    @Override
    public InternalFormProvider createFormProvider(@NonNull InternalPdfDocument document) {
        // As with bookmarks, creation is delegated to the public forms factory.
        return FormProviderFactory.createFromInternalDocument(document);
    }
}
