package com.pspdfkit.internal.annotations.resources;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Metadata;

@Metadata(d1 = {"\0\u001a\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\r\b'\u0018\u00002\u00020\u0001B\u0007\u00a2\u0006\u0004\b\u0002\u0010\u0003J\r\u0010\u0005\u001a\u00020\u0004\u00a2\u0006\u0004\b\u0005\u0010\u0003J\u000f\u0010\u0007\u001a\u00020\u0006H\u0016\u00a2\u0006\u0004\b\u0007\u0010\bJ\u000f\u0010\t\u001a\u00020\u0006H&\u00a2\u0006\u0004\b\t\u0010\bJ\u000f\u0010\n\u001a\u00020\u0004H\u0016\u00a2\u0006\u0004\b\n\u0010\u0003R*\u0010\f\u001a\u00020\u00062\u0006\u0010\u000b\u001a\u00020\u00068\u0006@DX\u0086\u000e\u00a2\u0006\u0012\n\u0004\b\f\u0010\r\u001a\u0004\b\u000e\u0010\b\"\u0004\b\u000f\u0010\u0010R*\u0010\u0011\u001a\u00020\u00062\u0006\u0010\u000b\u001a\u00020\u00068\u0006@DX\u0086\u000e\u00a2\u0006\u0012\n\u0004\b\u0011\u0010\r\u001a\u0004\b\u0011\u0010\b\"\u0004\b\u0012\u0010\u0010\u00a8\u0006\u0013"}, d2 = {"Lcom/pspdfkit/internal/annotations/resources/AnnotationResource;", "", "<init>", "()V", "Lkotlin/b2;", "clearModified", "", "onBeforeSyncPropertiesToNativeAnnotation", "()Z", "onAfterSyncPropertiesToNativeAnnotation", "detachFromNativeAnnotation", "<set-?>", "needsSyncingToCore", "Z", "getNeedsSyncingToCore", "setNeedsSyncingToCore", "(Z)V", "isModified", "setModified", "pspdfkit_release"}, k = 1, mv = {1, 9, 0})
@StabilityInferred(parameters = 0)
public abstract class AnnotationResource {
    public static final int $stable = 8;
    private boolean isModified;
    private boolean needsSyncingToCore;

    public final void clearModified() {
        this.isModified = false;
    }

    public void detachFromNativeAnnotation() {
    }

    public final boolean isModified() {
        return this.isModified;
    }

    public final boolean getNeedsSyncingToCore() {
        return this.needsSyncingToCore;
    }

    public boolean onBeforeSyncPropertiesToNativeAnnotation() {
        return false;
    }

    public abstract boolean onAfterSyncPropertiesToNativeAnnotation();

    public final void setModified(boolean isModified) {
        this.isModified = isModified;
    }

    public final void setNeedsSyncingToCore(boolean needsSyncingToCore) {
        this.needsSyncingToCore = needsSyncingToCore;
    }
}
