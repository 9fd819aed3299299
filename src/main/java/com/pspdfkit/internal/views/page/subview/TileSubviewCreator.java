/*
 * Object-pool creator whose create() returns whatever TileSubview.createPooledObject() yields; the
 * int constructor ignores its argument.
 */
package com.pspdfkit.internal.views.page.subview;

import com.pspdfkit.internal.utilities.ObjectPool;

public final class TileSubviewCreator implements ObjectPool.ObjectCreator {
    public TileSubviewCreator() {}

    @Override
    public final Object create() {
        return TileSubview.createPooledObject();
    }

    public TileSubviewCreator(int i) {}
}
