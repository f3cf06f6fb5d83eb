/*
 * Draws the game's 2D canvas operations with OpenGL ES 1.x on an EGL window surface, keeping the
 * GL context, view size, clip and texture bookkeeping in static fields that every instance shares.
 * The surface owner calls init and release, and brackets each frame with beginFrame and endFrame.
 * The first drawing call on a new context runs initGlState, which chooses either the
 * GL_OES_draw_texture path or a textured-quad path. Images become power-of-two textures when they
 * are first drawn, and texture deletions are queued and flushed on later uploads. Rectangles are
 * filled by clearing inside a scissor box that follows the current clip.
 */
package com.jalrorel.sdk.android;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class SurfaceHelper extends Canvas
{

    /**
     * Current surface size in pixels, set by setScreenSize and setViewport; applyClip and the
     * draw-texture path use viewHeight to flip a top-left y into GL's bottom-left origin.
     */
    public static int viewWidth, viewHeight;
    /**
     * Bytes in one GL_FIXED 16.16 value, used to size each direct buffer for its 12 coordinates.
     */
    private static final int BYTES_PER_FIXED16 = 4;
    /**
     * Direct, native-order buffers created by the first drawTextureQuad call and reused for every
     * later quad.
     */
    private static IntBuffer vertexBuffer;
    private static IntBuffer texCoordBuffer;
    private static final Rect tempRect = new Rect();
    private static final Rect savedClip = new Rect();
    /**
     * True once initGlState has configured the current context; release clears it so that the next
     * context is configured again.
     */
    private static boolean initialized = false;
    /**
     * GL strings are probed once per process, and release does not reset this flag.
     */
    private static boolean extensionsChecked = false;
    private static final GlStateSnapshot matrixState = new GlStateSnapshot();
    /**
     * Last id passed to glBindTexture, so bindTexture can skip a repeated bind; textureBound
     * starts false, so the first bind is always issued.
     */
    static private int boundTexture = -1;
    static private boolean textureBound = false;
    /**
     * True when drawImage uses glDrawTexiOES, false for the quad path; initGlState sets it from
     * the gl_tex_oes setting and the extension string.
     */
    private static boolean useDrawTexture = true;
    private static boolean gl10Supported = true;
    /**
     * Scratch array for six 2D points, filled first with vertex positions and then with texture
     * coordinates.
     */
    private static final int[] vertexData = new int[12];

    /**
     * Set by setScreenSize and init and cleared by release; while it is false, queueTextureDelete
     * drops ids.
     */
    public static boolean surfaceReady = false;

    /**
     * Holds the buffered flag from setScreenSize; when it is false, initGlState does nothing.
     */
    private static boolean enabled = true;
    private static GL11 gl = null;
    private static EGL11 egl = null;
    private static EGLDisplay eglDisplay = null;
    private static EGLSurface eglSurface = null;
    private static EGLContext eglContext = null;
    private static GL11Ext glExt = null;
    private static final int GL_BLEND = 3042;
    private static final int GL_SRC_ALPHA = 770;
    private static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;
    private static final int GL_TEXTURE_2D = 0x0DE1;

    /**
     * Set by endFrame when eglSwapBuffers reports EGL_CONTEXT_LOST; nothing here clears it.
     */
    public static boolean contextLost = false;
    private static final int GL_SCISSOR_TEST = 3089;

    private static final int GL_COLOR_BUFFER_BIT = 0x00004000;
    private static final int GL_DEPTH_BUFFER_BIT = 0x00000100;

    private static final int GL_FASTEST = 0x1101;

    private static final int GL_TEXTURE_CROP_RECT_OES = 0x8B9D;
    private static int[] cropRect = new int[4];
    private static int[] textureIdHolder = new int[1];

    /**
     * Paint and Canvas reused by loadTexture to copy an image into its padded power-of-two bitmap.
     */
    private static Paint paint = new Paint();
    private static android.graphics.Canvas canvas = new android.graphics.Canvas();

    /**
     * Creates a GL texture from imageData.bitmap in the current context and returns its id, or -1
     * when there is no context. It also leaves the padded and real sizes in the static
     * textureWidth, textureHeight, imageWidth and imageHeight fields. uploadTexture copies those
     * fields right after the call, so no other load may run in between.
     */
    public static int loadTexture(TextureInfo imageData) {
        int id = -1;

        if (gl != null) {
            gl.glGenTextures(1, textureIdHolder, 0);
            id = textureIdHolder[0];

            gl.glBindTexture(GL_TEXTURE_2D, id);
            boundTexture = id;

            gl.glTexParameterf(GL_TEXTURE_2D,
                    javax.microedition.khronos.opengles.GL10.GL_TEXTURE_MIN_FILTER,
                    javax.microedition.khronos.opengles.GL10.GL_NEAREST);
            gl.glTexParameterf(GL_TEXTURE_2D,
                    javax.microedition.khronos.opengles.GL10.GL_TEXTURE_MAG_FILTER,
                    javax.microedition.khronos.opengles.GL10.GL_LINEAR);

            gl.glTexParameterf(GL_TEXTURE_2D,
                    javax.microedition.khronos.opengles.GL10.GL_TEXTURE_WRAP_S,
                    javax.microedition.khronos.opengles.GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL_TEXTURE_2D,
                    javax.microedition.khronos.opengles.GL10.GL_TEXTURE_WRAP_T,
                    javax.microedition.khronos.opengles.GL10.GL_CLAMP_TO_EDGE);

            // GL_REPLACE makes the texel colour replace the current colour, so the glColor4x value
            // set in setViewport does not tint images.
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

            /* round the texture size up to a power of two;
             * textureWidth will be real size of Texture
             * imageWidth will be real size of Image
             */
            textureHeight = 2;
            // Both sizes start at 2 and double until they cover the image; for example, a 100x30
            // image gives a 128x32 texture.
            textureWidth = 2;

            imageWidth = imageData.bitmap.getWidth();
            imageHeight = imageData.bitmap.getHeight();

            while (textureWidth < imageWidth) {
                textureWidth <<= 1;
            }

            while (textureHeight < imageHeight) {
                textureHeight <<= 1;
            }

            /*create NewBitmap*/
            Bitmap b = Bitmap.createBitmap(
                    textureWidth,
                    textureHeight,
                    Bitmap.Config.ARGB_8888);

            // The image sits at the top-left of the padded bitmap, and the padding is kept out of
            // view by the crop rectangle and by drawTextureQuad's texture coordinates.
            canvas.setBitmap(b);
            canvas.drawBitmap(
                    imageData.bitmap, 0, 0, paint);

            GLUtils.texImage2D(GL_TEXTURE_2D, 0, b, 0);

            /* Crop sides to original dimensions */
            cropRect[0] = 0;
            // The crop starts at row imageHeight and has a negative height, so glDrawTexiOES reads
            // the rows in reverse order and flips the image vertically relative to the texture
            // rows.
            cropRect[1] = imageHeight;
            cropRect[2] = imageWidth;
            cropRect[3] = -imageHeight;
            b.recycle();

            gl.glTexParameteriv(GL_TEXTURE_2D, GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
            // An error here is only logged, and the id is still returned.
            checkGlError("Texture Load GLError 4", false);
        } else {
            Log.e("GL", "GL is NULL");
        }
        return id;
    }

    /**
     * Returns the GL texture behind an image, uploading it first when its upload is pending. When
     * more than 50 ids (half the queue) wait for deletion, they are flushed first. Any ImageData
     * that is not a GlBitmapTexture fails the cast with ClassCastException.
     */
    private final static GlBitmapTexture toGlTexture(ImageData image) {
        if (texturesToDeleteCount > (TEXTURES_TO_DELETE_QUEUE_SIZE >> 1)) {
            flushTextureDeletes();
        }

        final GlBitmapTexture glBitmapTexture = (GlBitmapTexture) image;

        if (glBitmapTexture.uploadPending) {
            uploadTexture(glBitmapTexture);
        }

        return glBitmapTexture;
    }

    /**
     * Records the view size and marks the surface ready without making any GL call; buffered=false
     * switches initGlState off.
     */
    public final static void setScreenSize(int width, int height, boolean buffered) {
        enabled = buffered;
        viewWidth = width;
        viewHeight = height;
        screenRect.set(0, 0, viewWidth, viewHeight);
        surfaceReady = true;
    }

    /**
     * Creates the EGL display, context and window surface for holder and makes them current on the
     * calling thread. It asks for configs with no depth buffer and takes the first one returned. A
     * GL error afterwards throws through checkGlError.
     */
    public static void initEgl(SurfaceHolder holder) {
        egl = (EGL11) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(eglDisplay, version);

        int[] configSpec = {
            EGL10.EGL_DEPTH_SIZE, 0,
            EGL10.EGL_NONE
        };
        EGLConfig[] eglConfigs = new EGLConfig[1];
        int[] configCount = new int[1];
        egl.eglChooseConfig(eglDisplay, configSpec, eglConfigs, 1, configCount);

        EGLConfig eglConfig = eglConfigs[0];

        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, null);

        eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);

        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        gl = (GL11) eglContext.getGL();
        glExt = (GL11Ext) gl;

        checkGlError("initGL", true);
    }

    /**
     * Sets up a new context and viewport, then uploads the known textures again, because texture
     * ids from an earlier context are not valid in the new one.
     */
    public static void init(SurfaceHolder holder, int width, int height) {
        Log.d("OGL_GRAPHX", "MidletOGL_init");

        initEgl(holder);
        setViewport(width, height);
        // reload the textures into the new context
        texturesToDeleteCount = 0;
        // Queued ids from the old context were dropped just above. Only entries with a bitmap and
        // a non-negative id, which were loaded before, get a new id. The Vector's lock keeps the
        // list from changing during the pass.
        synchronized (pendingTextures) {
            final int size = pendingTextures.size();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    final Object texture = pendingTextures.get(i);
                    if (texture != null) {
                        final TextureInfo image = (TextureInfo) texture;
                        if ((image.bitmap != null) && (image.textureId >= 0)) {
                            image.textureId = loadTexture(image);
                        }
                    }
                }
            }
        }

        surfaceReady = true;
    }

    /**
     * Replaces t's texture with a fresh upload of its bitmap and copies loadTexture's static size
     * results into t. Without a context or a bitmap it does nothing, and uploadPending stays true,
     * so the next draw tries again.
     */
    public static final void uploadTexture(GlBitmapTexture t) {
        if (gl != null) {
            if (t != null && t.glTexture.bitmap != null) {
                // An id of -1 means nothing was uploaded yet; otherwise the old texture is deleted
                // at once rather than queued.
                if (t.glTexture.textureId != -1) {
                    singleTextureId[0] = t.glTexture.textureId;
                    gl.glDeleteTextures(1, singleTextureId, 0);
                }

                if (texturesToDeleteCount > 0) {
                    flushTextureDeletes();
                }

                t.glTexture.textureId = loadTexture(t.glTexture);
                t.textureWidth = textureWidth;
                t.textureHeight = textureHeight;

                t.width = imageWidth;
                t.height = imageHeight;
                t.uploadPending = false;
            }
        }
    }

    /**
     * Draws src as two triangles covering a dstWidth by dstHeight rectangle at the current
     * modelview origin, sampling the top-left srcWidth by srcHeight texels of the padded texture.
     * Values are 16.16 fixed point, so sizes must stay below 32768 for the shifts to fit in an
     * int. transferAlpha swaps the left and right s coordinates, which mirrors the image.
     */
    private static void drawTextureQuad(
            GlBitmapTexture src,
            int dstWidth,
            int dstHeight,
            int srcX,
            int srcY,
            int srcWidth,
            int srcHeight,
            boolean transferAlpha) {
        if (vertexBuffer == null) {
            ByteBuffer vertexByteBuffer =
                    ByteBuffer.allocateDirect(12 * BYTES_PER_FIXED16);
            vertexByteBuffer.order(java.nio.ByteOrder.nativeOrder());
            vertexBuffer = vertexByteBuffer.asIntBuffer();

            ByteBuffer coordByteBuffer =
                    ByteBuffer.allocateDirect(12 * BYTES_PER_FIXED16);
            coordByteBuffer.order(java.nio.ByteOrder.nativeOrder());
            texCoordBuffer = coordByteBuffer.asIntBuffer();
        }

        // The six points are (0,h), (0,0), (w,0) and (0,h), (w,0), (w,h): two triangles that share
        // the diagonal.
        int h = dstHeight << 16;
        int w = dstWidth << 16;

        vertexData[0] = 0;
        vertexData[1] = h;
        vertexData[2] = 0;

        vertexData[3] = 0;
        vertexData[4] = w;
        vertexData[5] = 0;

        vertexData[6] = 0;
        vertexData[7] = h;
        vertexData[8] = w;

        vertexData[9] = 0;
        vertexData[10] = w;
        vertexData[11] = h;

        // The positions are copied into the buffer here, before vertexData is overwritten with
        // texture coordinates.
        vertexBuffer.position(0);
        vertexBuffer.put(vertexData);
        vertexBuffer.position(0);

        int textureId = src.glTexture.textureId;
        int texW = src.textureWidth;
        int texH = src.textureHeight;

        int h0;
        int w0;
        int h1;
        int w1;

        // texture coordinates in 16.16 fixed point; the flag mirrors them horizontally
        if (transferAlpha) {
            h1 = (0 << 16) / texW;
            w0 = (0 << 16) / texH;
            h0 = ((0 + srcWidth) << 16) / texW;
            w1 = ((0 + srcHeight) << 16) / texH;
        } else {
            h0 = (0 << 16) / texW;
            w0 = (0 << 16) / texH;
            // Example: srcWidth 100 on a 128-wide texture gives (100 << 16) / 128 = 51200, which
            // is 0.78125 in 16.16, so the padding is never sampled.
            h1 = ((0 + srcWidth) << 16) / texW;
            w1 = ((0 + srcHeight) << 16) / texH;
        }

        // Each vertex takes s from h0 or h1 and t from w0 or w1 in the same order as the
        // positions, so vertex (0,h) gets t = w1, the bottom edge of the image region.
        vertexData[0] = h0;
        vertexData[1] = w1;

        vertexData[2] = h0;
        vertexData[3] = w0;

        vertexData[4] = h1;
        vertexData[5] = w0;

        vertexData[6] = h0;
        vertexData[7] = w1;

        vertexData[8] = h1;
        vertexData[9] = w0;

        vertexData[10] = h1;
        vertexData[11] = w1;

        texCoordBuffer.position(0);
        texCoordBuffer.put(vertexData);
        texCoordBuffer.position(0);

        javax.microedition.khronos.opengles.GL10 gl10 = gl;
        gl10.glVertexPointer(2, javax.microedition.khronos.opengles.GL10.GL_FIXED, 0,
                vertexBuffer);
        gl10.glTexCoordPointer(2, javax.microedition.khronos.opengles.GL10.GL_FIXED, 0,
                texCoordBuffer);

        // The bind goes through the cache, so repeated draws of one image skip glBindTexture.
        bindTexture(textureId);

        gl.glDrawArrays(javax.microedition.khronos.opengles.GL10.GL_TRIANGLES, 0, 6);
    }

    private static final int NO_ERROR = -1;

    /**
     * Returns true when glGetError reports no error, reading one queued error per call. Without a
     * context it logs the sentinel -1, which is not a GL error code. In any failing case it throws
     * when crashOnFail is set and otherwise returns false.
     */
    public static boolean checkGlError(String op, boolean crashOnFail) {
        int error = NO_ERROR;
        if (gl != null) {
            error = gl.glGetError();
            if (error == javax.microedition.khronos.opengles.GL10.GL_NO_ERROR) {
                return true;
            }
        }
        Log.e("OGL_GRAPHX", op + " error: " + error);

        if (crashOnFail) {
            throw new RuntimeException("MidletOGL " + op + " error: " + error);
        }

        return false;

    }

    /**
     * Issues glBindTexture only when texture differs from the cached binding or nothing has been
     * bound yet; loadTexture updates boundTexture when it binds directly.
     */
    public static void bindTexture(int texture) {
        if (texture != boundTexture || textureBound == false) {
            boundTexture = texture;
            textureBound = true;
            gl.glBindTexture(javax.microedition.khronos.opengles.GL10.GL_TEXTURE_2D, texture);
        }
    }

    /**
     * Stores the new size and sets a bottom-left-origin orthographic projection plus blend,
     * texture and flat-shading state on the current context. It needs a live context, since gl is
     * used without a null check, and any GL error throws.
     */
    public static void setViewport(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        screenRect.set(0, 0, viewWidth, viewHeight);
        final javax.microedition.khronos.opengles.GL10 gl10 = gl;
        gl10.glViewport(0, 0, w, h);

        gl10.glMatrixMode(javax.microedition.khronos.opengles.GL10.GL_PROJECTION);
        gl10.glLoadIdentity();
        gl10.glOrthox(0, w, 0, h, 0, 1);
        gl10.glShadeModel(javax.microedition.khronos.opengles.GL10.GL_FLAT);

        gl.glEnable(GL_BLEND);//alpha channel
        gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4x(0, 0, 0, 0);
        gl.glEnable(GL_TEXTURE_2D);
        gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL_FASTEST);
        gl10.glClearColor(0, 0, 0, 1);
        gl.glShadeModel(javax.microedition.khronos.opengles.GL10.GL_FLAT);
        gl10.glDisable(javax.microedition.khronos.opengles.GL10.GL_DEPTH_TEST);
        gl10.glDisable(javax.microedition.khronos.opengles.GL10.GL_DITHER);
        gl10.glDisable(javax.microedition.khronos.opengles.GL10.GL_LIGHTING);
        checkGlError("GL setScreenSize", true);
    }
    /**
     * The delete queue holds at most 100 ids: queueTextureDelete throws once it is full, and
     * toGlTexture flushes it once it holds more than 50.
     */
    private static final int TEXTURES_TO_DELETE_QUEUE_SIZE = 100;
    private static int[] singleTextureId = new int[1];
    private static int[] texturesToDelete = new int[TEXTURES_TO_DELETE_QUEUE_SIZE];
    private static int texturesToDeleteCount = 0;
    /**
     * Guards texturesToDelete and its count between queueTextureDelete and flushTextureDeletes.
     */
    private static Object deleteLock = new Object();

    /**
     * Queues a texture id for a later flushTextureDeletes instead of calling GL, so it needs no
     * current context. While the surface is not ready, the id is dropped.
     */
    public static final void queueTextureDelete(final int id) {
        if (surfaceReady) {
            synchronized (deleteLock) {
                if (texturesToDeleteCount >= TEXTURES_TO_DELETE_QUEUE_SIZE) {
                    throw new RuntimeException("texturesToDeleteQueue error! TEXTURES_TO_DELETE_QUEUE_SIZE is too small!!!");
                }

                texturesToDelete[texturesToDeleteCount++] = id;
            }
        }
    }
    /**
     * Textures that init uploads again into each new context; init reads the list under the
     * Vector's own lock.
     */
    protected static Vector pendingTextures = new Vector();
    /**
     * Current clip in screen pixels after translation, with a top-left origin; the field is
     * static, so all instances share one clip.
     */
    private static Rect clipRect = new Rect(0, 0, 0, 0);
    /**
     * Whole-view rectangle: the bound that setClip intersects with and the clip that frames and
     * initGlState reset to.
     */
    private static Rect screenRect = new Rect(0, 0, 0, 0);
    /**
     * Results of the last loadTexture call: the padded power-of-two size and the real image size.
     */
    private static int textureWidth = 0;
    private static int textureHeight = 0;
    private static int imageWidth = 0;
    private static int imageHeight = 0;

    private int clipX = 0;
    private int clipY = 0;
    private int clipWidth = 0;
    private int clipHeight = 0;
    private int clipAlpha = 0;
    private boolean clipSet = false;
    private int frameClipX = 0;
    private int frameClipY = 0;

    /**
     * Detaches and destroys the EGL surface and context and terminates the display. gl is then
     * null, so initGlState returns early until init builds a new context.
     */
    public static void release() {
        surfaceReady = false;
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);

        gl = null;
        initialized = false;
    }

    /**
     * Clears the frame and resets the clip to the whole view. The scissor test is enabled here and
     * disabled in endFrame, so draws belong between the two calls.
     */
    public static final void beginFrame() {
        gl.glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        gl.glEnable(GL_SCISSOR_TEST);

        gl.glScissor(0, 0, viewWidth, viewHeight);
        clipRect.set(screenRect);
    }

    /**
     * Presents the frame and records a lost context in contextLost; no other EGL error is acted
     * on.
     */
    public static final void endFrame() {
        gl.glDisable(GL_SCISSOR_TEST);

        egl.eglSwapBuffers(eglDisplay, eglSurface);
        int error = egl.eglGetError();
        if (error == EGL11.EGL_CONTEXT_LOST) {
            System.out.println("EGL11.EGL_CONTEXT_LOST");
            contextLost = true;
        }
    }

    /**
     * Converts clipRect from a top-left to GL's bottom-left origin for the scissor box; for
     * example, viewHeight 480 with top 10 and height 100 gives scissor y = 480 - 10 - 100 = 370.
     */
    public static final void applyClip() {

        gl.glScissor(clipRect.left, viewHeight - clipRect.top - clipRect.height(), clipRect.width(), clipRect.height());
    }

    /**
     * clipRect is kept in translated coordinates, so the translation is subtracted to report the
     * clip in the caller's coordinates.
     */
    @Override
    public int getClipX() {
        return clipRect.left - translateX;
    }

    @Override
    public int getClipY() {
        return clipRect.top - translateY;
    }

    @Override
    public int getClipHeight() {
        return clipRect.height();
    }

    @Override
    public int getClipWidth() {
        return clipRect.width();
    }

    /**
     * Configures the current context for 2D drawing once per context, and drawing methods call it
     * lazily. It pushes the modelview, projection and texture matrices to save them, and probes
     * the GL strings once per process to choose glDrawTexiOES or textured quads. It then sets the
     * state that path needs and resets the clip to the whole view.
     */
    public static final void initGlState() {
        if (!enabled || initialized || (gl == null)) {
            return;
        }

        if (!extensionsChecked) {
            // Concatenating with "" turns a null result from glGetString into "null", so the
            // contains checks below cannot throw.
            String extensions = "" + gl.glGetString(GL10.GL_EXTENSIONS);
            String glVersion = "" + gl.glGetString(GL10.GL_VERSION);
            String vendor = "" + gl.glGetString(GL10.GL_VENDOR);

            boolean pixelFlinger = vendor.contains("PixelFlinger");
            boolean isVersion10 = glVersion.contains("1.0");
            boolean vboUsable = !pixelFlinger && (!isVersion10 || extensions.contains("vertex_buffer_object"));

            String log = "" + (pixelFlinger ? "1" : "0");
            log += isVersion10 ? "1" : "0";
            log += vboUsable ? "1" : "0";
            log += gl10Supported ? "1" : "0";

            // glDrawTexiOES is used only when the gl_tex_oes setting allows it (default true) and
            // the driver lists GL_OES_draw_texture.
            boolean useOES = Localizer.getBoolean("gl_tex_oes", true);
            useDrawTexture = useOES && extensions.contains("GL_OES_draw_texture");
            // Any version string containing 1.0 marks the driver as OpenGL ES 1.0, which is logged
            // as unsupported.
            gl10Supported = !isVersion10;
            if (!gl10Supported) {
                Log.e("[GL]", "OpenGL 1.0 in not supported!");
            }

            extensionsChecked = true;
        }


        // Saving modelview matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        // Saving projection matrix
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        // Saving texture matrix
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        matrixState.save(gl);

        // Draw-texture path: a projection with a bottom-left origin, and every client array turned
        // off, since glDrawTexiOES reads no vertex arrays.
        if (useDrawTexture) {
            final GL10 gl10 = gl;
            final int w = viewWidth;
            final int h = viewHeight;

            gl10.glViewport(0, 0, w, h);
            gl10.glMatrixMode(GL10.GL_PROJECTION);
            gl10.glLoadIdentity();
            gl10.glOrthox(0, w, 0, h, 0, 1);

            gl10.glEnable(GL10.GL_BLEND);
            // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends premultiplied-alpha colours; it replaces
            // the GL_SRC_ALPHA factor set by setViewport.
            gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl10.glEnable(GL10.GL_TEXTURE_2D);
            gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
            gl10.glShadeModel(GL10.GL_FLAT);
            gl10.glDisable(GL10.GL_DEPTH_TEST);
            gl10.glDisable(GL10.GL_DITHER);
            gl10.glDisable(GL10.GL_LIGHTING);

            gl10.glFrontFace(GL10.GL_CCW);

            gl10.glEnable(GL_SCISSOR_TEST);
            gl10.glDisableClientState(javax.microedition.khronos.opengles.GL10.GL_COLOR_ARRAY);
            gl10.glDisableClientState(javax.microedition.khronos.opengles.GL10.GL_NORMAL_ARRAY);
            gl10.glDisableClientState(javax.microedition.khronos.opengles.GL10.GL_TEXTURE_COORD_ARRAY);
            gl10.glDisableClientState(javax.microedition.khronos.opengles.GL10.GL_VERTEX_ARRAY);

        } else {
            final GL10 gl10 = gl;
            final int w = viewWidth;
            final int h = viewHeight;

            // configure the GL viewport
            gl10.glViewport(0, 0, w, h);
            // set the projection matrix
            gl10.glMatrixMode(GL10.GL_PROJECTION);
            gl10.glLoadIdentity();
            // gluOrtho2D with bottom h and top 0 gives a top-left origin with y pointing down, so
            // drawImage can translate by canvas coordinates directly.
            GLU.gluOrtho2D(gl10, 0f, w, h, 0f);
            // reset the modelview matrix
            gl10.glMatrixMode(GL10.GL_MODELVIEW);
            gl10.glLoadIdentity();
            gl10.glDisable(GL10.GL_DITHER);
            gl10.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_FASTEST);

            // set scissor
            gl10.glEnable(GL10.GL_SCISSOR_TEST);
            // clear
            gl10.glClearColor(0, 0, 0, 1.0f);
            // enable culling
            gl10.glEnable(GL10.GL_CULL_FACE);
            gl10.glShadeModel(GL10.GL_SMOOTH);
            gl10.glFrontFace(GL10.GL_CW);

            gl10.glDisable(GL10.GL_DEPTH_TEST);
            gl10.glDisable(GL10.GL_LIGHTING);

            gl10.glEnable(GL10.GL_BLEND);
            gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

            gl10.glEnable(GL10.GL_TEXTURE_2D);

            // drawTextureQuad supplies vertex and texture-coordinate arrays, so these two client
            // states stay enabled on this path.
            gl10.glEnableClientState(javax.microedition.khronos.opengles.GL10.GL_VERTEX_ARRAY);
            gl10.glEnableClientState(javax.microedition.khronos.opengles.GL10.GL_TEXTURE_COORD_ARRAY);

            gl10.glDisableClientState(javax.microedition.khronos.opengles.GL10.GL_COLOR_ARRAY);
            gl10.glDisableClientState(javax.microedition.khronos.opengles.GL10.GL_NORMAL_ARRAY);
        }
        // The clip starts as the whole view and is applied to the scissor box at once.
        clipRect.set(screenRect);
        applyClip();
        initialized = true;
    }

    /**
     * Deletes every queued id in one glDeleteTextures call and empties the queue; it needs a
     * current context, since gl is used directly.
     */
    private static void flushTextureDeletes() {
        synchronized (deleteLock) {
            if (texturesToDeleteCount > 0) {
                gl.glDeleteTextures(texturesToDeleteCount, texturesToDelete, 0);
                texturesToDeleteCount = 0;
            }
        }
    }

    /**
     * Narrows the current clip to its overlap with the given rectangle after adding the
     * translation. A negative size or no overlap leaves an empty clip, so nothing draws until the
     * clip is reset. setEmpty is needed because Rect.setIntersect leaves the rectangle unchanged
     * when there is no overlap.
     */
    @Override
    public void clipRect(int x, int y, int width, int height) {
        if (!initialized) {
            initGlState();
        }

        x += translateX;
        y += translateY;
        tempRect.set(x, y, x + width, y + height);

        // Example: with the clip spanning x 0 to 480, a rectangle at x 400 with width 200 leaves a
        // clip from 400 to 480.
        if (width < 0 || height < 0
                || !clipRect.setIntersect(clipRect, tempRect)) {
            clipRect.setEmpty();
        }

        applyClip();
    }

    /**
     * Replaces the clip with the given rectangle bounded by the view, rather than intersecting it
     * with the current clip as clipRect does.
     */
    @Override
    public void setClip(int x, int y, int width, int height) {
        if (!initialized) {
            initGlState();
        }

        x += translateX;
        y += translateY;
        tempRect.set(x, y, x + width, y + height);

        if (width < 0 || height < 0
                || !clipRect.setIntersect(screenRect, tempRect)) {
            clipRect.setEmpty();
        }

        applyClip();
    }

    /**
     * Draws an image with its anchor point at x, y after translation, uploading its texture first
     * when needed; a null image throws NullPointerException.
     */
    @Override
    public void drawImage(ImageData inputImage, int x, int y, int anchor) {
        if (inputImage == null) {
            throw new NullPointerException("Image is null");
        }

        if (!initialized) {
            initGlState();
        }

        final GlBitmapTexture image = toGlTexture(inputImage);

        if (image == null) {
            return;
        }

        x += translateX;
        y += translateY;
        // anchor bits: 1 horizontal center, 8 right, 2 vertical center, 32 bottom
        if ((anchor & 1) == 1) {
            x -= inputImage.getWidth() >> 1;
        } else if ((anchor & 8) == 8) {
            x -= inputImage.getWidth();
        }
        // Example: a 64x32 image at (100, 200) with anchor 1 | 32 is drawn with its top-left
        // corner at (68, 168).
        if ((anchor & 2) == 2) {
            y -= inputImage.getHeight() >> 1;
        } else if ((anchor & 32) == 32) {
            y -= inputImage.getHeight();
        }

        if (useDrawTexture) {
            bindTexture(image.glTexture.textureId);
            // glDrawTexiOES takes a bottom-left y, so the top edge is flipped; for example,
            // viewHeight 480, y 168 and height 32 give 480 - 168 - 32 = 280.
            final int y0 = (viewHeight - y - image.height);
            glExt.glDrawTexiOES(x, y0, 0, image.width, image.height);
        } else {
            // Quad path: the position goes into a pushed modelview matrix as 16.16 fixed point,
            // and popping it afterwards keeps translations from adding up across draws.
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glPushMatrix();

            gl.glLoadIdentity();
            gl.glTranslatex(x << 16, y << 16, 0);

            drawTextureQuad(image, image.width, image.height, 0, 0, image.width,
                    image.height, false);

            gl.glPopMatrix();
        }
    }

    /**
     * Draws only horizontal and vertical lines, as fills one pixel thick; a diagonal line is only
     * logged. Example: (10,5) to (10,20) becomes fillRect(10, 5, 1, 15), so the length is the
     * absolute difference, and a single point becomes a 1x1 fill.
     */
    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (!initialized) {
            initGlState();
        }

        if (x1 == x2 || y1 == y2) {
            // Use fillRect for axis-aligned lines
            int width = Math.abs(x2 - x1);
            int height = Math.abs(y2 - y1);
            fillRect(Math.min(x1, x2), Math.min(y1, y2), width != 0 ? width : 1, height != 0 ? height : 1);
        } else {
            Log.d("OGL_GRAPHX", "can't drawLine(" + x1 + ", " + y1 + ", " + x2 + ", " + y2 + ")");
        }
    }

    /**
     * Fills by narrowing the scissor to the rectangle and clearing the colour buffer, since
     * glClear honours the scissor test. The clip is saved first and restored afterwards.
     */
    @Override
    public void fillRect(int x, int y, int width, int height) {
        if (!initialized) {
            initGlState();
        }

        savedClip.set(clipRect);
        clipRect(x, y, width, height);

        final int color = currentPaint.getColor();
        // Only the paint's RGB is used, with clear alpha 0; for example, colour 0x336699 gives
        // 0.2, 0.4 and 0.6.
        gl.glClearColor(((color >> 16) & 0xFF) / 255f,
                ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f,
                0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // The clear colour stays at all zeros afterwards, so the next beginFrame clears with that
        // colour.
        gl.glClearColorx(0, 0, 0, 0);

        clipRect.set(savedClip);
        applyClip();
    }

    /**
     * Outlines the rectangle with four fills one pixel thick. The right and bottom edges sit at x
     * + width - 1 and y + height - 1, so the outline covers exactly width by height pixels.
     */
    @Override
    public void drawRect(int x, int y, int width, int height) {
        if (!initialized) {
            initGlState();
        }

        fillRect(x, y, width, 1);
        fillRect(x, y, 1, height);

        fillRect(x, y + height - 1, width, 1);
        fillRect(x + width - 1, y, 1, height);
    }
}
