package com.dorderio.app.utilities.test;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

@StabilityInferred(parameters = 1)
@Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\b\b\u00c7\u0002\u0018\u00002\u00020\u0001:\u0006\u0003\u0004\u0005\u0006\u0007\bB\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\t", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker;", "", "()V", "button", "dropDown", "imageList", "shapeList", "stickerList", "textField", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
public final class elementPicker {
    @NotNull
    public static final com.dorderio.app.utilities.test.elementPicker INSTANCE = new elementPicker();
    public static final int $stable = 0;
    
    private elementPicker() {
        super();
    }
    
    @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$shapeList;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
    @StabilityInferred(parameters = 1)
    public static final class shapeList extends TestKey {
        @NotNull
        public static final com.dorderio.app.utilities.test.elementPicker.shapeList INSTANCE = new shapeList();
        public static final int $stable = 0;
        
        private shapeList() {
            super();
        }
    }
    
    @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$stickerList;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
    @StabilityInferred(parameters = 1)
    public static final class stickerList extends TestKey {
        @NotNull
        public static final com.dorderio.app.utilities.test.elementPicker.stickerList INSTANCE = new stickerList();
        public static final int $stable = 0;
        
        private stickerList() {
            super();
        }
    }
    
    @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\b\u00c7\u0002\u0018\u00002\u00020\u0001:\u0001\u0003B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$imageList;", "", "()V", "gallery", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
    @StabilityInferred(parameters = 1)
    public static final class imageList {
        @NotNull
        public static final com.dorderio.app.utilities.test.elementPicker.imageList INSTANCE = new imageList();
        public static final int $stable = 0;
        
        private imageList() {
            super();
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$imageList$gallery;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class gallery extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.imageList.gallery INSTANCE = new gallery();
            public static final int $stable = 0;
            
            private gallery() {
                super();
            }
        }
    }
    
    @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0004\b\u00c7\u0002\u0018\u00002\u00020\u0001:\u0002\u0003\u0004B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0005", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$textField;", "", "()V", "search", "searchStickers", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
    @StabilityInferred(parameters = 1)
    public static final class textField {
        @NotNull
        public static final com.dorderio.app.utilities.test.elementPicker.textField INSTANCE = new textField();
        public static final int $stable = 0;
        
        private textField() {
            super();
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$textField$search;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class search extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.textField.search INSTANCE = new search();
            public static final int $stable = 0;
            
            private search() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$textField$searchStickers;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class searchStickers extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.textField.searchStickers INSTANCE = new searchStickers();
            public static final int $stable = 0;
            
            private searchStickers() {
                super();
            }
        }
    }
    
    @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0012\b\u00c7\u0002\u0018\u00002\u00020\u0001:\u0010\u0003\u0004\u0005\u0006\u0007\b\t\n\u000b\f\r\u000e\u000f\u0010\u0011\u0012B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0013", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button;", "", "()V", "brandKit", "clearSearch", "clearSearchStickers", "companyAssets", "dropBox", "gallery", "googleDrive", "logo", "more", "oneDrive", "pickFromGallery", "searchSettings", "shape", "sticker", "svg", "useLinkFromClipboard", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
    @StabilityInferred(parameters = 1)
    public static final class button {
        @NotNull
        public static final com.dorderio.app.utilities.test.elementPicker.button INSTANCE = new button();
        public static final int $stable = 0;
        
        private button() {
            super();
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$clearSearchStickers;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class clearSearchStickers extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.clearSearchStickers INSTANCE = new clearSearchStickers();
            public static final int $stable = 0;
            
            private clearSearchStickers() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$brandKit;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class brandKit extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.brandKit INSTANCE = new brandKit();
            public static final int $stable = 0;
            
            private brandKit() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$clearSearch;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class clearSearch extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.clearSearch INSTANCE = new clearSearch();
            public static final int $stable = 0;
            
            private clearSearch() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$companyAssets;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class companyAssets extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.companyAssets INSTANCE = new companyAssets();
            public static final int $stable = 0;
            
            private companyAssets() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$dropBox;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class dropBox extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.dropBox INSTANCE = new dropBox();
            public static final int $stable = 0;
            
            private dropBox() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$gallery;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class gallery extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.gallery INSTANCE = new gallery();
            public static final int $stable = 0;
            
            private gallery() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$googleDrive;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class googleDrive extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.googleDrive INSTANCE = new googleDrive();
            public static final int $stable = 0;
            
            private googleDrive() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$logo;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class logo extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.logo INSTANCE = new logo();
            public static final int $stable = 0;
            
            private logo() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$more;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class more extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.more INSTANCE = new more();
            public static final int $stable = 0;
            
            private more() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$oneDrive;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class oneDrive extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.oneDrive INSTANCE = new oneDrive();
            public static final int $stable = 0;
            
            private oneDrive() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$pickFromGallery;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class pickFromGallery extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.pickFromGallery INSTANCE = new pickFromGallery();
            public static final int $stable = 0;
            
            private pickFromGallery() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$searchSettings;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class searchSettings extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.searchSettings INSTANCE = new searchSettings();
            public static final int $stable = 0;
            
            private searchSettings() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$shape;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class shape extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.shape INSTANCE = new shape();
            public static final int $stable = 0;
            
            private shape() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$sticker;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class sticker extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.sticker INSTANCE = new sticker();
            public static final int $stable = 0;
            
            private sticker() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$svg;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class svg extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.svg INSTANCE = new svg();
            public static final int $stable = 0;
            
            private svg() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$button$useLinkFromClipboard;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class useLinkFromClipboard extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.button.useLinkFromClipboard INSTANCE = new useLinkFromClipboard();
            public static final int $stable = 0;
            
            private useLinkFromClipboard() {
                super();
            }
        }
    }
    
    @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0004\b\u00c7\u0002\u0018\u00002\u00020\u0001:\u0002\u0003\u0004B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0005", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$dropDown;", "", "()V", "shapeCategory", "stickerCategory", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
    @StabilityInferred(parameters = 1)
    public static final class dropDown {
        @NotNull
        public static final com.dorderio.app.utilities.test.elementPicker.dropDown INSTANCE = new dropDown();
        public static final int $stable = 0;
        
        private dropDown() {
            super();
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$dropDown$stickerCategory;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class stickerCategory extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.dropDown.stickerCategory INSTANCE = new stickerCategory();
            public static final int $stable = 0;
            
            private stickerCategory() {
                super();
            }
        }
        
        @Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c7\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/dorderio/app/utilities/test/elementPicker$dropDown$shapeCategory;", "Lcom/dorderio/app/utilities/test/TestKey;", "()V", "Dorderio_pdfFreeRelease"}, k = 1, mv = {1, 9, 0}, xi = 48)
        @StabilityInferred(parameters = 1)
        public static final class shapeCategory extends TestKey {
            @NotNull
            public static final com.dorderio.app.utilities.test.elementPicker.dropDown.shapeCategory INSTANCE = new shapeCategory();
            public static final int $stable = 0;
            
            private shapeCategory() {
                super();
            }
        }
    }
}
