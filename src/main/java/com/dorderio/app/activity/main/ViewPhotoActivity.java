/*
 * Displays one photo full-screen from the URL in argViewPhotoUrl, loading it with Picasso into
 * ivImage. The activity needs a parseable argProject extra and finishes at once without it. Before
 * loading, the URL is rewritten by ContactPhotoHelper.applyVersionPath with a tablet or mobile
 * path segment. Close and save taps are handled by separate listeners, and opening the activity
 * logs "View Media Opened".
 */
package com.dorderio.app.activity.main;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.pdf.R;
import com.squareup.picasso.Picasso;

import com.dorderio.app.model.Project;
import com.dorderio.app.utilities.Analytics;
import com.dorderio.core.base.ResourcesKtKt;
import com.dorderio.core.util.ErrorReporterKt;

public class ViewPhotoActivity extends ToolbarActivity {

    public String photoUrl;
    public Project project;

    @Override public int getLayoutId() {
        return R.layout.activity_view_photo;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.instance.logEvent("View Media Opened", true, true);

        photoUrl = getIntent().getStringExtra("argViewPhotoUrl");
        project = ResourcesKtKt.getGson().fromJson(getIntent().getStringExtra("argProject"), Project.class);

        if (project == null) {
            finish();
            return;
        }

        final ImageView ivImage = findViewById(R.id.ivImage);
        ImageView ivClose = findViewById(R.id.ivClose);
        ImageView ivSave = findViewById(R.id.ivSave);
        TextView tvSave = findViewById(R.id.tvSave);

        // Tablets get "/tab/", and all other devices get "/mobile/".
        String editorVersion = isTablet() ? "/tab/" : "/mobile/";
        photoUrl = ContactPhotoHelper.applyVersionPath(photoUrl, editorVersion);

        ErrorReporterKt.d("imageUrl: " + photoUrl);
        Picasso.get().load(photoUrl).into(ivImage, new PhotoLoadCallback(this, ivImage));

        ivClose.setOnClickListener(new ViewPhotoCloseClickListener(this));
        // One listener instance serves both the save icon and its label, so either tap does the
        // same thing.
        SaveClickListener saveClickListener = new SaveClickListener(this, ivImage);
        ivSave.setOnClickListener(saveClickListener);
        tvSave.setOnClickListener(saveClickListener);
    }

    /**
     * Gets photo url.
     *
     * @param viewPhotoActivity the view photo activity
     */
    public static String getPhotoUrl(ViewPhotoActivity viewPhotoActivity) {
        // After onCreate this is the rewritten URL, not the raw extra.
        return viewPhotoActivity.photoUrl;
    }

    /**
     * Gets project.
     *
     * @param viewPhotoActivity the view photo activity
     */
    public static Project getProject(ViewPhotoActivity viewPhotoActivity) {
        return viewPhotoActivity.project;
    }
}
