/*
 * Defines the categories used to filter layers. Each category carries test keys for its tab and
 * its list, a title string resource, whether search is offered, and the element types it covers.
 */
package com.dorderio.app.model;

import com.dorderio.app.utilities.test.TestKey;
import com.dorderio.app.utilities.test.layers;
import com.dorderio.pdf.R;

public enum LayerType {
    /**
     * ALL passes no element types, so its varargs array is empty (length 0), not null.
     */
    ALL(layers.button.all.INSTANCE,  layers.layerList.all.INSTANCE,  R.string.all,    true),
    TEXT(layers.button.text.INSTANCE, layers.layerList.text.INSTANCE, R.string.text,   true,
            ElementType.text, ElementType.textInsideSticker),
    IMAGES(layers.button.images.INSTANCE, layers.layerList.images.INSTANCE, R.string.images, false,
            ElementType.image, ElementType.background),
    /**
     * background appears in both IMAGES and OTHER, so one element type can fall into more than one
     * category.
     */
    OTHER(layers.button.other.INSTANCE, layers.layerList.other.INSTANCE, R.string.other,  false,
            ElementType.video, ElementType.qrCode, ElementType.sticker, ElementType.logo,
            ElementType.icon, ElementType.shape, ElementType.background);

    private final int title;
    private final boolean supportsSearch;
    private final TestKey tabTestKey;
    private final TestKey listTestKey;
    private final ElementType[] elementTypes;

    LayerType(TestKey tabTestKey, TestKey listTestKey, int title, boolean supportsSearch, ElementType... elementType) {
        this.tabTestKey = tabTestKey;
        this.listTestKey = listTestKey;
        this.title = title;
        this.supportsSearch = supportsSearch;
        this.elementTypes = elementType;
    }

    public final TestKey getTabTestKey() {
        return tabTestKey;
    }

    public final TestKey getListTestKey() {
        return listTestKey;
    }

    public final int getTitle() {
        return title;
    }

    public final boolean isSupportsSearch() {
        return supportsSearch;
    }

    /**
     * Returns the array held by the constant itself, not a copy, so every caller shares it.
     */
    public final ElementType[] getElementTypes() {
        return elementTypes;
    }
}
