/*
 * Holds the shared configuration for one ad, built from a slot id and ad type. Custom parameters
 * and the two tracking flags are read and written through that config, while debug mode is a
 * static switch shared by every ad.
 */
package com.my.target.common;

import androidx.annotation.NonNull;

import com.my.target.AdConfig;
import com.my.target.DebugSettings;

public abstract class BaseAd {

    @NonNull
    public final AdConfig adConfig;

    public BaseAd(int slotId, @NonNull String adType)
    {
        // Built once in the constructor and final, so every getter and setter below acts on this
        // same config.
        this.adConfig = new AdConfig(slotId, adType);
    }

    public static void setDebugMode(boolean enabled) {
        // The flag is static, so it applies to all ads in the process, not just this instance.
        DebugSettings.enabled = enabled;
        if (enabled)
        {
            boolean debugEnabled = DebugSettings.enabled;
        }

    }

    @NonNull
    public CustomParams getCustomParams()
    {
        return adConfig.getCustomParams();
    }

    public boolean isTrackingEnvironmentEnabled()
    {
        return adConfig.isTrackingEnvironmentEnabled();
    }

    public boolean isTrackingLocationEnabled()
    {
        return adConfig.isTrackingLocationEnabled();
    }

    public void setTrackingEnvironmentEnabled(boolean trackingEnvironmentEnabled)
    {
        adConfig.setTrackingEnvironmentEnabled(trackingEnvironmentEnabled);
    }

    public void setTrackingLocationEnabled(boolean trackingLocationEnabled)
    {
        adConfig.setTrackingLocationEnabled(trackingLocationEnabled);
    }
}
