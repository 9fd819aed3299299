// Stand-in for the PDF SDK's public API (com.pspdfkit.ui.toolbar.ContextualToolbarMenuItem): an item of
// a contextual toolbar, by id; no toolbar UI is rebuilt.
package com.pspdfkit.ui.toolbar;

public class ContextualToolbarMenuItem {
    private final int id;
    private boolean enabled = true;

    public ContextualToolbarMenuItem(int id) { this.id = id; }

    public int getId() { return id; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
