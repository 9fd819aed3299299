package com.dorderio.app.utilities.test;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Metadata;

@Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0005\b\u00c7\u0002\u0018\u00002\u00020\u0001:\u0003\u0003\u0004\u0005B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0006", d2 = {"Lcom/dorderio/app/utilities/test/updateScheduledPosts;", "", "()V", "button", "cell", "postComparisonList", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
@StabilityInferred(parameters = 1)
public final class updateScheduledPosts {
    public static final int $stable = 0;
    @org.jetbrains.annotations.NotNull
    public static final com.dorderio.app.utilities.test.updateScheduledPosts INSTANCE = new com.dorderio.app.utilities.test.updateScheduledPosts();
    
    private updateScheduledPosts() {
        super();
    }
    
    @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\b\u00c7\u0002\u0018\u00002\u00020\u0001:\u0001\u0003B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/dorderio/app/utilities/test/updateScheduledPosts$cell;", "", "()V", "button", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
    @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
    public static final class cell {
        public static final int $stable = 0;
        @org.jetbrains.annotations.NotNull
        public static final com.dorderio.app.utilities.test.updateScheduledPosts.cell INSTANCE = new com.dorderio.app.utilities.test.updateScheduledPosts.cell();
        
        private cell() {
        }
        
        @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\b\u00c7\u0002\u0018\u00002\u00020\u0001:\u0001\u0003B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/dorderio/app/utilities/test/updateScheduledPosts$cell$button;", "", "()V", "apply", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
        public static final class button {
            public static final int $stable = 0;
            @org.jetbrains.annotations.NotNull
            public static final com.dorderio.app.utilities.test.updateScheduledPosts.cell.button INSTANCE = new com.dorderio.app.utilities.test.updateScheduledPosts.cell.button();
            
            private button() {
            }
            
            @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/updateScheduledPosts$cell$button$apply;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
            @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
            public static final class apply extends com.dorderio.app.utilities.test.TestKey {
                public static final int $stable = 0;
                @org.jetbrains.annotations.NotNull
                public static final com.dorderio.app.utilities.test.updateScheduledPosts.cell.button.apply INSTANCE = new com.dorderio.app.utilities.test.updateScheduledPosts.cell.button.apply();
                
                private apply() {
                    super();
                }
            }
        }
    }
    
    @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/updateScheduledPosts$postComparisonList;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
    @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
    public static final class postComparisonList extends com.dorderio.app.utilities.test.TestKey {
        public static final int $stable = 0;
        @org.jetbrains.annotations.NotNull
        public static final com.dorderio.app.utilities.test.updateScheduledPosts.postComparisonList INSTANCE = new com.dorderio.app.utilities.test.updateScheduledPosts.postComparisonList();
        
        private postComparisonList() {
            super();
        }
    }
    
    @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0004\b\u00c7\u0002\u0018\u00002\u00020\u0001:\u0002\u0003\u0004B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0005", d2 = {"Lcom/dorderio/app/utilities/test/updateScheduledPosts$button;", "", "()V", "leaveAsIs", "update", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
    @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
    public static final class button {
        public static final int $stable = 0;
        @org.jetbrains.annotations.NotNull
        public static final com.dorderio.app.utilities.test.updateScheduledPosts.button INSTANCE = new com.dorderio.app.utilities.test.updateScheduledPosts.button();
        
        private button() {
        }
        
        @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/updateScheduledPosts$button$leaveAsIs;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
        public static final class leaveAsIs extends com.dorderio.app.utilities.test.TestKey {
            public static final int $stable = 0;
            @org.jetbrains.annotations.NotNull
            public static final com.dorderio.app.utilities.test.updateScheduledPosts.button.leaveAsIs INSTANCE = new com.dorderio.app.utilities.test.updateScheduledPosts.button.leaveAsIs();
            
            private leaveAsIs() {
                super();
            }
        }
        
        @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/updateScheduledPosts$button$update;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
        public static final class update extends com.dorderio.app.utilities.test.TestKey {
            public static final int $stable = 0;
            @org.jetbrains.annotations.NotNull
            public static final com.dorderio.app.utilities.test.updateScheduledPosts.button.update INSTANCE = new com.dorderio.app.utilities.test.updateScheduledPosts.button.update();
            
            private update() {
                super();
            }
        }
    }
}
