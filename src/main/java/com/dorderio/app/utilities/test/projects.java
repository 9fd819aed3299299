/*
 * Declares a fixed tree of singleton key objects, where each node is a final nested class that
 * holds its one instance in a static INSTANCE field. Most classes without nested members extend
 * TestKey. The exceptions are folderList and projectList, which extend NestedTestKey.
 * projects.button is both a holder and a key through DynamicTestKey. The remaining holders
 * (projects, cell, cell.button, cell.textField, dropDown, slider, textField) extend nothing and
 * only supply a path segment. Callers reach a key through its full nested path, such as
 * projects.button.save.INSTANCE. There are no methods and no state beyond these static final
 * fields.
 */
package com.dorderio.app.utilities.test;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

/**
 * Outermost holder. Its INSTANCE carries no fields or behavior, so keys are reached through the
 * static nested paths rather than through this object.
 */
@StabilityInferred(parameters = 1)
public final class projects {
    /**
     * A $stable of 0, together with StabilityInferred, marks the class as stable for Compose. That
     * stays true because every field here is static final and instances hold no state. Every
     * nested class repeats the same pair, so a newly added class should too.
     */
    public static final int $stable = 0;
    /**
     * Built when projects is initialized. Java initializes nested classes on their own, so this
     * does not create any key. Reading projects.button.save.INSTANCE initializes save and its
     * superclass chain only, not projects or projects.button.
     */
    @NotNull
    public static final projects INSTANCE = new projects();

    /**
     * Unlike the plain holders, this class is itself a key: it extends DynamicTestKey. That means
     * projects.button.INSTANCE can be passed where that type is expected, apart from the TestKey
     * leaves nested inside it.
     */
    @StabilityInferred(parameters = 1)
    public final static class button extends DynamicTestKey {
        public static final int $stable = 0;
        @NotNull
        public static final button INSTANCE = new button();

        @StabilityInferred(parameters = 1)
        public final static class add extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final add INSTANCE = new add();

            /**
             * The explicit super() matches what Java would insert anyway. It requires TestKey to
             * offer an accessible no-argument constructor; without one, every leaf in this file
             * stops compiling.
             */
            private add() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class addBackground extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final addBackground INSTANCE = new addBackground();

            private addBackground() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class addFolder extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final addFolder INSTANCE = new addFolder();

            private addFolder() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class addImage extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final addImage INSTANCE = new addImage();

            private addImage() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class changeTemplate extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final changeTemplate INSTANCE = new changeTemplate();

            private changeTemplate() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class convert extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final convert INSTANCE = new convert();

            private convert() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class delete extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final delete INSTANCE = new delete();

            private delete() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class download extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final download INSTANCE = new download();

            private download() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class duplicate extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final duplicate INSTANCE = new duplicate();

            private duplicate() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class edit extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final edit INSTANCE = new edit();

            private edit() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class export extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final export INSTANCE = new export();

            private export() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class help extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final help INSTANCE = new help();

            private help() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class importPdf extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final importPdf INSTANCE = new importPdf();

            private importPdf() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class makePrivate extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final makePrivate INSTANCE = new makePrivate();

            private makePrivate() { super(); }
        }

        /**
         * mergePdfs and mergeSelectedPdfs are unrelated sibling classes. Neither extends the
         * other, so each has its own INSTANCE and shares only the TestKey superclass.
         */
        @StabilityInferred(parameters = 1)
        public final static class mergePdfs extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final mergePdfs INSTANCE = new mergePdfs();

            private mergePdfs() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class mergeSelectedPdfs extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final mergeSelectedPdfs INSTANCE = new mergeSelectedPdfs();

            private mergeSelectedPdfs() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class orderPrint extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final orderPrint INSTANCE = new orderPrint();

            private orderPrint() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class parentFolder extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final parentFolder INSTANCE = new parentFolder();

            private parentFolder() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class print extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final print INSTANCE = new print();

            private print() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class reportPdf extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final reportPdf INSTANCE = new reportPdf();

            private reportPdf() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class resize extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final resize INSTANCE = new resize();

            private resize() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class save extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final save INSTANCE = new save();

            private save() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class schedule extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final schedule INSTANCE = new schedule();

            private schedule() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class settings extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final settings INSTANCE = new settings();

            private settings() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class share extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final share INSTANCE = new share();

            private share() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class splitPdf extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final splitPdf INSTANCE = new splitPdf();

            private splitPdf() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class start extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final start INSTANCE = new start();

            private start() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class teamUp extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final teamUp INSTANCE = new teamUp();

            private teamUp() { super(); }
        }

        /**
         * Like every sibling under projects.button, this leaf is linked to the others only by the
         * common TestKey superclass and the enclosing path.
         */
        @StabilityInferred(parameters = 1)
        public final static class uploadToMyAssets extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final uploadToMyAssets INSTANCE = new uploadToMyAssets();

            private uploadToMyAssets() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class uploadToWorkspaceAssets extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final uploadToWorkspaceAssets INSTANCE = new uploadToWorkspaceAssets();

            private uploadToWorkspaceAssets() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class uploadToYouTube extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final uploadToYouTube INSTANCE = new uploadToYouTube();

            private uploadToYouTube() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class versions extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final versions INSTANCE = new versions();

            private versions() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class view extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final view INSTANCE = new view();

            private view() { super(); }
        }

        /**
         * No explicit super() here, but Java still calls DynamicTestKey's no-argument constructor,
         * so the effect equals the super() calls in the leaves.
         */
        private button() {}
    }

    /**
     * Pure holder: cell extends nothing and is not a key itself. Its nested button and textField
     * reuse names that also exist directly under projects. Code using both must qualify them, for
     * example projects.cell.button.play versus projects.button.save.
     */
    @StabilityInferred(parameters = 1)
    public final static class cell {
        public static final int $stable = 0;
        @NotNull
        public static final cell INSTANCE = new cell();

        /**
         * Differs from projects.button in that it extends nothing. So
         * projects.cell.button.INSTANCE is a plain holder that cannot stand in for a
         * DynamicTestKey; only its four nested leaves are keys.
         */
        @StabilityInferred(parameters = 1)
        public final static class button {
            public static final int $stable = 0;
            @NotNull
            public static final button INSTANCE = new button();

            @StabilityInferred(parameters = 1)
            public final static class accept extends TestKey {
                public static final int $stable = 0;
                @NotNull
                public static final accept INSTANCE = new accept();

                private accept() { super(); }
            }

            @StabilityInferred(parameters = 1)
            public final static class options extends TestKey {
                public static final int $stable = 0;
                @NotNull
                public static final options INSTANCE = new options();

                private options() { super(); }
            }

            @StabilityInferred(parameters = 1)
            public final static class pages extends TestKey {
                public static final int $stable = 0;
                @NotNull
                public static final pages INSTANCE = new pages();

                private pages() { super(); }
            }

            @StabilityInferred(parameters = 1)
            public final static class play extends TestKey {
                public static final int $stable = 0;
                @NotNull
                public static final play INSTANCE = new play();

                private play() { super(); }
            }

            private button() {}
        }

        /**
         * Holds the single name key. It is a different class from projects.textField, which has no
         * name member, so this key is reachable only through projects.cell.textField.name.
         */
        @StabilityInferred(parameters = 1)
        public final static class textField {
            public static final int $stable = 0;
            @NotNull
            public static final textField INSTANCE = new textField();

            @StabilityInferred(parameters = 1)
            public final static class name extends TestKey {
                public static final int $stable = 0;
                @NotNull
                public static final name INSTANCE = new name();

                private name() { super(); }
            }

            private textField() {}
        }

        private cell() {}
    }

    @StabilityInferred(parameters = 1)
    public final static class dropDown {
        public static final int $stable = 0;
        @NotNull
        public static final dropDown INSTANCE = new dropDown();

        /**
         * Only key under dropDown. The holder adds nothing but the extra path segment.
         */
        @StabilityInferred(parameters = 1)
        public final static class extension extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final extension INSTANCE = new extension();

            private extension() { super(); }
        }

        private dropDown() {}
    }

    /**
     * Extends NestedTestKey rather than TestKey and declares no nested classes, so the key is this
     * INSTANCE itself rather than a child of it.
     */
    @StabilityInferred(parameters = 1)
    public final static class folderList extends NestedTestKey {
        public static final int $stable = 0;
        @NotNull
        public static final folderList INSTANCE = new folderList();

        /**
         * The empty body still runs NestedTestKey's no-argument constructor implicitly, which must
         * therefore stay accessible.
         */
        private folderList() {}
    }

    /**
     * Same shape as folderList, giving a second, distinct NestedTestKey object.
     */
    @StabilityInferred(parameters = 1)
    public final static class projectList extends NestedTestKey {
        public static final int $stable = 0;
        @NotNull
        public static final projectList INSTANCE = new projectList();

        private projectList() {}
    }

    /**
     * Its quality key shares a simple name with projects.textField.quality, but the two are
     * separate classes with separate INSTANCE objects. Importing quality alone is ambiguous when
     * both are used.
     */
    @StabilityInferred(parameters = 1)
    public final static class slider {
        public static final int $stable = 0;
        @NotNull
        public static final slider INSTANCE = new slider();

        @StabilityInferred(parameters = 1)
        public final static class quality extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final quality INSTANCE = new quality();

            private quality() { super(); }
        }

        private slider() {}
    }

    /**
     * Groups four TestKey leaves. Like cell and slider, it extends nothing and only supplies the
     * path segment; it is distinct from projects.cell.textField.
     */
    @StabilityInferred(parameters = 1)
    public final static class textField {
        public static final int $stable = 0;
        @NotNull
        public static final textField INSTANCE = new textField();

        @StabilityInferred(parameters = 1)
        public final static class height extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final height INSTANCE = new height();

            private height() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class projectName extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final projectName INSTANCE = new projectName();

            private projectName() { super(); }
        }

        /**
         * Same simple name as slider.quality but a different class, so textField.quality.INSTANCE
         * and slider.quality.INSTANCE are two separate objects.
         */
        @StabilityInferred(parameters = 1)
        public final static class quality extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final quality INSTANCE = new quality();

            private quality() { super(); }
        }

        @StabilityInferred(parameters = 1)
        public final static class width extends TestKey {
            public static final int $stable = 0;
            @NotNull
            public static final width INSTANCE = new width();

            private width() { super(); }
        }

        private textField() {}
    }

    /**
     * Called only by the INSTANCE initializer at the top of the class. Making it private keeps
     * other classes from creating further holders.
     */
    private projects() {}
}
