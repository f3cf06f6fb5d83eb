package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        canvas.attach();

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
}
