package com.dorderio.app.fragments;

import android.view.View;

import com.dorderio.app.fragments.tour.BannerCarousel;

/**
 * Click listener that passes each clicked view to BannerCarousel.onViewClicked and holds no fields
 * of its own.
 */
public final class UpgradeCarouselClickListener implements View.OnClickListener {
    public UpgradeCarouselClickListener() {}

    @Override
    public final void onClick(View view) {
        BannerCarousel.onViewClicked(view);
    }

    public UpgradeCarouselClickListener(int unused) {}
}
