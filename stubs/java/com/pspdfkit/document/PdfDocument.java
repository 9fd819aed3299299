// Stand-in for the PDF SDK's public API (com.pspdfkit.document.PdfDocument): an open PDF, backed by a
// pdfbox-android PDDocument, saved back to its file with a password and permissions.
package com.pspdfkit.document;

import androidx.annotation.Nullable;
import com.pspdfkit.annotations.AnnotationProvider;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.UUID;

public class PdfDocument {
    private final PDDocument document;
    private final AnnotationProvider annotationProvider;
    @Nullable private final File file;
    private final DocumentSaveOptions defaultSaveOptions;

    public PdfDocument(PDDocument document) {
        this(document, null, null);
    }

    /** [document] as read from [file], opened with [password] (null when it has none). */
    public PdfDocument(PDDocument document, @Nullable File file, @Nullable String password) {
        this.document = document;
        this.annotationProvider = new AnnotationProvider(document);
        this.file = file;
        this.defaultSaveOptions = new DocumentSaveOptions(password == null || password.isEmpty() ? null : password, getPermissions());
    }

    public AnnotationProvider getAnnotationProvider() { return annotationProvider; }

    public PDDocument getPdDocument() { return document; }

    public int getPageCount() { return document.getNumberOfPages(); }

    /** The options save() uses: the password the document was opened with and its permissions. */
    public DocumentSaveOptions getDefaultDocumentSaveOptions() { return defaultSaveOptions; }

    /** The rights the document grants to the user who opened it. */
    public EnumSet<DocumentPermissions> getPermissions() {
        AccessPermission ap = document.getCurrentAccessPermission();
        EnumSet<DocumentPermissions> set = EnumSet.noneOf(DocumentPermissions.class);
        if (ap.canPrint()) set.add(DocumentPermissions.PRINT);
        if (ap.canModify()) set.add(DocumentPermissions.MODIFY);
        if (ap.canExtractContent()) set.add(DocumentPermissions.EXTRACT_CONTENT);
        if (ap.canModifyAnnotations()) set.add(DocumentPermissions.MODIFY_ANNOTATIONS);
        if (ap.canFillInForm()) set.add(DocumentPermissions.FILL_IN_FORM);
        if (ap.canExtractForAccessibility()) set.add(DocumentPermissions.EXTRACT_FOR_ACCESSIBILITY);
        if (ap.canAssembleDocument()) set.add(DocumentPermissions.ASSEMBLE_DOCUMENT);
        if (ap.canPrintFaithful()) set.add(DocumentPermissions.FAITHFUL_PRINT);
        return set;
    }

    /**
     * Writes the document to its file: encrypted with the options' password (opening needs it) and
     * granting only their permissions; with no password and every permission, unencrypted.
     */
    public void saveIfModified(DocumentSaveOptions options) throws IOException {
        if (file == null) throw new IOException("The document has no file");
        String password = options.getPassword();
        EnumSet<DocumentPermissions> permissions = options.getPermissions();
        if ((password == null || password.isEmpty()) && permissions.containsAll(EnumSet.allOf(DocumentPermissions.class))) {
            document.setAllSecurityToBeRemoved(true);
        } else {
            AccessPermission ap = new AccessPermission();
            ap.setCanPrint(permissions.contains(DocumentPermissions.PRINT));
            ap.setCanModify(permissions.contains(DocumentPermissions.MODIFY));
            ap.setCanExtractContent(permissions.contains(DocumentPermissions.EXTRACT_CONTENT));
            ap.setCanModifyAnnotations(permissions.contains(DocumentPermissions.MODIFY_ANNOTATIONS));
            ap.setCanFillInForm(permissions.contains(DocumentPermissions.FILL_IN_FORM));
            ap.setCanExtractForAccessibility(permissions.contains(DocumentPermissions.EXTRACT_FOR_ACCESSIBILITY));
            ap.setCanAssembleDocument(permissions.contains(DocumentPermissions.ASSEMBLE_DOCUMENT));
            ap.setCanPrintFaithful(permissions.contains(DocumentPermissions.FAITHFUL_PRINT));
            String user = password == null ? "" : password;
            String owner = user.isEmpty() ? UUID.randomUUID().toString() : user;
            StandardProtectionPolicy policy = new StandardProtectionPolicy(owner, user, ap);
            policy.setEncryptionKeyLength(128);
            document.protect(policy);
        }
        // Written aside and moved over the file, which the open document may still read from.
        File part = new File(file.getPath() + ".part");
        document.save(part);
        if (!part.renameTo(file)) throw new IOException("Could not write " + file);
    }
}
