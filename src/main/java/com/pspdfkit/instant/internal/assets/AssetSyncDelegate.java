package com.pspdfkit.instant.internal.assets;

import androidx.annotation.NonNull;

import com.pspdfkit.instant.internal.jni.NativeAsset;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;

/** Asset synchronization events delegate. */
public interface AssetSyncDelegate {

  /**
   * Notifies that the asset from {@code documentProviderId} with the {@code assetIdentifier} has just started loading.
   *
   * @param documentProviderId The document layer that generated the asset load request.
   * @param assetIdentifier An identifier of the asset for which the loading started.
   * @param progressReporter A progress reporter for the loading.
   */
  void didBeginLoadingAsset(
      @NonNull final NativeServerDocumentLayer documentProviderId,
      @NonNull final String assetIdentifier,
      @NonNull final NativeProgressReporter progressReporter);

  /**
   * Notifies that the asset from {@code documentProviderId} with the {@code assetIdentifier}
   * couldn't be loaded with the given {@code error}.
   *
   * @param documentProviderId The document layer that generated the asset load request.
   * @param assetIdentifier An identifier of the asset for which the loading failed.
   * @param error An error with information about the reason of the failure.
   */
  void didFailLoadingAsset(
          @NonNull final NativeServerDocumentLayer documentProviderId,
          @NonNull final String assetIdentifier,
          @NonNull final NativeInstantError error);

  /**
   * Notifies that an asset from {@code documentProviderId} successfully finished loading.
   *
   * @param documentProviderId The document layer that generated the asset load request.
   * @param loadedAsset The asset that finished loading.
   */
  void didFinishLoadingAsset(
      @NonNull final NativeServerDocumentLayer documentProviderId,
      @NonNull final NativeAsset loadedAsset);
}
