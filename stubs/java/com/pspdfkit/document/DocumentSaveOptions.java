// Stand-in for the PDF SDK's public API (com.pspdfkit.document.DocumentSaveOptions): the password and
// the permissions a document is saved with (an empty permission set grants nothing).
package com.pspdfkit.document;

import androidx.annotation.Nullable;
import java.util.EnumSet;

public class DocumentSaveOptions {
    @Nullable private String password;
    private EnumSet<DocumentPermissions> permissions;

    public DocumentSaveOptions(@Nullable String password, EnumSet<DocumentPermissions> permissions) {
        this.password = password;
        this.permissions = permissions;
    }

    @Nullable public String getPassword() { return password; }

    public void setPassword(@Nullable String password) { this.password = password; }

    public EnumSet<DocumentPermissions> getPermissions() { return permissions; }
}
