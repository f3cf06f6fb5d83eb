package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameViewTest {
    private static final int BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, RED = 0xFFFF0000, WHITE = 0xFFFFFFFF;

    static class TestCanvas extends GameCanvas {
        final List<Integer> keys = new ArrayList<>();

        @Override
        protected void paint(Canvas g) {
            ImageData mark = ImageData.createImage(10, 10);
            Canvas mg = mark.getGraphics();
            mg.setColor(0x00FF00);
            mg.fillRect(0, 0, 10, 10);
            g.setColor(0x0000FF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(mark, 50, 50, 1 | 2);
        }

        @Override
        protected void onKeyPress(int keyCode) {
            keys.add(keyCode);
        }
    }

    private final Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    private BasicView view;
    private TestCanvas canvas;

    @Before
    public void setUp() {
        AppCtrl.currentCanvas = null;
        AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
        view = new BasicView(AppCtrl.context);
        AppCtrl.midletview = view;
        // Robolectric's surface gives no canvas: this one draws into a bitmap
        view.holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (p, m, a) -> m.getName().equals("lockCanvas") ? new android.graphics.Canvas(frame) : null);
        view.surfaceCreated(view.holder);
        view.layout(0, 0, 100, 100);
        canvas = new TestCanvas();
        AppCtrl.currentCanvas = canvas;
    }

    @Test
    public void frameOfTheCurrentCanvasIsPaintedThroughBasicView() {
        canvas.repaint();

        assertEquals(BLUE, frame.getPixel(44, 50));
        assertEquals(GREEN, frame.getPixel(45, 45));
        assertEquals(GREEN, frame.getPixel(54, 54));
        assertEquals(BLUE, frame.getPixel(55, 55));
    }

    @Test
    public void clipTranslateAnchorsAndSubImages() {
        ImageData image = ImageData.createImage(40, 40);
        Canvas g = image.getGraphics();
        g.translate(10, 10);
        g.setClip(0, 0, 10, 10);
        g.clipRect(5, 5, 20, 20);
        assertEquals(5, g.getClipX());
        assertEquals(5, g.getClipWidth());
        g.setColor(0xFF0000);
        g.fillRect(-10, -10, 40, 40);
        assertEquals(WHITE, image.bitmap.getPixel(14, 14));
        assertEquals(RED, image.bitmap.getPixel(15, 15));
        assertEquals(RED, image.bitmap.getPixel(19, 19));
        assertEquals(WHITE, image.bitmap.getPixel(20, 20));

        g.setClip(-10, -10, 40, 40);
        ImageData half = ImageData.createImage(image, 10, 0, 10, 20, 3);
        assertEquals(RED, half.bitmap.getPixel(4, 4));
        assertEquals(WHITE, half.bitmap.getPixel(5, 4));
        g.drawImage(half, 30, 30, 8 | 32);
        assertEquals(WHITE, image.bitmap.getPixel(29, 20));
        assertEquals(RED, image.bitmap.getPixel(30, 20));
        assertEquals(RED, image.bitmap.getPixel(34, 24));
        assertEquals(WHITE, image.bitmap.getPixel(34, 25));
    }

    @Test
    public void androidKeysReachTheCanvasAsJ2meCodes() {
        int[] android = {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_STAR};
        for (int code : android) {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }

        assertEquals(Arrays.asList(1048560, -6, 19, 53, 42), canvas.keys);
        assertEquals(1, canvas.mapKeyCode(19));
    }

    @Test
    public void drawContextClipKeepsItsLeftEdge() {
        Canvas g = ImageData.createImage(40, 40).getGraphics();
        new DrawContext(g).clipRect(5, 6, 10, 10);
        assertEquals(5, g.getClipX());
        assertEquals(6, g.getClipY());
    }

    @Test
    public void surfaceViewIsReadyAgainWhenItsSurfaceIsRecreated() {
        GameSurfaceView glView = new GameSurfaceView(AppCtrl.context);
        glView.layout(0, 0, 100, 100);
        glView.surfaceCreated(glView.holder);
        assertTrue(glView.isReady());
        // back from the background: a new surface, the view keeps its size
        glView.surfaceCreated(glView.holder);
        assertTrue(glView.isReady());
        glView.pause();
    }

    @Test
    public void truecolorFrameOfAPackedSheetLoads() throws Exception {
        // one 1x1 frame whose chunk index is negative: RGBA, no palette
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            z.write(new byte[] {0, 0, (byte) 255, 0, (byte) 255});
        }
        byte[] idat = raw.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(new byte[] {73, 68, 65, 84});
        crc.update(idat);
        ByteArrayOutputStream sheet = new ByteArrayOutputStream();
        sheet.write(new byte[] {72, 71, 73, 77, 0, 0, 0, 9, 0, 1, -1, 1, 1, (byte) (idat.length + 4)});
        sheet.write(idat);
        int c = (int) crc.getValue();
        sheet.write(new byte[] {(byte) (c >>> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});

        PngSheet png = new PngSheet(new ByteArrayInputStream(sheet.toByteArray()));
        assertEquals(GREEN, png.frames[0].bitmap.getPixel(0, 0));
    }

    @Test
    public void spriteFrameIsMeasuredAsItIsDrawn() throws Exception {
        // one frame: a 10x10 image at x -2 (stored as 1021) and at x 3, drawn from -2 to 13
        Field frames = SpriteRenderer.class.getDeclaredField("frames");
        frames.setAccessible(true);
        frames.set(null, new int[][][][] {{{{1021 << 13, 3 << 13}}}});
        Field frameSets = SpriteRenderer.class.getDeclaredField("frameSets");
        frameSets.setAccessible(true);
        frameSets.set(null, new ImageData[][] {{ImageData.createImage(10, 10)}});
        assertEquals(15, SpriteRenderer.getFrameWidth(0, 0));
    }

    @Test
    public void displayManagerFindsBytesByName() throws Exception {
        Field table = Cache2.class.getDeclaredField("table");
        table.setAccessible(true);
        byte[] bytes = {1, 2, 3};
        ((Hashtable) table.get(null)).put("clip", bytes);
        assertSame(bytes, new DisplayManager().loadBytes("clip"));
    }
}
