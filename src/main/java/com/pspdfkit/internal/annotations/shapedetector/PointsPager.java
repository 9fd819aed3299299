/*
 * Exposes a list of PointF values through the NativePointsPager contract by forwarding each ranged
 * read and the size query to a NativeObjectPager created over that list.
 */
package com.pspdfkit.internal.annotations.shapedetector;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativePointsPager;
import com.pspdfkit.internal.utilities.jni.NativeObjectPager;

import java.util.ArrayList;
import java.util.List;

public class PointsPager extends NativePointsPager {

    @NonNull
    private final NativeObjectPager<PointF> objectPager;

    public PointsPager(@NonNull List<PointF> list) {
        this.objectPager = new NativeObjectPager<>(list);
    }

    /**
     * Both overrides pass their arguments straight through, so the paging rules come from
     * NativeObjectPager.
     */
    @Override
    @NonNull
    public ArrayList<PointF> get(int start, int count) {
        return this.objectPager.get(start, count);
    }

    @Override
    public int size() {
        return this.objectPager.size();
    }
}
