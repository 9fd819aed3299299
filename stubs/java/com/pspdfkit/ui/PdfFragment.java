// Stand-in for the PDF SDK's public API (com.pspdfkit.ui.PdfFragment): the page view of an open PDF.
// Draws the pages with pdfbox-android one under the other; in annotation creation mode a tap on a
// page adds an annotation of the mode's type (a note, or an area marked for redaction) there; save() writes the document back to its file.
package com.pspdfkit.ui;

import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import com.pspdfkit.utils.PdfLog;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationUnknown;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImage;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.rendering.PageDrawer;
import com.tom_roush.pdfbox.rendering.PageDrawerParameters;
import java.io.IOException;
import java.nio.ByteBuffer;

public class PdfFragment extends Fragment {
    private static final Paint SWAP_RED_AND_BLUE = new Paint();
    static {
        SWAP_RED_AND_BLUE.setColorFilter(new ColorMatrixColorFilter(new float[] {
                0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0}));
    }

    private PdfDocument document;
    private LinearLayout pages;
    @Nullable private AnnotationType annotationCreationMode;

    @Nullable public PdfDocument getDocument() { return document; }

    /** This page view's own key (events meant for it carry it). */
    public int getUniqueKey() { return System.identityHashCode(this); }

    /** Shows [document], drawing its pages once the view is there. */
    public void setDocument(PdfDocument document) {
        this.document = document;
        drawPages();
    }

    /**
     * From now on a tap on a page adds an annotation of [type] (TEXT or REDACT) at that point; not
     * when the document withholds the right to modify annotations.
     */
    public void enterAnnotationCreationMode(AnnotationType type) {
        if (document == null || document.getPermissions().contains(DocumentPermissions.MODIFY_ANNOTATIONS))
            annotationCreationMode = type;
    }

    public void exitCurrentlyActiveMode() { annotationCreationMode = null; }

    /** Writes the document, with its default save options, to its file. */
    public void save() throws IOException {
        if (document != null) document.saveIfModified(document.getDefaultDocumentSaveOptions());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        pages = new LinearLayout(inflater.getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(pages);
        drawPages();
        return scroll;
    }

    private void drawPages() {
        if (pages == null || document == null) return;
        pages.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        boolean swapsRedAndBlue = swapsRedAndBlue();
        PDFRenderer renderer = new PDFRenderer(document.getPdDocument()) {
            @Override
            protected PageDrawer createPageDrawer(PageDrawerParameters parameters) throws IOException {
                return new PageDrawer(parameters) {
                    @Override
                    public void drawImage(PDImage image) throws IOException {
                        // pdfbox-android fills a non-JPEG image's bitmap with copyPixelsFromBuffer in RGBA byte
                        // order; a host whose bitmaps keep BGRA (Robolectric's native graphics) swaps red and blue.
                        boolean swapped = swapsRedAndBlue && !image.isStencil()
                                && !"jpg".equals(image.getSuffix()) && !"jpx".equals(image.getSuffix());
                        if (swapped) { setClip(); getCanvas().saveLayer(null, SWAP_RED_AND_BLUE); }
                        super.drawImage(image);
                        if (swapped) getCanvas().restore();
                    }
                };
            }
        };
        for (int i = 0; i < document.getPageCount(); i++) {
            PDRectangle box = document.getPdDocument().getPage(i).getCropBox();
            ImageView view = new ImageView(pages.getContext());
            view.setAdjustViewBounds(true);
            try {
                Bitmap bitmap = renderer.renderImage(i, width / box.getWidth());
                view.setImageBitmap(bitmap);
            } catch (IOException e) {
                PdfLog.e("PdfFragment", e, "Page " + i + " could not be rendered");
                view.setMinimumHeight((int) (width * box.getHeight() / box.getWidth()));
            }
            final int pageIndex = i;
            view.setOnTouchListener((v, event) -> onPageTouched(v, event, pageIndex, box));
            pages.addView(view, new LinearLayout.LayoutParams(width, (int) (width * box.getHeight() / box.getWidth())));
        }
    }

    /** Whether this host's bitmaps read the bytes R, G, B, A from a buffer as blue, green, red, alpha. */
    private static boolean swapsRedAndBlue() {
        try {
            Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            probe.copyPixelsFromBuffer(ByteBuffer.wrap(new byte[] {(byte) 0xff, 0, 0, (byte) 0xff}));
            return probe.getPixel(0, 0) == 0xff0000ff;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private boolean onPageTouched(View view, MotionEvent event, int pageIndex, PDRectangle box) {
        if (annotationCreationMode == null || view.getWidth() == 0 || view.getHeight() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // View pixels to PDF points: the PDF's y axis runs up from the page's bottom.
            float x = box.getLowerLeftX() + event.getX() * box.getWidth() / view.getWidth();
            float y = box.getUpperRightY() - event.getY() * box.getHeight() / view.getHeight();
            PDAnnotation annotation;
            if (annotationCreationMode == AnnotationType.REDACT) {
                COSDictionary dictionary = new COSDictionary();
                dictionary.setItem(COSName.TYPE, COSName.ANNOT);
                dictionary.setName(COSName.SUBTYPE, "Redact");
                annotation = new PDAnnotationUnknown(dictionary);
            } else {
                annotation = new PDAnnotationText();
            }
            annotation.setRectangle(new PDRectangle(x, y - 20f, 20f, 20f));
            annotation.setContents("");
            document.getAnnotationProvider().addAnnotationToPage(new Annotation(annotation, pageIndex));
            drawPages();
        }
        return true;
    }
}
