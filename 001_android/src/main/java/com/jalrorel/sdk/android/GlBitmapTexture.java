/*
 * An ImageData whose bitmap is wrapped in a TextureInfo when uploadToGl runs, recording the bitmap
 * size and adding the texture to SurfaceHelper.pendingTextures. finalize undoes this: it queues
 * deletion of the texture id, removes the entry from the shared list and recycles the bitmap.
 */
package com.jalrorel.sdk.android;

import android.util.Log;

public class GlBitmapTexture extends ImageData {
	protected int width = 0;
	protected int height = 0;
	protected int textureWidth = 0;
	protected int textureHeight = 0;
	protected TextureInfo glTexture = null;

	@Override
	protected final void uploadToGl() {
		// The parent upload runs first, and only after it does this method read bitmap.
		super.uploadToGl();
		glTexture = new TextureInfo(-1, bitmap);
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		// register the texture so the renderer can manage it
		synchronized (SurfaceHelper.pendingTextures) {
			// The list is shared with other code, so every add and remove here locks on it.
			SurfaceHelper.pendingTextures.addElement(glTexture);
		}
	}

	/**
	 * Width and height stay 0 until uploadToGl runs.
	 */
	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	protected void finalize() {
		// This part is skipped when uploadToGl never ran, because glTexture is then null.
		if (glTexture != null) {
			Log.d("IMAGE_OGL", "!!!!!!!!!!!!!!!!!!!!! finalize() oglTextureID="
					+ glTexture.textureId + " name=" + name);
			SurfaceHelper.queueTextureDelete(glTexture.textureId);
			synchronized (SurfaceHelper.pendingTextures) {
				SurfaceHelper.pendingTextures.removeElement(glTexture);
			}
		}
		// release bitmap when finalized
		if (bitmap != null) {
			try {
				bitmap.recycle();
				bitmap = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public String toString() {
		if (glTexture == null) {
			return ("null");
		} else {
			return ("'" + name + "" + glTexture.textureId + " bitmap=" + glTexture.bitmap);
		}
	}
}
