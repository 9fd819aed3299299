// Stand-in for the PDF SDK's public API (com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem): an item of
// the text-selection popup, by id; no popup UI is rebuilt.
package com.pspdfkit.ui.toolbar.popup;

public class PopupToolbarMenuItem {
    private final int id;
    private boolean enabled = true;

    public PopupToolbarMenuItem(int id) { this.id = id; }

    public int getId() { return id; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
