package com.jalrorel.sdk.android;

import android.graphics.Bitmap;

public class TextureInfo {
    public int textureId;

    public Bitmap bitmap;

  public TextureInfo(int textureId, Bitmap bitmap) {
    this.textureId = textureId;
    this.bitmap = bitmap;
  }

  @Override
  public String toString() {
    return "{TextureInfo: " + textureId + " / " + bitmap + "}";
  }
}
