/*
 * Loads one section of frame tables and its sprite sheet, then draws frames by compositing their
 * parts. A descriptor keeps the section above bit 10 and the table index in the low 10 bits. Each
 * part int holds a sheet image index in bits 23 to 31 and 10-bit x and y offsets in bits 13 to 22
 * and 3 to 12. computeFrameBounds derives a frame's box from its parts, and the aligned and tiled
 * draw methods use that box before calling drawFrameParts. All state is static, so loadFrames must
 * run before drawing, and each load replaces earlier data.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// Renders sprites
public final class SpriteRenderer {
	private static int sectionCount;

	// [section][frame table index][frame][part] -> encoded integer
	private static int[][][][] frames;
	// [section][frame][frameIndex]
	private static byte[][][] frameAttributes;
	// [section][frameIndex] -> ImageData
	private static ImageData[][] frameSets;

	/**
	 * Shared result of computeFrameBounds (x, y, width, height). Each call overwrites it, so read
	 * the values before the next call.
	 */
	private static int[] scratchFrameBoundsCache = new int[4];

	public static int getFrameCount(int spriteDesc) {
		int section = spriteDesc >> 10;
		// Counts the part lists of one frame table, the same range computeFrameBounds accepts as
		// subIndex.
		return frames[section][spriteDesc & 0x3ff].length;
	}

	public static int getFrameWidth(int spriteDesc, int subIndex) {
		return computeFrameBounds(spriteDesc, subIndex)[2];
	}

	private static int alignStart(int value, int size, int align) {
		// Flag 1 shifts left by half the size and flag 8 by the full size. Value 100 with size 40
		// gives 80 or 60; align 20 sets neither flag.
		if ((align & 1) == 1) {
			value -= size >> 1;
		}
		if ((align & 8) == 8) {
			value -= size;
		}
		return value;
	}

	public static void drawFrameRow(DrawContext ctx, int spriteDesc, int unused1, int unused2, int startY,
									   int widthLimit, int align) {
		Canvas canvas = ctx.canvas;
		int frameWidth = computeFrameBounds(spriteDesc, 0)[2];
		int frameHeight = computeFrameBounds(spriteDesc, 0)[3];
		int x = alignStart(0, frameWidth, align);
		int y = alignEnd(startY, frameHeight, align);
		// The clip cuts off the last tile at widthLimit instead of letting it overrun.
		ctx.saveClip(x, y, widthLimit, frameHeight);
		int limit = x + widthLimit;
		// From x 0 with frame width 30 and limit 100, tiles are drawn at 0, 30, 60 and 90.
		for (int tx = x; tx < limit; tx += frameWidth) {
			drawFrameParts(canvas, tx, y, spriteDesc, 0);
		}
		ctx.restoreClip();
	}

	public static void drawFrameArea(DrawContext ctx, int unusedA, int unusedB, int unusedC, int unusedD,
									int widthLimit, int heightLimit, int align) {
		int spriteDesc = 0;
		int frameWidth = computeFrameBounds(spriteDesc, 0)[2];
		int frameHeight = computeFrameBounds(spriteDesc, 0)[3];
		// Always uses descriptor 0 and align 20, which sets no shift flag, so the area starts at
		// (0, 0) and fills widthLimit by heightLimit column by column.
		int x = alignStart(0, frameWidth, 20);
		int y = alignEnd(0, frameHeight, 20);
		ctx.saveClip(x, y, widthLimit, heightLimit);
		int limit = x + widthLimit;
		for (int tx = x; tx < limit; tx += frameWidth) {
			drawFrameColumn(ctx, spriteDesc, 0, tx, y, heightLimit, 20);
		}
		ctx.restoreClip();
	}

	// a part's 10-bit offset: values above 512 stand for negative ones
	private static int partOffset(int bits) {
		int offset = bits & 0x3ff;
		if (offset > 512) {
			// For example, 1000 gives -23, 1023 gives 0, and 512 stays 512.
			offset = -(1023 - offset);
		}
		return offset;
	}

	public static void drawFrameParts(Canvas canvas, int x, int y, int spriteDesc, int partIndex) {
		int section = spriteDesc >> 10;
		int frameIdx = spriteDesc & 0x3ff;

		ImageData[] sprites;
		int[] parts;
		// A missing section, frame table or part list makes the call draw nothing.
		try {
			sprites = frameSets[section];
			parts = frames[section][frameIdx][partIndex];
		} catch (Exception ignored) {
			return;
		}
		for (int i = 0; i < parts.length; i++) {
			int info = parts[i];

			int spriteId = (info >> 23) & 0x1ff;
			// Each offset is relative to (x, y). A part with sheet image 5 and both offsets 0
			// draws image 5 at (x, y).
			int px = partOffset(info >> 13);
			int py = partOffset(info >> 3);

			canvas.drawImage(sprites[spriteId], x + px, y + py, 20);
		}
	}

	public static void drawFrameAt(Canvas canvas, int x, int y, int spriteDesc, int partIndex, int align) {
		int frameWidth = computeFrameBounds(spriteDesc, partIndex)[2];
		int frameHeight = computeFrameBounds(spriteDesc, partIndex)[3];
		x = alignStart(x, frameWidth, align);
		y = alignEnd(y, frameHeight, align);
		drawFrameParts(canvas, x, y, spriteDesc, partIndex);
	}

	public static void loadFrames(String basePath, int unusedBaseIndex) {
		String metadataPath = basePath + "";

		try {
			InputStream stream = SdkUtils.openStream(metadataPath);
			DataInputStream in = new DataInputStream(stream);

			// Only section 0 is filled, so a descriptor with a higher section falls outside
			// frames.
			sectionCount = 1;
			frames = new int[1][][][];
			frameAttributes = new byte[sectionCount][][];
			frameSets = new ImageData[sectionCount][];

			// Layout, big-endian: a short table count, then for each table an unsigned byte frame
			// count, and for each frame a signed attribute byte, an unsigned byte part count and
			// that many ints.
			int tableCount = in.readShort();
			int[][][] tableData = new int[tableCount][][];
			byte[][] tableAttributes = new byte[tableCount][];
			for (int t = 0; t < tableCount; t++) {
				int frameCount = in.readByte() & 0xff;
				tableData[t] = new int[frameCount][];
				tableAttributes[t] = new byte[frameCount];

				for (int f = 0; f < frameCount; f++) {
					int attrs = in.readByte();
					tableAttributes[t][f] = (byte) attrs;

					int partCount = in.readByte() & 0xff;
					tableData[t][f] = new int[partCount];
					for (int p = 0; p < partCount; p++) {
						try {
							tableData[t][f][p] = in.readInt();
						} catch (Exception ignored) {
						}
					}
				}
			}

			in.close();

			DataInputStream imageStream = new DataInputStream(SdkUtils.openStream(basePath + ""));
			PngSheet sheet = new PngSheet(imageStream);
			// Tables are stored only once the sheet has loaded, so an earlier IOException leaves
			// section 0 null and drawFrameParts draws nothing.
			frames[0] = tableData;
			frameAttributes[0] = tableAttributes;
			frameSets[0] = sheet.frames;
			sheet.frames = null;
			imageStream.close();
		} catch (IOException ignored) {
		}
	}

	public static int getFrameHeight(int spriteDesc, int subIndex) {
		return computeFrameBounds(spriteDesc, subIndex)[3];
	}

	private static int alignEnd(int value, int size, int align) {
		// Flag 2 shifts up by half the height and flag 32 by the full height.
		if ((align & 2) == 2) {
			value -= size >> 1;
		}
		if ((align & 32) == 32) {
			value -= size;
		}
		return value;
	}

	public static void drawFrameColumn(DrawContext ctx, int spriteDesc, int partIndex, int startX, int startY,
										   int heightLimit, int align) {
		Canvas canvas = ctx.canvas;
		int frameWidth = computeFrameBounds(spriteDesc, partIndex)[2];
		int frameHeight = computeFrameBounds(spriteDesc, partIndex)[3];
		int x = alignStart(startX, frameWidth, align);
		int y = alignEnd(startY, frameHeight, align);
		ctx.saveClip(x, y, frameWidth, heightLimit);
		// Copies go down from y to y + heightLimit, clipped to one frame width.
		int limit = y + heightLimit;
		for (int ty = y; ty < limit; ty += frameHeight) {
			drawFrameParts(canvas, x, ty, spriteDesc, partIndex);
		}
		ctx.restoreClip();
	}

	private static int[] computeFrameBounds(int spriteDesc, int subIndex) {
		int section = spriteDesc >> 10;
		int frameIdx = spriteDesc & 0x3ff;

		// The extremes start at ±9999 so the first part sets every edge. With no parts the box
		// stays at 9999, 9999 with size -19998.
		int minX = 9999;
		int maxX = -9999;
		int minY = 9999;
		int maxY = -9999;
		int[] bounds = scratchFrameBoundsCache;
		// Zeroed first so an out-of-range descriptor or index returns an empty box at the origin.
		scratchFrameBoundsCache[3] = 0;
		bounds[2] = 0;
		bounds[1] = 0;
		bounds[0] = 0;

		if (section < 0 || section >= frames.length) {
			return bounds;
		}

		ImageData[] sprites = frameSets[section];
		if (frameIdx < 0 || frameIdx >= frames[section].length) {
			return scratchFrameBoundsCache;
		}

		if (subIndex < 0 || subIndex >= frames[section][frameIdx].length) {
			return scratchFrameBoundsCache;
		}

		int[] parts = frames[section][frameIdx][subIndex];
		for (int i = 0; i < parts.length; i++) {
			int info = parts[i];

			int spriteId = (info >> 23) & 0x1ff;
			int px = partOffset(info >> 13);
			int py = partOffset(info >> 3);
			ImageData sprite = sprites[spriteId];
			int w = sprite.getWidth();
			int h = sprite.getHeight();

			if (px < minX) {
				minX = px;
			}
			if (py < minY) {
				minY = py;
			}
			// Edges include image sizes: parts at x -5 (width 20) and x 10 (width 8) give minX -5,
			// maxX 18 and width 23.
			if (px + w > maxX) {
				maxX = px + w;
			}
			if (py + h > maxY) {
				maxY = py + h;
			}
		}

		scratchFrameBoundsCache[0] = minX;
		scratchFrameBoundsCache[1] = minY;
		scratchFrameBoundsCache[2] = maxX - minX;
		scratchFrameBoundsCache[3] = maxY - minY;

		return scratchFrameBoundsCache;
	}
}
