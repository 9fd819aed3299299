package com.dorderio.app.utilities.test;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Metadata;

@Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0005\b\u00c7\u0002\u0018\u00002\u00020\u0001:\u0003\u0003\u0004\u0005B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0006", d2 = {"Lcom/dorderio/app/utilities/test/textPicker;", "", "()V", "button", "textBannerList", "textField", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
@StabilityInferred(parameters = 1)
public final class textPicker {
    public static final int $stable = 0;
    @org.jetbrains.annotations.NotNull
    public static final com.dorderio.app.utilities.test.textPicker INSTANCE = new com.dorderio.app.utilities.test.textPicker();
    
    private textPicker() {
        super();
    }
    
    @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/textPicker$textBannerList;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
    @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
    public static final class textBannerList extends com.dorderio.app.utilities.test.TestKey {
        public static final int $stable = 0;
        @org.jetbrains.annotations.NotNull
        public static final com.dorderio.app.utilities.test.textPicker.textBannerList INSTANCE = new com.dorderio.app.utilities.test.textPicker.textBannerList();
        
        private textBannerList() {
            super();
        }
    }
    
    @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\b\u00c7\u0002\u0018\u00002\u00020\u0001:\u0001\u0003B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/dorderio/app/utilities/test/textPicker$textField;", "", "()V", "search", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
    @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
    public static final class textField {
        public static final int $stable = 0;
        @org.jetbrains.annotations.NotNull
        public static final com.dorderio.app.utilities.test.textPicker.textField INSTANCE = new com.dorderio.app.utilities.test.textPicker.textField();
        
        private textField() {
        }
        
        @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/textPicker$textField$search;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
        public static final class search extends com.dorderio.app.utilities.test.TestKey {
            public static final int $stable = 0;
            @org.jetbrains.annotations.NotNull
            public static final com.dorderio.app.utilities.test.textPicker.textField.search INSTANCE = new com.dorderio.app.utilities.test.textPicker.textField.search();
            
            private search() {
                super();
            }
        }
    }
    
    @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\n\b\u00c7\u0002\u0018\u00002\u00020\u0001:\b\u0003\u0004\u0005\u0006\u0007\b\t\nB\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u000b", d2 = {"Lcom/dorderio/app/utilities/test/textPicker$button;", "", "()V", "addBodyText", "addHeading", "addSubheading", "brandKit", "clearSearch", "companyAssets", "mls", "text", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
    @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
    public static final class button {
        public static final int $stable = 0;
        @org.jetbrains.annotations.NotNull
        public static final com.dorderio.app.utilities.test.textPicker.button INSTANCE = new com.dorderio.app.utilities.test.textPicker.button();
        
        private button() {
        }
        
        @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/textPicker$button$addBodyText;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
        public static final class addBodyText extends com.dorderio.app.utilities.test.TestKey {
            public static final int $stable = 0;
            @org.jetbrains.annotations.NotNull
            public static final com.dorderio.app.utilities.test.textPicker.button.addBodyText INSTANCE = new com.dorderio.app.utilities.test.textPicker.button.addBodyText();
            
            private addBodyText() {
                super();
            }
        }
        
        @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/textPicker$button$addHeading;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
        public static final class addHeading extends com.dorderio.app.utilities.test.TestKey {
            public static final int $stable = 0;
            @org.jetbrains.annotations.NotNull
            public static final com.dorderio.app.utilities.test.textPicker.button.addHeading INSTANCE = new com.dorderio.app.utilities.test.textPicker.button.addHeading();
            
            private addHeading() {
                super();
            }
        }
        
        @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/textPicker$button$addSubheading;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
        public static final class addSubheading extends com.dorderio.app.utilities.test.TestKey {
            public static final int $stable = 0;
            @org.jetbrains.annotations.NotNull
            public static final com.dorderio.app.utilities.test.textPicker.button.addSubheading INSTANCE = new com.dorderio.app.utilities.test.textPicker.button.addSubheading();
            
            private addSubheading() {
                super();
            }
        }
        
        @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/textPicker$button$brandKit;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
        public static final class brandKit extends com.dorderio.app.utilities.test.TestKey {
            public static final int $stable = 0;
            @org.jetbrains.annotations.NotNull
            public static final com.dorderio.app.utilities.test.textPicker.button.brandKit INSTANCE = new com.dorderio.app.utilities.test.textPicker.button.brandKit();
            
            private brandKit() {
                super();
            }
        }
        
        @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/textPicker$button$clearSearch;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
        public static final class clearSearch extends com.dorderio.app.utilities.test.TestKey {
            public static final int $stable = 0;
            @org.jetbrains.annotations.NotNull
            public static final com.dorderio.app.utilities.test.textPicker.button.clearSearch INSTANCE = new com.dorderio.app.utilities.test.textPicker.button.clearSearch();
            
            private clearSearch() {
                super();
            }
        }
        
        @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/textPicker$button$companyAssets;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
        public static final class companyAssets extends com.dorderio.app.utilities.test.TestKey {
            public static final int $stable = 0;
            @org.jetbrains.annotations.NotNull
            public static final com.dorderio.app.utilities.test.textPicker.button.companyAssets INSTANCE = new com.dorderio.app.utilities.test.textPicker.button.companyAssets();
            
            private companyAssets() {
                super();
            }
        }
        
        @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/textPicker$button$mls;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
        public static final class mls extends com.dorderio.app.utilities.test.TestKey {
            public static final int $stable = 0;
            @org.jetbrains.annotations.NotNull
            public static final com.dorderio.app.utilities.test.textPicker.button.mls INSTANCE = new com.dorderio.app.utilities.test.textPicker.button.mls();
            
            private mls() {
                super();
            }
        }
        
        @kotlin.Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/textPicker$button$text;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @androidx.compose.runtime.internal.StabilityInferred(parameters = 1)
        public static final class text extends com.dorderio.app.utilities.test.TestKey {
            public static final int $stable = 0;
            @org.jetbrains.annotations.NotNull
            public static final com.dorderio.app.utilities.test.textPicker.button.text INSTANCE = new com.dorderio.app.utilities.test.textPicker.button.text();
            
            private text() {
                super();
            }
        }
    }
}
