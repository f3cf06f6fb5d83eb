/*
 * Wraps an ImageData behind a small drawing API: either a blank image of a given size or one
 * loaded from a PNG under a fixed folder. A static placeholder, loaded once with the class, is the
 * fallback for failed loads.
 */
package com.jalrorel.sdk.android;

import java.io.IOException;

public class ImageRef {
    protected ImageData image = null;

	private final static ImageRef noImage = load("no_image");

	public static ImageRef create(int w, int h) {
		ImageRef ref = new ImageRef();
		ref.image = ImageData.createImage(w, h);
		return ref;
	}

	/**
	 * The path is the folder, the name and ".png", so "no_image" reads
	 * "/yourcraft/images/no_image.png". On IOException the shared noImage is returned instead of a
	 * new reference.
	 */
	private static ImageRef load(String path) {
        String folderName = "/yourcraft/images/";
		ImageRef ref; String location = folderName + path;
		try {
			ref = new ImageRef();
			ref.image = ImageData.createImage(location + ".png");
		} catch (IOException e) {
			ref = noImage;
		}
		return ref;
	}

	public int getWidth() {
		return image.getWidth();
	}

    public void draw(Canvas g, int x, int y, int a) {
        g.drawImage(image, x, y, a);
    }

    public int getHeight() {
        return image.getHeight();
    }

    public final Canvas getCanvas() {
        return image.getGraphics();
    }

}
