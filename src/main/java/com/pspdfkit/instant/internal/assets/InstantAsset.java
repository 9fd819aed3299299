/*
 * Holds what is known about one asset: its identifier, local file path, MIME type and load state.
 * All four fields are final and are set only in the constructor, and each getter returns its field
 * unchanged, so an instance does not change after it is built.
 */
package com.pspdfkit.instant.internal.assets;

import androidx.annotation.NonNull;

public class InstantAsset {
  @NonNull
  private final String assetIdentifier;
  @NonNull
  private final String filePath;
  @NonNull
  private final String mimeType;
  @NonNull
  private final AssetLoadState loadState;

  public InstantAsset(
          @NonNull final String assetIdentifier,
          @NonNull final String filePath,
          @NonNull final String mimeType,
          @NonNull final AssetLoadState loadState) {

    this.assetIdentifier = assetIdentifier;
    this.filePath = filePath;
    this.mimeType = mimeType;
    this.loadState = loadState;
  }

  @NonNull
  public String getFilePath() {
    return filePath;
  }

  @NonNull
  public String getIdentifier() {
    return assetIdentifier;
  }

  @NonNull
  public AssetLoadState getLoadState() {
    return loadState;
  }

  @NonNull
  public String getMimeType() {
    return mimeType;
  }
}
