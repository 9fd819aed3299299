/*
 * Drives a preview screen that arranges picked photos into pages and lets the user apply an image
 * filter to the page in focus. onCreate takes the photos from the intent, or from the picker when
 * the intent has none. It encodes local photos as Base64 JPEG and remote ones as a link with their
 * size. It then posts size-only copies to "loadphoto/getlayoutsforpreview" and shows the pages in
 * a horizontal RecyclerView that snaps to one page at a time. The adapter's selectedPosition is
 * the shared state that findSelectedView, scrollToPage, fadeSelectedItem and applySelectedLayout
 * all read, and any filter is reset to index 0 before the selected page changes. Results of the
 * three POST requests arrive in callback classes that receive this activity.
 */
package com.dorderio.app.fragments.moments;

import com.dorderio.core.util.ErrorReporter;
import com.dorderio.core.util.ToastKtKt;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderio.app.model.Media;
import com.dorderio.app.model.Page;
import com.dorderio.app.utilities.filters.GPUImageFilterTools;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.pdf.R;
import com.squareup.picasso.Picasso;

import androidx.lifecycle.LifecycleOwnerKt;
import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.network.MethodType;
import com.dorderio.core.base.UiKt;
import com.dorderio.core.util.ContextDrawableKtKt;
import com.dorderio.core.util.SignInUtilsKtKt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
// GPUImage 2 names its sepia and Sobel filters GPUImageSepiaToneFilter and GPUImageSobelEdgeDetectionFilter.
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;

public class MomentPreviewActivity extends ToolbarActivity {
    /**
     * Width in pixels of one page preview, read from R.dimen.preview_view_width in onCreate; it is
     * the step size in all page-position math.
     */
    public float previewViewWidth;
    /**
     * Horizontal inset that centres one preview on screen, computed in onCreate as half the screen
     * width left over after one preview.
     */
    public float padding;
    /**
     * Horizontal scroll offset in pixels that the snap and scroll math measures against; onCreate
     * starts it at 0.
     */
    public float allPixels;
    /**
     * One JSON object per photo that onCreate could prepare, holding "data" or "link" plus "width"
     * and "height"; a photo that fails to load leaves no entry, so this can be shorter than
     * photos.
     */
    public JSONArray photosJson;
    public MomentPreviewAdapter adapter;
    /**
     * Filled by createPages; applySelectedLayout reads the entry at the adapter's
     * selectedPosition.
     */
    public ArrayList<Page> pages;
    /**
     * Indexed by page position; applySelectedLayout reads it to check that the selected page has a
     * layout, and createMomentPreview sends it as a string.
     */
    public JSONArray layoutNames;
    /**
     * Indexed by photo position; each entry carries a "url" that applySelectedLayout uses as a key
     * into the page's "image_dim" object.
     */
    public JSONArray pageData;
    /**
     * Index into the filter strip and into filters.types; 0 means the page is shown without a
     * filter, and every page change resets it to 0.
     */
    public int selectedFilter;
    /**
     * One-shot guard so the large remote photo versions are prefetched only on the first filter
     * that passes applyFilter's checks.
     */
    public boolean sizesFetched;
    public RecyclerView recyclerView;

    public View progressBar;
    public EditText pageText;
    public ImageView confirmIcon;

    public ArrayList<Media> photos = new ArrayList<>();
    public String text = "";

    /**
     * One check-mark view per filter strip item, in strip order, so index i here matches the index
     * passed to FilterClickListener and applyFilter.
     */
    public List<ImageView> filterSelects = new ArrayList<>();

    /**
     * Label resources for the filter strip, parallel to filterIconIds; onCreate loops over
     * filterIconIds.length, so this array must be at least as long.
     */
    public int[] filterNameIds = {
            R.string.text_filter_normal,
            R.string.text_filter_in1977,
            R.string.text_filter_amaro,
            R.string.text_filter_brannan,
            R.string.text_filter_early_bird,
            R.string.text_filter_hefe,
            R.string.text_filter_hudson,
            R.string.text_filter_inkwell,
            R.string.text_filter_lomofi,
            R.string.text_filter_lord_kelvin,
            R.string.text_filter_nashville,
            R.string.text_filter_rise,
            R.string.text_filter_sierra,
            R.string.text_filter_sutro,
            R.string.text_filter_toaster,
            R.string.text_filter_valencia,
            R.string.text_filter_walden,
            R.string.text_filter_xproii,
    };

    /**
     * Icon resources for the filter strip; its length (18) sets how many strip items onCreate
     * builds and so which filter indexes a tap can produce.
     */
    public int[] filterIconIds = {
            R.drawable.filter_normal,
            R.drawable.filter_in1977,
            R.drawable.filter_amaro,
            R.drawable.filter_brannan,
            R.drawable.filter_early_bird,
            R.drawable.filter_hefe,
            R.drawable.filter_hudson,
            R.drawable.filter_inkwell,
            R.drawable.filter_lomofi,
            R.drawable.filter_lord_kelvin,
            R.drawable.filter_nashville,
            R.drawable.filter_rise,
            R.drawable.filter_sierra,
            R.drawable.filter_sutro,
            R.drawable.filter_toaster,
            R.drawable.filter_valencia,
            R.drawable.filter_walden,
            R.drawable.filter_xproii,
    };

    /**
     * Parallel lists of display names and filter types filled in onCreate; applyFilter looks up
     * types by the same index the strip uses, so the registration order must match the strip
     * order.
     */
    public FilterList filters = new FilterList();

    /**
     * Does the same reset as the block at the start of scrollToPage: it runs applyFilter(0) on the
     * currently selected page only when a filter is active, and it does nothing when
     * selectedFilter is already 0.
     */
    public static void resetFilter(MomentPreviewActivity activity) {
        if (activity.selectedFilter != 0) {
            activity.applyFilter(0);
            activity.selectedFilter = 0;
        }
    }

    // Scrolls to the page closest to the current scroll offset
    public static int snapToNearestPage(MomentPreviewActivity activity, RecyclerView view) {
        // Example: previewViewWidth 300, padding 90 and allPixels 500 give (500 + 90) / 300 =
        // 1.97, which rounds to page 2; scrollToPage then works out how many pixels remain.
        int nearestPosition = Math.round((activity.allPixels + activity.padding) / activity.previewViewWidth);
        activity.scrollToPage(view, nearestPosition, false);
        return nearestPosition;
    }

    /**
     * Applies filter filterIndex to the page whose adapter position equals selectedPosition. It
     * snapshots the ImageView's current pixels, runs them through a GPUImage filter and crossfades
     * from the snapshot to the result.
     */
    public final void applyFilter(int filterIndex) {
        View selectedView = findSelectedView();
        // The selected page is not among the attached children, so there is no view to filter.
        if (selectedView == null) {
            return;
        }
        MomentPreviewAdapter.ViewHolder holderWithSelectedFilter =
                (MomentPreviewAdapter.ViewHolder) recyclerView.getChildViewHolder(selectedView);
        // The holder's image has not finished loading, so there is nothing worth filtering yet.
        if (!holderWithSelectedFilter.loaded) {
            return;
        }
        // The sizesFetched flag is set before the loop, so a JSON failure on one photo still
        // prevents a second prefetch pass.
        if (!sizesFetched) {
            sizesFetched = true;
            // Prefetch the big versions of all remote photos
            for (Media photo : photos) {
                if (!photo.isLocal()) {
                    try {
                        // getPlatformPhotoSizes must be a JSON object string holding a "big"
                        // object with a "url"; if any level is missing, the JSONException is
                        // logged and only that photo is skipped.
                        String url = new JSONObject(photo.getPlatformPhotoSizes()).getJSONObject("big").getString("url");
                        Picasso.get().load(url).fetch(new PhotoPrefetchCallback(this, url));
                    } catch (JSONException e) {
                        ErrorReporter.logException(e);
                    }
                }
            }
        }
        GPUImage gpuImage = new GPUImage(this);
        // selectedFilter is updated before the filter is built, so it already holds the new index
        // if building the filter throws.
        selectedFilter = filterIndex;
        GPUImageFilter filter;
        // The cases match the FilterType constant's declaration position in its enum, not the
        // strip index, so reordering or inserting enum constants changes which filter every case
        // builds.
        switch (filters.types.get(filterIndex).ordinal()) {
            case 0:
                filter = new GPUImageContrastFilter(2.0F);
                break;
            case 1:
                filter = new GPUImageGrayscaleFilter();
                break;
            case 2: {
                GPUImageSharpenFilter customFilter = new GPUImageSharpenFilter();
                filter = customFilter;
                customFilter.setSharpness(2.0F);
                break;
            }
            case 3:
                filter = new GPUImageSepiaToneFilter();
                break;
            case 4:
                filter = new GPUImageSobelEdgeDetectionFilter();
                break;
            case 5: {
                GPUImage3x3ConvolutionFilter convolution = new GPUImage3x3ConvolutionFilter();
                filter = convolution;
                // A 3x3 kernel in row-major order: the left column is negative and the right
                // column positive, with the middle row doubled, which gives a horizontal Sobel
                // gradient.
                convolution.setConvolutionKernel(new float[]{-1.0F, 0.0F, 1.0F, -2.0F, 0.0F, 2.0F, -1.0F, 0.0F, 1.0F});
                break;
            }
            case 6: {
                // The group runs its filters in list order, so contrast is raised before the
                // directional edge pass and the edges are then turned to grayscale.
                List<GPUImageFilter> group = new LinkedList<>();
                group.add(new GPUImageContrastFilter(1.2F));
                group.add(new jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter());
                group.add(new GPUImageGrayscaleFilter());
                filter = new GPUImageFilterGroup(group);
                break;
            }
            case 7:
                filter = new GPUImageEmbossFilter();
                break;
            case 8:
                filter = new jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter();
                break;
            case 9:
                filter = new GPUImageGammaFilter(2.0F);
                break;
            case 10:
                filter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter(1.5F);
                break;
            case 11:
                filter = new GPUImageColorInvertFilter();
                break;
            case 12:
                filter = new GPUImageHueFilter(90.0F);
                break;
            case 13:
                filter = new GPUImagePixelationFilter();
                break;
            case 14:
                // Saturation 1.0 here, exposure 0.0, opacity 1.0 and RGB 1,1,1 in the next cases
                // are the neutral values of these GPUImage filters, so each of those four returns
                // the image unchanged.
                filter = new GPUImageSaturationFilter(1.0F);
                break;
            case 15:
                filter = new GPUImageExposureFilter(0.0F);
                break;
            case 16:
                filter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter(0.0F, 1.0F);
                break;
            case 17:
                filter = new GPUImageMonochromeFilter(1.0F, new float[]{0.6F, 0.45F, 0.3F, 1.0F});
                break;
            case 18:
                filter = new GPUImageOpacityFilter(1.0F);
                break;
            case 19:
                filter = new GPUImageRGBFilter(1.0F, 1.0F, 1.0F);
                break;
            case 20:
                filter = new GPUImageWhiteBalanceFilter(5000.0F, 0.0F);
                break;
            case 21: {
                PointF center = new PointF();
                center.x = 0.5F;
                center.y = 0.5F;
                // Centre (0.5, 0.5) is the middle of the image in normalized coordinates; the
                // vignette colour is black and it darkens between 0.3 and 0.75 of the distance
                // from that centre.
                filter = new GPUImageVignetteFilter(center, new float[]{0.0F, 0.0F, 0.0F}, 0.3F, 0.75F);
                break;
            }
            case 22: {
                GPUImageToneCurveFilter toneCurve = new GPUImageToneCurveFilter();
                // The tone curve is read from a raw resource; if reading fails, the exception is
                // logged and the filter is used as constructed.
                InputStream stream = getResources().openRawResource(R.raw.tone_cuver_sample);
                try {
                    // The curve file: a version, the curve count, then each curve's points (y, then x, 0..255).
                    toneCurve.setFromCurveFileInputStream(stream);
                    stream.close();
                } catch (IOException e) {
                    ErrorReporter.logException(e);
                }
                filter = toneCurve;
                break;
            }
            case 23:
                // Cases 23 to 46 build blend filters through GPUImageFilterTools.createFilter,
                // which receives this activity and the filter class.
                filter = GPUImageFilterTools.createFilter(this, GPUImageColorBurnBlendFilter.class);
                break;
            case 24:
                filter = GPUImageFilterTools.createFilter(this, GPUImageColorDodgeBlendFilter.class);
                break;
            case 25:
                filter = GPUImageFilterTools.createFilter(this, GPUImageDarkenBlendFilter.class);
                break;
            case 26:
                filter = GPUImageFilterTools.createFilter(this, GPUImageDifferenceBlendFilter.class);
                break;
            case 27:
                filter = GPUImageFilterTools.createFilter(this, GPUImageDissolveBlendFilter.class);
                break;
            case 28:
                filter = GPUImageFilterTools.createFilter(this, GPUImageExclusionBlendFilter.class);
                break;
            case 29:
                filter = GPUImageFilterTools.createFilter(this, GPUImageSourceOverBlendFilter.class);
                break;
            case 30:
                filter = GPUImageFilterTools.createFilter(this, GPUImageHardLightBlendFilter.class);
                break;
            case 31:
                filter = GPUImageFilterTools.createFilter(this, GPUImageLightenBlendFilter.class);
                break;
            case 32:
                filter = GPUImageFilterTools.createFilter(this, jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter.class);
                break;
            case 33:
                filter = GPUImageFilterTools.createFilter(this, GPUImageDivideBlendFilter.class);
                break;
            case 34:
                filter = GPUImageFilterTools.createFilter(this, GPUImageMultiplyBlendFilter.class);
                break;
            case 35:
                filter = GPUImageFilterTools.createFilter(this, GPUImageOverlayBlendFilter.class);
                break;
            case 36:
                filter = GPUImageFilterTools.createFilter(this, GPUImageScreenBlendFilter.class);
                break;
            case 37:
                filter = GPUImageFilterTools.createFilter(this, GPUImageAlphaBlendFilter.class);
                break;
            case 38:
                filter = GPUImageFilterTools.createFilter(this, GPUImageColorBlendFilter.class);
                break;
            case 39:
                filter = GPUImageFilterTools.createFilter(this, GPUImageHueBlendFilter.class);
                break;
            case 40:
                filter = GPUImageFilterTools.createFilter(this, GPUImageSaturationBlendFilter.class);
                break;
            case 41:
                filter = GPUImageFilterTools.createFilter(this, GPUImageLuminosityBlendFilter.class);
                break;
            case 42:
                filter = GPUImageFilterTools.createFilter(this, GPUImageLinearBurnBlendFilter.class);
                break;
            case 43:
                filter = GPUImageFilterTools.createFilter(this, GPUImageSoftLightBlendFilter.class);
                break;
            case 44:
                filter = GPUImageFilterTools.createFilter(this, GPUImageSubtractBlendFilter.class);
                break;
            case 45:
                filter = GPUImageFilterTools.createFilter(this, jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter.class);
                break;
            case 46:
                filter = GPUImageFilterTools.createFilter(this, GPUImageNormalBlendFilter.class);
                break;
            case 47: {
                GPUImageLookupFilter lookup = new GPUImageLookupFilter();
                filter = lookup;
                // The lookup filter maps colours through the lookup_amatorka drawable decoded from
                // resources.
                lookup.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka));
                break;
            }
            case 48:
                // Cases 48 to 64 are dedicated filter classes that each take this activity as
                // context.
                filter = new Filter1977(this);
                break;
            case 49:
                filter = new AmaroFilter(this);
                break;
            case 50:
                filter = new BrannanFilter(this);
                break;
            case 51:
                filter = new EarlybirdFilter(this);
                break;
            case 52:
                filter = new HefeFilter(this);
                break;
            case 53:
                filter = new HudsonFilter(this);
                break;
            case 54:
                filter = new InkwellFilter(this);
                break;
            case 55:
                filter = new LomoFilter(this);
                break;
            case 56:
                filter = new LordKelvinFilter(this);
                break;
            case 57:
                filter = new NashvilleFilter(this);
                break;
            case 58:
                filter = new RiseFilter(this);
                break;
            case 59:
                filter = new SierraFilter(this);
                break;
            case 60:
                filter = new SutroFilter(this);
                break;
            case 61:
                filter = new ToasterFilter(this);
                break;
            case 62:
                filter = new ValenciaFilter(this);
                break;
            case 63:
                filter = new WaldenFilter(this);
                break;
            case 64:
                filter = new XproIIFilter(this);
                break;
            default:
                throw new IllegalStateException("No filter of that type!");
        }
        gpuImage.setFilter(filter);
        // The drawing cache captures what the ImageView currently draws; the copy in ARGB_8888 is
        // taken before the cache is destroyed so the snapshot outlives it.
        holderWithSelectedFilter.image.buildDrawingCache();
        Bitmap original = holderWithSelectedFilter.image.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
        holderWithSelectedFilter.image.destroyDrawingCache();
        // For index 0 no filtered bitmap is computed; the snapshot stays as the first layer and
        // the second layer is built with a null bitmap.
        Bitmap bitmap = filterIndex != 0 ? gpuImage.getBitmapWithFilterApplied(original) : null;
        // Layer order matters: TransitionDrawable starts on the first layer (the snapshot) and
        // fades toward the second (the filtered bitmap).
        Drawable[] layers = {new BitmapDrawable(getResources(), original), new BitmapDrawable(getResources(), bitmap)};
        TransitionDrawable td = new TransitionDrawable(layers);
        holderWithSelectedFilter.image.setImageDrawable(td);
        // Crossfades from the snapshot to the filtered image over 250 ms.
        td.startTransition(250);
        // Moves the check mark in the strip to the chosen filter after the image has been swapped.
        updateFilterSelection(filterIndex);
    }

    /**
     * Scans only the currently attached children and returns the one whose image tag equals the
     * adapter's selectedPosition, or null when that page is off screen.
     */
    public final View findSelectedView() {
        int selectedPosition = ((MomentPreviewAdapter) recyclerView.getAdapter()).selectedPosition;
        View selectedView = null;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            MomentPreviewAdapter.ViewHolder childHolder = (MomentPreviewAdapter.ViewHolder) recyclerView.getChildViewHolder(child);
            // Each holder's image must carry its adapter position as an Integer tag, because this
            // cast is the only way the loop maps a child view to a page.
            int childPosition = ((Integer) childHolder.image.getTag()).intValue();

            if (childPosition == selectedPosition) {
                selectedView = child;
                break;
            }
        }

        return selectedView;
    }

    // Each page gets its own shuffled copy of the photos
    public final void createPages(int pageCount) {
        // Each page gets a new list, but the Media objects in it are the same instances as in
        // photos. Example: 3 photos and pageCount 2 give two pages, each holding all 3 photos in
        // an independent random order.
        pages = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            ArrayList<Page> list = pages;
            Page page = new Page();
            page.photosOnPage = new ArrayList<>();
            for (int j = 0; j < photos.size(); j++) {
                page.photosOnPage.add(photos.get(j));
            }
            // With zero or one photo the shuffle leaves the order as it is.
            Collections.shuffle(page.photosOnPage);
            list.add(page);
        }
    }

    /**
     * An inner class, so each tap calls applyFilter on the enclosing activity with the strip index
     * fixed at construction.
     */
    public class FilterClickListener implements View.OnClickListener {
        public int position;

        public FilterClickListener(int selectedFilterIndex) {
            this.position = selectedFilterIndex;
        }

        @Override
        public void onClick(View paramView) {
            applyFilter(this.position);
        }
    }

    /**
     * Posts the chosen page data and layout names to "loadphoto/createmomentpreview"; pageData and
     * layoutNames must already be set, because toString is called on both.
     */
    public final void createMomentPreview() {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("page_data", this.pageData.toString());

        // The "text" field is sent only when the user has entered some page text.
        if (!text.isEmpty()) {
            formBuilder.add("text", text);
        }

        formBuilder.add("layout_names", layoutNames.toString());
        FormBody build = formBuilder.build();

        // The request is bound to this activity's lifecycle scope, and
        // MomentPreviewCreatedCallback receives the activity to handle the response.
        new FirestarterK<>(LifecycleOwnerKt.getLifecycleScope(this), "loadphoto/createmomentpreview", null, null, build, false, MethodType.POST,
                new MomentPreviewCreatedCallback(this));
    }

    /**
     * Shows exactly one check mark, at filterIndex, and hides the rest; an index outside the strip
     * hides them all. Example: index 3 leaves only the fourth item visible.
     */
    public final void updateFilterSelection(int filterIndex) {
        for (int i = 0; i < filterSelects.size(); i++) {
            if (i == filterIndex) {
                filterSelects.get(i).setVisibility(View.VISIBLE);
            } else {
                filterSelects.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sends the full photosJson, including each local photo's Base64 "data" and each remote
     * photo's "link", in the "photos" field.
     */
    public final void uploadPhotosForPreview() {
        String items = photosJson.toString();
        if (items == null) {
            throw new NullPointerException("value == null");
        }

        FormBody formBody = new FormBody.Builder().add("photos", items).build();

        new FirestarterK<>(LifecycleOwnerKt.getLifecycleScope(this), "loadphoto/uploadPhotosForMomentPreview", null, null, formBody, false, MethodType.POST,
                new PhotosUploadedCallback(this));
    }

    // Copies the layout sizes of the selected page onto the photos
    public final void applySelectedLayout() {
        try {
            // Fails when there is no layout for the selected page
            layoutNames.getString(adapter.selectedPosition);
            // pages must hold an entry at selectedPosition; a missing page throws an
            // IndexOutOfBoundsException, which the JSONException handler below does not catch.
            Page page = pages.get(adapter.selectedPosition);
            for (int p = 0; p < photos.size(); p++) {
                // Photo p is paired with pageData entry p, so the two lists must be in the same
                // order; a pageData shorter than photos throws a JSONException and stops the loop.
                String serverImageName = pageData.getJSONObject(p).getString("url");
                Media photo = photos.get(p);

                ErrorReporter.debug("photo.layoutSize: " + photo.layoutSize);
                ErrorReporter.debug("page.joPagePreview: " + page.joPagePreview);
                ErrorReporter.debug("serverImageName: " + serverImageName);
                JSONObject layouts = page.joPagePreview;
                // Example: a "url" of name1 picks image_dim.name1 from the page preview and stores
                // that string as the photo's layoutSize. Photos updated before a failure keep
                // their new values.
                photo.layoutSize = layouts.getJSONObject("image_dim").getString(serverImageName);
            }
        } catch (JSONException e) {
            ErrorReporter.logError("COULDN'T GET SELECTED LAYOUT", e);
            // Any missing key or index above ends up here, so the user sees a toast instead of a
            // crash.
            ToastKtKt.toast((Context) MomentPreviewActivity.this, "Sorry! Could not find the selected layout!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first; the views looked up below belong to the layout that
        // getLayoutId supplies.
        super.onCreate(savedInstanceState);
        setTitle(R.string.take_a_photo);

        LinearLayout filterItems = findViewById(R.id.llFilterItems);
        DisplayMetrics metrics = new DisplayMetrics();
        MomentPreviewActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Clears the strip before adding items, so the strip holds only the filterIconIds.length
        // items built here.
        filterItems.removeAllViews();

        // Builds one strip item per icon and records its check mark in filterSelects in the same
        // order, which keeps strip index, check-mark index and filters.types index aligned.
        for (int i = 0; i < filterIconIds.length; i++) {
            final View view = SignInUtilsKtKt.inflate(MomentPreviewActivity.this, R.layout.item_filter);

            ImageView imageView = view.findViewById(R.id.image_iv);
            TextView textView = view.findViewById(R.id.image_tv);
            ImageView filterSelect = view.findViewById(R.id.filter_select);
            filterSelects.add(filterSelect);

            imageView.setImageDrawable(ContextDrawableKtKt.drawable(MomentPreviewActivity.this, filterIconIds[i]));
            textView.setText(MomentPreviewActivity.this.getResources().getString(filterNameIds[i]));

            // The loop index becomes the filter index that a tap passes to applyFilter.
            view.setOnClickListener(new FilterClickListener(i));

            filterItems.addView(view);
        }

        // Item 0 starts checked, which matches selectedFilter starting at 0.
        filterSelects.get(0).setVisibility(View.VISIBLE);

        // Registration order is the lookup order for applyFilter: entry i is used when strip item
        // i is tapped, so the first 18 entries must follow filterNameIds.
        MomentPreviewActivity.this.filters.names.add("default");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_1977);
        MomentPreviewActivity.this.filters.names.add("1977");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_1977);
        MomentPreviewActivity.this.filters.names.add("Amaro");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_AMARO);
        MomentPreviewActivity.this.filters.names.add("Brannan");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_BRANNAN);
        MomentPreviewActivity.this.filters.names.add("Earlybird");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_EARLYBIRD);
        MomentPreviewActivity.this.filters.names.add("Hefe");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_HEFE);
        MomentPreviewActivity.this.filters.names.add("Hudson");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_HUDSON);
        MomentPreviewActivity.this.filters.names.add("Inkwell");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_INKWELL);
        MomentPreviewActivity.this.filters.names.add("Lomo");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_LOMO);
        MomentPreviewActivity.this.filters.names.add("LordKelvin");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_LORDKELVIN);
        MomentPreviewActivity.this.filters.names.add("Nashville");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_NASHVILLE);
        MomentPreviewActivity.this.filters.names.add("Rise");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_RISE);
        MomentPreviewActivity.this.filters.names.add("Sierra");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_SIERRA);
        MomentPreviewActivity.this.filters.names.add("sutro");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_SUTRO);
        MomentPreviewActivity.this.filters.names.add("Toaster");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_TOASTER);
        MomentPreviewActivity.this.filters.names.add("Valencia");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_VALENCIA);
        MomentPreviewActivity.this.filters.names.add("Walden");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_WALDEN);
        MomentPreviewActivity.this.filters.names.add("Xproll");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.I_XPROII);
        MomentPreviewActivity.this.filters.names.add("Contrast");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.CONTRAST);
        MomentPreviewActivity.this.filters.names.add("Brightness");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.BRIGHTNESS);
        MomentPreviewActivity.this.filters.names.add("Sepia");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.SEPIA);
        MomentPreviewActivity.this.filters.names.add("Vignette");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.VIGNETTE);
        MomentPreviewActivity.this.filters.names.add("ToneCurve");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.TONE_CURVE);
        MomentPreviewActivity.this.filters.names.add("Lookup (Amatorka)");
        MomentPreviewActivity.this.filters.types.add(GPUImageFilterTools.FilterType.LOOKUP_AMATORKA);

        // Photos come from the intent, or from the picker when none were passed
        photos = (ArrayList) MomentPreviewActivity.this.getIntent().getSerializableExtra("argPhotosArray");
        // The picker selection is used only when the intent carries no photo list.
        // The picker is handed on as PickerHolder's host (MomentPhotoPickerActivity sets it), not as "picker".
        if (photos == null) photos = PickerHolder.Holder.instance.host.getSelectedMedia();

        // These views are looked up after the photo list is resolved but before any of them is
        // used.
        recyclerView = (RecyclerView) MomentPreviewActivity.this.findViewById(R.id.rvPreviews);
        progressBar = MomentPreviewActivity.this.findViewById(R.id.progressBar);
        pageText = MomentPreviewActivity.this.findViewById(R.id.etPageText);
        confirmIcon = MomentPreviewActivity.this.findViewById(R.id.ivConfirmText);

        // The progress indicator is faded in while the layout request started at the end of
        // onCreate is outstanding.
        UiKt.fadeIn(progressBar, 300);

        // The confirm icon, the text field's editor action and text changes each get a listener
        // class that receives this activity.
        confirmIcon.setOnClickListener(new ConfirmTextClickListener(MomentPreviewActivity.this));
        pageText.setOnEditorActionListener(new PageTextActionListener(MomentPreviewActivity.this));
        pageText.addTextChangedListener(new PageTextWatcher(MomentPreviewActivity.this));

        ((Button) MomentPreviewActivity.this.findViewById(R.id.btnNext)).setOnClickListener(new NextClickListener(MomentPreviewActivity.this));

        // Collects one JSON object per photo that could be prepared; the result becomes
        // photosJson.
        JSONArray metaArr = new JSONArray();

        for (Media photo : photos) {
            JSONObject item = new JSONObject();
            // A local photo is sent as image bytes; any other type is sent as a link plus the size
            // the Media already knows.
            if (photo.getType() == Media.TYPE_LOCAL) {
                // Local files get a scaled version first
                File photoFile = new File(photo.getUrl());
                Bitmap bitmap = null;

                try {
                    // Decode bounds
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    // A bounds-only decode opens and reads the file without building a full
                    // bitmap; an IOException, such as a missing file, skips this photo.
                    FileInputStream inStream = new FileInputStream(photoFile);
                    BitmapFactory.decodeStream(inStream, null, opts);
                    inStream.close();
                } catch (IOException e) {
                    ErrorReporter.logException(e);
                    continue;
                }

                // The photo is loaded scaled down through ContactPhotoHelper before it is encoded.
                bitmap = ContactPhotoHelper.loadScaledBitmap(photoFile.getPath(), "0", 400);

                // Rotate the photo if it is specified
                if (photo.orientation != 0 && bitmap != null) {
                    bitmap = ContactPhotoHelper.rotate(bitmap, photo.orientation);
                }

                // A photo that could not be decoded or rotated leaves no entry in the array.
                if (bitmap == null) {
                    continue;
                }
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // JPEG at quality 100, and NO_WRAP keeps the Base64 text on one line so it
                    // travels as a single form value; width and height are those of the scaled and
                    // rotated bitmap.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    item.put("data", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                    item.put("width", bitmap.getWidth());
                    item.put("height", bitmap.getHeight());
                    metaArr.put(item);
                } catch (JSONException e) {
                    ErrorReporter.logException(e);
                }
            } else {
                try {
                    // Remote photos carry their link and the width and height from getSize()
                    // instead of image data.
                    item.put("link", photo.getUrl());
                    item.put("width", photo.getSize().getWidth());
                    item.put("height", photo.getSize().getHeight());

                    metaArr.put(item);
                } catch (JSONException e) {
                    ErrorReporter.logException(e);
                }
            }
        }

        photosJson = metaArr;
        // A horizontal PreviewLayoutManager shows the pages side by side; it receives this
        // activity twice, as context and as the activity it reports to.
        LinearLayoutManager layoutManager = new PreviewLayoutManager(MomentPreviewActivity.this, MomentPreviewActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        Display display = MomentPreviewActivity.this.getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);

        previewViewWidth = MomentPreviewActivity.this.getResources().getDimension(R.dimen.preview_view_width);
        // Example: a 1080 px wide screen and a 720 px preview give padding (1080 - 720) / 2 = 180,
        // so one page sits centred with 180 px on each side.
        padding = (displaySize.x - previewViewWidth) / 2.0F;
        allPixels = 0.0F;

        // With a view cache of 0, views that leave the screen are not held in the cache.
        recyclerView.setItemViewCacheSize(0);

        // Scrolling is handled by PreviewScrollListener, which receives this activity.
        recyclerView.addOnScrollListener(new PreviewScrollListener(MomentPreviewActivity.this));

        // The layout request starts only after photosJson is complete, because the request is
        // built from it.
        loadLayoutsForPreview(photosJson);
    }

    /**
     * Selects page desiredIndexPosition and scrolls the list by the pixels still missing to centre
     * it. Any active filter is cleared first, and the selection overlay moves from the old page to
     * the new one.
     */
    public void scrollToPage(RecyclerView pbY, int desiredIndexPosition, boolean selectedItemChanged) {
        float position = desiredIndexPosition;
        // Example: previewViewWidth 300, page 2, padding 90 and allPixels 500 give 600 - 90 - 500
        // = 10 px still to scroll.
        float missingPx = previewViewWidth * position - padding - allPixels;

        ErrorReporter.debug("expectedPosition: " + desiredIndexPosition);
        ErrorReporter.debug("previewViewWidth: " + previewViewWidth);
        ErrorReporter.debug("padding: " + padding);
        ErrorReporter.debug("missingPx : allPixels - " + missingPx + " : " + allPixels);

        // The reset must happen before selectedPosition changes, because applyFilter finds its
        // page through selectedPosition and so clears the filter on the page being left.
        if (this.selectedFilter != 0) {
            applyFilter(0);
            this.selectedFilter = 0;
        }

        // Only attached children are checked, so when the target page is off screen the selection
        // and overlays stay as they were, though the scroll below can still run.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            MomentPreviewAdapter.ViewHolder childHolder = (MomentPreviewAdapter.ViewHolder) recyclerView.getChildViewHolder(child);
            int childPosition = ((Integer) childHolder.image.getTag()).intValue();

            if (childPosition == desiredIndexPosition) {
                MomentPreviewAdapter previewAdapter = (MomentPreviewAdapter) recyclerView.getAdapter();
                // The old overlay is faded before selectedPosition is overwritten, because
                // fadeSelectedItem finds the old page through that same field.
                fadeSelectedItem(previewAdapter);
                previewAdapter.selectedPosition = desiredIndexPosition;

                ErrorReporter.debug("FADE 1");
                UiKt.fadeIn(childHolder.selectionOverlay, 300);
            }
        }

        // Example: page 2 with previewViewWidth 300 and padding 90 gives 600 - 180 = 420; when
        // allPixels already equals that rounded value, no scroll is issued.
        float endFix = previewViewWidth * position - padding * 2.0F;
        ErrorReporter.debug("endFix: " + endFix);
        ErrorReporter.debug("allPixels: " + allPixels);

        // Scrolls only when some distance is left, when the list has moved or the caller reports a
        // selection change, and when allPixels is not already at endFix. With allPixels 0 and
        // selectedItemChanged false, no scroll happens.
        if (missingPx != 0.0F && (allPixels != 0.0F || selectedItemChanged) && (allPixels != Math.round(endFix))) {
            // smoothScrollBy takes whole pixels, so the cast drops any fraction of missingPx.
            pbY.smoothScrollBy((int) missingPx, 0);
        }
    }

    /**
     * Fades out the selection overlay of whichever attached child shows previewAdapter.selectedPosition. It
     * does nothing when that page is off screen.
     */
    public void fadeSelectedItem(MomentPreviewAdapter previewAdapter) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            MomentPreviewAdapter.ViewHolder childHolder = (MomentPreviewAdapter.ViewHolder) recyclerView.getChildViewHolder(child);
            int childPosition = ((Integer) childHolder.image.getTag()).intValue();

            if (childPosition == previewAdapter.selectedPosition) {
                UiKt.fadeOut(childHolder.selectionOverlay, 300);
            }
        }
    }

    // Sends the photos without their data and links to get the matching layouts
    public final void loadLayoutsForPreview(JSONArray photosJson) {
        // If parsing fails, this empty array is what gets sent, so the request then carries an
        // empty "photos" list.
        JSONArray copyPhotos = new JSONArray();
        try {
            // A round trip through the JSON string makes a separate copy, so removing keys here
            // leaves photosJson intact for uploadPhotosForPreview. Example: {"link":…,
            // "width":800, "height":600} is sent as {"width":800, "height":600}.
            copyPhotos = new JSONArray(photosJson.toString());
            JSONObject photo;
            for (int i = 0; i < copyPhotos.length(); i++) {
                photo = copyPhotos.getJSONObject(i);
                if (photo.has("data")) {
                    photo.remove("data");
                }
                if (photo.has("link")) {
                    photo.remove("link");
                }
            }
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("photos", copyPhotos.toString());

        // Page text is included when present, so the layouts returned can take the text into
        // account.
        if (!text.isEmpty()) {
            formBuilder.add("text", text);
        }
        FormBody formBody = formBuilder.build();

        // LayoutsLoadedCallback receives this activity to handle the layouts that come back.
        new FirestarterK<>(LifecycleOwnerKt.getLifecycleScope(this), "loadphoto/getlayoutsforpreview", null, null, formBody, false, MethodType.POST,
                new LayoutsLoadedCallback(MomentPreviewActivity.this));
    }

    /**
     * Supplies activity_moment_preview, the layout that holds every view onCreate looks up by id.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_moment_preview;
    }

}
