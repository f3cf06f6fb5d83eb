/*
 * Downloads a slideshow list as XML over HTTP, caches each slide image in one of 15 numbered
 * record stores beside an index store, and animates the current image sliding onto and off a
 * canvas. configure builds the request URL and calls start, which launches a one-time loader
 * thread to sync the remote list with the cache and a poll thread that decodes the next image
 * whenever requestNextSlide raises pendingCount. Each render call runs update's phase machine and
 * draws, while urlAt maps a tap to the shown slide's link. The threads share static state guarded
 * by the slides, bounds and monitor locks.
 */
package com.jalrorel.sdk.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class SlideshowLoader implements Runnable {

    /**
     * Picks which job run performs: the one-time sync of slides (true) or the poll loop that loads
     * images (false).
     */
    private boolean loadMode = false;
    /**
     * Set only by configure, and only when both of its flags are true; start does nothing while
     * this is false.
     */
    static boolean enabled = false;
    // 0: from top, 1: from bottom, 2/3: from left at top/bottom, 4/5: from right at top/bottom
    private static int slideMode = 2;
    // horizontal alignment: 0 left, 1 right, 2 centered
    private static int horizontalAlign = 2;
    /**
     * Seconds a fully shown slide stays before tryExit starts moving it out.
     */
    private static long delaySeconds = 5;
    /**
     * Seconds phase 0 waits after lastTime before the next slide enters, unless pendingRefresh
     * skips the wait.
     */
    private static long idleSeconds = 1;
    /**
     * Each frame advance moves by step plus accumulator/10 pixels, and accumulator then grows by
     * speed, so with step 1 and speed 5 the frames move 1, 1, 2, 2, 3 pixels.
     */
    private static int step = 1;
    private static int speed = 5;
    /**
     * When true a leaving slide goes back out the side it came from; when false it carries on
     * across to the opposite edge.
     */
    private static boolean wrap = false;
    /**
     * With exactly one slide and repeat true, tryExit keeps it on screen unless the slideshow is
     * suspended.
     */
    private static boolean repeat = true;
    /**
     * Written by the poll thread and read by the render thread; ready is set only after the image
     * and link are loaded and no further request is waiting.
     */
    private static volatile ImageData currentImage = null;
    private static volatile String currentUrl = null;
    private static volatile boolean ready = false;
    // 0: waiting, 1: shown, 2: moving in, 3: moving out
    private static int phase = 0;
    /**
     * x, y, width and height of the current image in slideshow coordinates, shifted by offsetX and
     * offsetY when drawn; the array also locks update.
     */
    private static final int[] bounds = new int[]{0, 0, 0, 0};
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static long lastTime = 0L;
    private static long delta = 0L;
    private static long accumulator = 0L;
    /**
     * Coordinate on the moving axis where the current move stops.
     */
    private static int target = 0;
    /**
     * Off-screen coordinate that a move-out heads for.
     */
    private static int restPosition = 0;
    /**
     * Index into bounds of the coordinate that moves: 0 for x in horizontal modes, 1 for y in
     * vertical ones.
     */
    private static int axis = 0;
    /**
     * True when the moving coordinate increases each frame.
     */
    private static boolean forward = false;
    private static String urlTemplate = null;
    /**
     * Base name of the record stores: the index store uses it alone, and image slot n appends the
     * digits of n.
     */
    private static String storeName = null;
    private static int width = 0;
    private static int height = 0;
    private static final int[] slideshowSize = new int[]{-1, -1};
    // -1: stopped, 0: loading, 1: running, 2: no slides
    private static int status = -1;
    private static volatile boolean running = false;
    /**
     * Slide advances requested but not yet done by the poll thread; it is incremented under the
     * slides lock.
     */
    private static volatile int pendingCount = 0;
    private static final Object monitor = new Object();
    /**
     * -1 before the first slide; the poll thread increments it and wraps it to 0 past the end of
     * slides.
     */
    private static int slideIndex = -1;
    /**
     * Each element is a String[4] of game_id, link, src and timestamp; once an image is stored,
     * src is replaced by its slot number as text.
     */
    private static final Vector slides = new Vector();
    /**
     * Lets start launch the loader thread only once until configure clears it again.
     */
    private static boolean started = false;
    private static boolean initialized = false;
    private static final Object loadLock = new Object();
    private static final Object pollLock = new Object();
    /**
     * Starts true, so nothing enters before resume; while suspended a shown slide leaves at once
     * and the speed-up doubles.
     */
    private static boolean suspended = true;
    /**
     * Lets phase 0 start the next move-in without waiting idleSeconds.
     */
    private static boolean pendingRefresh = false;
    private static final byte[] EMPTY_BYTES = new byte[0];
    private SlideshowLoader(boolean loadMode) {
        this.loadMode = loadMode;
    }

    @Override
    public void run() {
        // Each thread handles only one job, and each job holds its own lock, so two loaders or two
        // poll loops never run at the same time.
        if (this.loadMode) {
            synchronized (loadLock) {
                try {
                    // A null result, after an HTTP failure or XML with no slides, skips the whole
                    // sync, and status is still set below from the slides already held.
                    Vector remote = fetchSlides();
                    if (remote != null) {
                        // Without a readable index the stored slot numbers cannot be trusted, so
                        // every slot and the list are wiped and all slides get downloaded again.
                        Vector cached = loadIndex();
                        if (cached == null) {
                            synchronized (slides) {
                                clearSlideSlots();
                                slides.removeAllElements();
                                cached = null;
                            }
                        }

                        Vector missing = new Vector();

                        for (int i = 0; i < remote.size(); ++i) {
                            String[] slide = (String[]) remote.elementAt(i);
                            boolean found = false;
                            if (cached != null) {
                                for (int j = 0; j < cached.size(); ++j) {
                                    try {
                                        String[] stored = (String[]) cached.elementAt(j);
                                        // A cached entry is reused only when game_id and timestamp
                                        // both match and its slot number parses as non-negative;
                                        // its slot then replaces src, so no download is needed. An
                                        // entry that fails to parse is skipped.
                                        if (stored[0].equals(slide[0]) && stored[3].equals(slide[3])
                                                && Integer.parseInt(stored[2]) >= 0) {
                                            slide[2] = stored[2];
                                            found = true;
                                            break;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            if (found) {
                                // The index is saved after each slide, so the first usable slide
                                // can be shown before the downloads finish; the first slide added
                                // while status is 0 switches it to 1 and queues a slide.
                                synchronized (slides) {
                                    slides.addElement(slide);
                                    saveSlides(slides);
                                    if (getStatus() == 0) {
                                        setStatus(1);
                                        requestNextSlide();
                                        pendingRefresh = true;
                                    }
                                }
                            } else {
                                missing.addElement(slide);
                            }
                        }

                        // drop stored images no longer referenced by any slide
                        for (int slot = 0; slot < 15; ++slot) {
                            // At this point slides holds only reused entries, so every slot they
                            // do not name is deleted before the downloads, which frees slots for
                            // storeSlide.
                            boolean unused = true;

                            for (int j = 0; j < slides.size(); ++j) {
                                if (slot == Integer.parseInt(((String[]) slides.elementAt(j))[2])) {
                                    unused = false;
                                    break;
                                }
                            }

                            if (unused) {
                                synchronized (slides) {
                                    deleteSlot(slot);
                                }
                            }

                            Thread.yield();
                        }

                        for (int i = 0; i < missing.size(); ++i) {
                            String[] slide = (String[]) missing.elementAt(i);
                            byte[] data = null;

                            // Up to two tries per image: an exception and a null response both
                            // lead to a retry.
                            for (int attempt = 0; attempt < 2; ++attempt) {
                                try {
                                    data = SdkUtils.httpRequest(slide[2], "", (byte[]) null);
                                    if (data != null) {
                                        break;
                                    }
                                } catch (Exception e) {
                                    Thread.yield();
                                }
                            }

                            // Images that fail to download are dropped. storeSlide throws when all
                            // 15 slots are full, and that reaches the outer catch, which wipes
                            // everything.
                            if (data != null) {
                                slide[2] = "" + storeSlide(data);
                                synchronized (slides) {
                                    slides.addElement(slide);
                                    saveSlides(slides);
                                    if (getStatus() == 0) {
                                        setStatus(1);
                                        requestNextSlide();
                                        pendingRefresh = true;
                                    }
                                }

                                Thread.yield();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the sync, such as a storage error, clears every stored slot
                    // and the list.
                    synchronized (slides) {
                        clearSlideSlots();
                        slides.removeAllElements();
                        e.printStackTrace();
                    }
                }

                // setStatus leaves status alone if reset stopped the slideshow in the meantime.
                setStatus(slides.size() > 0 ? 1 : 2);
                // Tells pollLoop that an empty list now means there are no slides, rather than
                // that they are still loading.
                initialized = true;
            }
        } else {
            synchronized (pollLock) {
                pollLoop();
            }
        }
    }

    /**
     * Moves bounds[axis] one frame toward target, with entering true for a move-in (phase 2) and
     * false for a move-out (phase 3). It returns false only on the frame that ends a move-out, so
     * that frame is not drawn.
     */
    private static final boolean advance(boolean entering) {
        delta = step + accumulator / 10L;
        accumulator += speed;
        if (suspended) {
            accumulator += speed;
        }

        bounds[axis] = (int) ((forward ? delta : -delta) + (long) bounds[axis]);
        // Reaching or passing target ends the move.
        if (forward && bounds[axis] >= target || !forward && bounds[axis] <= target) {
            lastTime = System.currentTimeMillis();
            // A move-in while suspended is not snapped to target, because tryExit below turns it
            // round at once.
            if (!entering || !suspended) {
                bounds[axis] = target;
            }

            // Finished leaving: back to waiting, and the next slide is queued.
            if (!entering) {
                phase = 0;
                requestNextSlide();
                return false;
            }

            phase = 1;
            if (suspended) {
                tryExit();
            }
        }

        return true;
    }

    private static final boolean tryExit() {
        // Parsed as (shown for delaySeconds and (more than one slide or repeat off)) or suspended,
        // so suspension always starts the exit. The method always returns true, so the frame is
        // drawn.
        if (Math.abs(System.currentTimeMillis() - lastTime) >= delaySeconds * 1000L && (slides.size() > 1 || !repeat) || suspended) {
            target = restPosition;
            // While suspended, accumulator keeps its value so the exit carries on at the speed
            // already reached.
            if (!suspended) {
                accumulator = 0L;
            }

            // Mode 0 leaves upward and mode 1 downward, back the way each came. In horizontal
            // modes, wrap sends modes 4/5 back to the right and 2/3 back to the left; without
            // wrap, 2/3 keep moving right and 4/5 keep moving left.
            if (slideMode != 0) {
                if (slideMode == 1) {
                    forward = true;
                } else if (wrap) {
                    forward = slideMode == 4 || slideMode == 5;
                } else {
                    forward = slideMode == 2 || slideMode == 3;
                }
            } else {
                forward = false;
            }

            phase = 3;
        }

        return true;
    }

    /**
     * Clearing ready stops drawing until the poll thread has loaded the next image, and lastTime
     * restarts the idle wait.
     */
    private static final void requestNextSlide() {
        ready = false;
        lastTime = System.currentTimeMillis();
        synchronized (slides) {
            ++pendingCount;
        }
        wakeWorker();
    }

    private static void wakeWorker() {
        synchronized (monitor) {
            monitor.notify();
        }

        Thread.yield();
    }

    /**
     * Advances the phase machine one frame and returns whether to draw; it does nothing unless
     * status is 1.
     */
    private static boolean update() {
        if (status != 1) {
            return false;
        } else {
            boolean result = false;
            synchronized (bounds) {
                try {
                    switch (phase) {
                        case 0:
                            // A new slide enters only when it is loaded and the slideshow is not
                            // suspended, and either idleSeconds have passed or pendingRefresh is
                            // set.
                            if ((Math.abs(System.currentTimeMillis() - lastTime) >= 1000L * idleSeconds || pendingRefresh) && ready && !suspended) {
                                pendingRefresh = false;
                                bounds[2] = currentImage.getWidth();
                                bounds[3] = currentImage.getHeight();
                                if (slideMode != 0 && slideMode != 1) {
                                    axis = 0;
                                    switch (slideMode) {
                                        case 2:
                                            // Modes 2 and 3 start one pixel past the left edge, at
                                            // the top or bottom; restPosition is that start when
                                            // wrap is on, and just past the right edge otherwise.
                                            bounds[0] = -(bounds[2] + 1);
                                            bounds[1] = 0;
                                            restPosition = wrap ? bounds[0] : width + 1;
                                            forward = true;
                                            break;
                                        case 3:
                                            bounds[0] = -(bounds[2] + 1);
                                            bounds[1] = height - bounds[3];
                                            restPosition = wrap ? bounds[0] : width + 1;
                                            forward = true;
                                            break;
                                        case 4:
                                            bounds[0] = width + 1;
                                            bounds[1] = 0;
                                            restPosition = wrap ? bounds[0] : -(bounds[2] + 1);
                                            forward = false;
                                            break;
                                        case 5:
                                            bounds[0] = width + 1;
                                            bounds[1] = height - bounds[3];
                                            restPosition = wrap ? bounds[0] : -(bounds[2] + 1);
                                            forward = false;
                                            break;
                                        default:
                                            break;
                                    }

                                    switch (horizontalAlign) {
                                        case 0:
                                            target = 0;
                                            break;
                                        case 1:
                                            target = width - bounds[2];
                                            break;
                                        case 2:
                                            // Additive operators bind tighter than shift, so this
                                            // is (width - image width) / 2; a 240-pixel screen and
                                            // a 100-pixel image give 70.
                                            target = width - bounds[2] >> 1;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    axis = 1;
                                    switch (horizontalAlign) {
                                        case 0:
                                            bounds[0] = 0;
                                            break;
                                        case 1:
                                            bounds[0] = width - bounds[2];
                                            break;
                                        case 2:
                                            bounds[0] = width - bounds[2] >> 1;
                                            break;
                                        default:
                                            break;
                                    }

                                    if (slideMode == 0) {
                                        // Vertical modes keep the chosen horizontal alignment.
                                        // Mode 0 drops in from above to y 0, mode 1 rises from
                                        // below to rest on the bottom edge, and both leave the way
                                        // they came.
                                        bounds[1] = -(bounds[3] + 1);
                                        target = 0;
                                        forward = true;
                                    } else {
                                        bounds[1] = height + 1;
                                        target = height - bounds[3];
                                        forward = false;
                                    }

                                    restPosition = bounds[1];
                                }

                                accumulator = 0L;
                                phase = 2;
                                result = true;
                            }
                            break;
                        case 1:
                            result = tryExit();
                            break;
                        case 2:
                            result = advance(true);
                            break;
                        case 3:
                            result = advance(false);
                            break;
                        default:
                            result = false;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }

                // Nothing is drawn while the poll thread is swapping the image.
                return result && ready;
            }
        }
    }

    private static void pollLoop() {
        synchronized (slides) {
            // Runs once per poll thread: if the loader finished with no slides, status becomes 2;
            // cached slides can instead promote status 0 to 1 and queue the first slide.
            if (initialized && slides.size() <= 0) {
                setStatus(2);
            } else {
                if (getStatus() == 0 && slides.size() > 0) {
                    setStatus(1);
                }

                if (getStatus() == 1 && pendingCount == 0) {
                    requestNextSlide();
                    pendingRefresh = true;
                }
            }
        }

        while ((status == 0 || status == 1) && running) {
            if (pendingCount <= 0) {
                synchronized (monitor) {
                    try {
                        // pendingCount is checked again while monitor is held, because wakeWorker
                        // also needs monitor to notify; a request made after the outer check is
                        // therefore not missed.
                        if (pendingCount <= 0 && running) {
                            monitor.wait();
                        }
                        if (!running) {
                            return;
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }

            synchronized (slides) {
                if (pendingCount > 0) {
                    ready = false;

                    // Several requests collapse into one jump: with 3 slides, slideIndex 1 and
                    // pendingCount 2, slideIndex ends at 0 and pendingCount at 0.
                    while (pendingCount > 0) {
                        ++slideIndex;
                        if (slideIndex >= slides.size()) {
                            slideIndex = 0;
                        }

                        --pendingCount;
                    }

                    if (loadSlide(slideIndex)) {
                        if (pendingCount <= 0) {
                            ready = true;
                        }
                    } else {
                        // A slide that fails to load queues one more advance, so the next pass
                        // moves on to the following slide.
                        ++pendingCount;
                    }
                }
            }

            Thread.yield();
        }

    }

    /**
     * Decodes the image stored in the slot named by slide[2] and records its link; any failure,
     * including an index past the end, returns false.
     */
    private static boolean loadSlide(int index) {
        boolean ret = false;

        try {
            if (slides.size() <= index) {
                return false;
            }

            String[] slide = (String[]) slides.elementAt(index);
            byte[] slideData = readSlideData(Integer.parseInt(slide[2]));
            currentImage = ImageData.decode(slideData, 0, slideData.length);
            currentUrl = slide[1];
            ret = currentImage != null && currentUrl != null;
        } catch (Exception e) {
        }
        return ret;
    }

    static final String urlAt(int x, int y) {
        try {
            if (getStatus() == 1 && ready && currentUrl != null && currentUrl.trim().length() > 0) {
                // The hit rectangle is the image's on-screen area, edges included; it counts only
                // while a slide is not in the waiting phase.
                if (phase != 0 && x >= bounds[0] + offsetX && x <= bounds[0] + offsetX + bounds[2] && y >= bounds[1] + offsetY && y <= bounds[1] + offsetY + bounds[3]) {
                    return currentUrl;
                }

                return null;
            }

            return null;
        } catch (Exception e) {
        }

        return null;
    }
    public static final synchronized int getStatus() {
        return status;
    }

    /**
     * Once status is -1 this cannot change it, so a thread still finishing cannot revive a stopped
     * slideshow; only start leaves -1.
     */
    private static synchronized void setStatus(int value) {
        if (status != -1) {
            status = value;
        }
    }

    /**
     * Runs only from the stopped state. It starts a new poll thread every time, but the loader
     * only once per configure.
     */
    public static final void start() {
        if (status == -1 && enabled) {
            reset();
            status = 0;
            if (!started) {
                started = true;
                (new Thread(new SlideshowLoader(true))).start();
                Thread.yield();
            }

            // The running poll thread holds pollLock for its whole loop, so this waits until any
            // earlier poll thread has left that loop.
            synchronized (pollLock) {
                running = true;
            }
            (new Thread(new SlideshowLoader(false))).start();
            Thread.yield();
        }
    }

    /**
     * Wakes the poll thread so that it sees running is false and returns.
     */
    public static final void reset() {
        setStatus(-1);
        running = false;
        pendingCount = 0;
        slideIndex = -1;
        ready = false;
        currentImage = null;
        currentUrl = null;
        phase = 0;
        lastTime = 0L;
        suspended = true;
        pendingRefresh = false;
        wakeWorker();
    }

    public static final void suspend() {
        suspended = true;
    }

    public static final void resume() {
        if (enabled && suspended) {
            // pendingRefresh lets the next slide enter at once, without the idle wait.
            pendingRefresh = true;
            suspended = false;
        }
    }

    public static final void configure(int mode, int align, int x, int y) {
        slideMode = mode;
        horizontalAlign = align;
        String adUrl = Localizer.get("SADURL");
        String storePath = LicenseCache.getStorePath() + "";
        int screenWidth = LicenseCache.configA;
        int screenHeight = LicenseCache.configB;
        int port = LicenseCache.getMajorVersion();
        int product = LicenseCache.getMinorVersion();
        // With both flags off nothing changes except slideMode and horizontalAlign.
        if (Localizer.getBoolean("SSAD", false) && Localizer.getBoolean("", false)) {
            enabled = true;
            width = screenWidth;
            height = screenHeight;
            urlTemplate = adUrl != null ? adUrl : new String(EMPTY_BYTES);
            // The first parameter joins with '?' when the URL has no query yet and with '&'
            // otherwise, giving for example ?width=240&port=1&prod=2.
            boolean noQuery = urlTemplate.indexOf("?") == -1;
            urlTemplate = new StringBuilder().append(urlTemplate).append(noQuery ? "?" : "&").append("width").append("=").append(width).toString();
            port = port >= 0 ? port : LicenseCache.getMajorVersion();
            urlTemplate = new StringBuilder().append(urlTemplate).append("&").append("port").append("=").append(port).toString();
            product = product >= 0 ? product : LicenseCache.getMinorVersion();
            urlTemplate = new StringBuilder().append(urlTemplate).append("&").append("prod").append("=").append(product).toString();
            storeName = storePath;
            offsetX = x;
            offsetY = y;
            // Clearing started and initialized makes the next start run a fresh loader; start does
            // nothing if the slideshow is already running.
            synchronized (slides) {
                slides.removeAllElements();
                started = false;
                initialized = false;
            }

            start();
        }
    }

    private static Vector fetchSlides() {
        Vector result = null;

        try {
            byte[] response = SdkUtils.httpRequest(urlTemplate, "", (byte[]) null);
            if (response == null) {
                return null;
            }

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new InputStreamReader(new ByteArrayInputStream(response)));
            Vector parsed = new Vector();
            String[] slide = null;

            // XmlPullParser events 1, 2 and 3 are END_DOCUMENT, START_TAG and END_TAG; a slide is
            // added when its end tag closes, and parse errors return null.
            while (true) {
                int event = parser.next();
                if (event == 1) {
                    if (parsed.size() > 0) {
                        result = parsed;
                    }

                    return result;
                }

                if (event == 2) {
                    if ("slideshow".equals(parser.getName())) {
                        try {
                            slideshowSize[0] = Integer.parseInt(parser.getAttributeValue((String) null, "width"));
                            slideshowSize[1] = Integer.parseInt(parser.getAttributeValue((String) null, "height"));
                        } catch (Exception e) {
                        }
                    } else if ("slide".equals(parser.getName())) {
                        slide = new String[]{parser.getAttributeValue((String) null, "game_id"), parser.getAttributeValue((String) null, "link"), parser.getAttributeValue((String) null, "src"), parser.getAttributeValue((String) null, "timestamp")};
                    }
                } else if (event == 3 && "slide".equals(parser.getName()) && slide != null) {
                    parsed.addElement(slide);
                    slide = null;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * The index is an int count followed by four UTF strings per slide; a missing store, a zero
     * count or a read error all give null.
     */
    private static Vector loadIndex() {
        try {
            byte[] slideData = readSlideData(-1);
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(slideData));
            int count = input.readInt();
            if (count > 0) {
                Vector list;
                for (list = new Vector(count); count > 0; --count) {
                    String[] slide = new String[4];

                    for (int field = 0; field < slide.length; ++field) {
                        slide[field] = input.readUTF();
                    }

                    list.addElement(slide);
                }

                input.close();
                return list;
            }
        } catch (Exception e) {
        }

        return null;
    }

    // the link (index 1) is not persisted
    private static void saveSlides(Vector list) throws BaseServiceException, IOException {
        // The index store is deleted and created again, so its data is the store's only record,
        // the one readSlideData fetches as record 1.
        RecordStore indexStore = null;

        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            int size = list.size();
            output.writeInt(size);

            for (int i = 0; i < size; ++i) {
                String[] slide = (String[]) list.elementAt(i);

                for (int field = 0; field < slide.length; ++field) {
                    output.writeUTF(field == 1 ? "" : slide[field]);
                }
            }

            buffer.flush();
            byte[] data = buffer.toByteArray();
            buffer.close();
            deleteSlot(-1);
            indexStore = RecordStore.openRecordStore(storeName, true);
            indexStore.addRecord(data, 0, data.length);
        } finally {
            if (indexStore != null) {
                try {
                    indexStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    // slot -1 is the slide index, 0..14 hold the images
    private static byte[] readSlideData(int slot) throws BaseServiceException {
        RecordStore slideStore = null;

        try {
            // The store is opened without creating it, so a missing slot or index throws instead
            // of returning empty data.
            slideStore = RecordStore.openRecordStore(new StringBuilder().append(storeName).append(slot >= 0 ? "" + slot : "").toString(), false);
            return slideStore.getRecord(1);
        } finally {
            if (slideStore != null) {
                try {
                    slideStore.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    private static void deleteSlot(int slot) {
        try {
            RecordStore.deleteRecordStore(new StringBuilder().append(storeName).append(slot >= 0 ? "" + slot : "").toString());
        } catch (Exception e) {
        }
    }

    private static final void clearSlideSlots() {
        // Slot -1 is the index and 0 to 14 are the images.
        for (int slot = -1; slot < 15; ++slot) {
            deleteSlot(slot);
        }
    }

    private static int storeSlide(byte[] data) throws Exception {
        // Each pass opens or creates slot n's store and skips it if it already holds a record;
        // continue still runs the finally block, which closes the store.
        for (int slot = 0; slot < 15; ++slot) {
            RecordStore slideStore = null;

            try {
                slideStore = RecordStore.openRecordStore(new StringBuilder().append(storeName).append("").append(slot).toString(), true);
                if (slideStore.getNumRecords() != 0) {
                    continue;
                }

                slideStore.addRecord(data, 0, data.length);
            } finally {
                if (slideStore != null) {
                    try {
                        slideStore.closeRecordStore();
                    } catch (Exception e) {
                    }
                }

            }

            // Returns the first slot that was empty; when all 15 are full, the method throws.
            return slot;
        }

        throw new Exception();
    }

    static final void render(Canvas g) {
        // update runs on every call, even with a null canvas, so the animation keeps advancing
        // while nothing is drawn.
        boolean visible = update();
        if (g != null & visible) {
            try {
                g.drawImage(currentImage, bounds[0] + offsetX, bounds[1] + offsetY, 20);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
