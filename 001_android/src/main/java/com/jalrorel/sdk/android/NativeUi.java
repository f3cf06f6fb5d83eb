package com.jalrorel.sdk.android;

public class NativeUi
implements Bridge {
    private static ListenerRegistry listeners = new ListenerRegistry();
    private ScreenManager renderer;
    private AnimatedText textFeed;
    private boolean initialized = false;
    private DrawContext paintHandler = null;
    private boolean fullScreen = false;

    private Action createPanel(Screen screen, ScreenManager screenManager) {
        screenManager.pushScreen(screen);
        return new DelegatingAction(this, screenManager, screen);
    }

    public static void dispatchEvent(int n) {
        listeners.callListener(n, null);
    }

    public static void dispatchEvent(int n, Object object) {
        listeners.callListener(n, object);
    }

    public static void postMessage(String title, String text) {
        if (ScreenManager.instance != null) {
            TextMessage message = new TextMessage(title, text);
            ScreenManager.instance.post(message);
        }
    }

    private static String[] extractLabels(Endpoint[] arrendpoint) {
        String[] arrstring = new String[arrendpoint.length];
        for (int i = 0; i < arrendpoint.length; ++i) {
            arrstring[i] = arrendpoint[i].label;
        }
        return arrstring;
    }

    public static void destroyListener(int n) {
        ListenerRegistry listenerRegistry = listeners;
        synchronized (listenerRegistry.listeners) {
            if (listenerRegistry.listeners[n].size() > 0) {
                listenerRegistry.listeners[n].pop();
                String message = "destroyListener(): id = " + n;
            }
        }
    }

    private boolean isFlagSet() {
        Screen screen;
        boolean bl = false;
        if (this.initialized && (screen = this.renderer.topScreen()) != null) {
            bl = screen.focusable;
        }
        return bl;
    }

    @Override
    public Action createTexture(int slot, int x, int y, int anchor, int count, ResultListener pressListener, ResultListener closeListener) {
        Action action;
        SplashScreen splashScreen = new SplashScreen(count);
        if ((anchor & 1) == 1) {
            x -= splashScreen.getWidth() >> 1;
        }
        if ((anchor & 8) == 8) {
            x -= splashScreen.getWidth();
        }
        if ((anchor & 64) == 64) {
            y -= splashScreen.getHeight() >> 1;
        }
        if ((anchor & 32) == 32) {
            y -= splashScreen.getHeight();
        }
        splashScreen.setPosition(x, y);
        action = this.createPanel(splashScreen, this.renderer);
        listeners.addListener(1, pressListener);
        listeners.addListener(2, closeListener);
        String message = "showArticlesButton(" + slot + ", " + x + ", " + y + ", " + anchor + ", " + count + ", " + pressListener + ", " + closeListener + ")";
        return action;
    }

    @Override
    public Action createItems(int n, SerializableRecord[] arrserializableRecord, ResultListener resultListener) {
        Action action;
        if (arrserializableRecord == null) {
            action = null;
        } else {
            ArticleList articleList = new ArticleList();
            articleList.setItems(arrserializableRecord);
            action = this.createPanel(articleList, this.renderer);
            listeners.addListener(0, resultListener);
            String message = "showArticles(" + n + ", " + arrserializableRecord + ", " + resultListener + ")";
        }
        return action;
    }

    @Override
    public Action createDialog(String title, String text, ButtonSpec[] arrbuttonSpec, Endpoint okEndpoint, Endpoint cancelEndpoint, ResultListener resultListener) {
        Action action = this.createPanel(new InputBox(title, text, arrbuttonSpec, okEndpoint.label, cancelEndpoint.label), this.renderer);
        listeners.addListener(5, resultListener);
        String message = "showInputBox(" + title + ", " + text + ", " + arrbuttonSpec + ", " + okEndpoint + ", " + cancelEndpoint + ", " + resultListener + ")";
        return action;
    }

    @Override
    public Action createMenu(String title, String text, Endpoint[] arrendpoint, int n, ResultListener resultListener) {
        MessageBox messageBox = new MessageBox(title, text, NativeUi.extractLabels(arrendpoint), n);
        Action action = this.createPanel(messageBox, this.renderer);
        listeners.addListener(3, resultListener);
        title = "showMessageBox(" + title + ", " + text + ", " + arrendpoint + ", " + n + ", " + resultListener + ")";
        return action;
    }

    @Override
    public Action createOverlay(String title, String text, Endpoint[] arrendpoint, boolean exclusive, Endpoint okEndpoint, Endpoint cancelEndpoint, ResultListener resultListener) {
        SelectBox selectBox = new SelectBox(title, text, NativeUi.extractLabels(arrendpoint), exclusive, okEndpoint.label, cancelEndpoint.label);
        Action action = this.createPanel(selectBox, this.renderer);
        listeners.addListener(4, resultListener);
        title = "showSelectBox(" + title + ", " + text + ", " + arrendpoint + ", " + exclusive + ", " + okEndpoint + ", " + cancelEndpoint + ", " + resultListener + ")";
        return action;
    }

    @Override
    public void setSize(int width, int height) {
        this.renderer = ScreenManager.instance;
        this.renderer.onSizeChanged(width, height);
        if (!this.initialized) {
            DisplayProfile.selectProfile(this.renderer.getHeight(), this.renderer.getWidth());
            SpriteRenderer.loadFrames(DisplayProfile.getAnimationsPath(), 0);
            TextRendererCache.getRenderer(DisplayProfile.getHeadlineFontPath());
            TextRendererCache.getRenderer(DisplayProfile.getMainFontPath());
            TextRendererCache.getRenderer(DisplayProfile.getSansFontPath());
            TextRendererCache.getRenderer(DisplayProfile.getBigFontPath());
            this.paintHandler = null;
            this.textFeed = new AnimatedText();
            this.initialized = true;
        }
        String message = "onDisplayResize(" + width + ", " + height + ")";
    }

    @Override
    public void setListener(Canvas canvas) {
        if (this.initialized) {
            if (this.paintHandler == null) {
                this.paintHandler = new DrawContext(canvas);
            }
            try {
                this.renderer.paintStack(this.paintHandler, this.fullScreen);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void setEnabled(boolean bl) {
        this.fullScreen = bl;
    }

    @Override
    public boolean isReady() {
        boolean bl = false;
        if (this.initialized) {
            Screen screen = this.renderer.topScreen();
            bl = false;
            if (screen != null) {
                bl = true;
            }
            String message = "isActive = " + bl;
        }
        return bl;
    }

    @Override
    public boolean hasFlag(int type, int x, int y) {
        boolean bl = false;
        if (!this.initialized) return bl;
        boolean focusable = this.isFlagSet();
        switch (type) {
            default: {
                break;
            }
            case 0: {
                TouchTracker.onTouch(x, y, 1);
                TouchTracker.recordTap(x, y);
                this.renderer.dispatchPress(x, y);
                break;
            }
            case 1: {
                TouchTracker.onTouch(x, y, 0);
                this.renderer.dispatchDrag(x, y);
                break;
            }
            case 2: {
                TouchTracker.onTouch(x, y, 2);
            }
        }
        if (this.renderer.isPointerPressed() || focusable) {
            bl = true;
        }
        String message = "onPointerEvent(" + type + ", " + x + ", " + y + ") = " + bl;
        return bl;
    }

    @Override
    public boolean isPaused() {
        boolean bl = false;
        if (this.initialized) {
            Screen screen = this.renderer.topScreen();
            bl = false;
            if (screen != null) {
                bl = this.renderer.isTopLayout(screen);
            }
            String message = "isFullScreen = " + bl;
        }
        return bl;
    }

    @Override
    public boolean canSpend(int type, int keyCode) {
        boolean bl;
        if (!this.initialized) {
            bl = false;
        } else {
            bl = this.isFlagSet();
            switch (type) {
                default: {
                    break;
                }
                case 1: {
                    if (keyCode != 7) break;
                    this.renderer.handleBack(1048560);
                }
            }
            String message = "onKeyEvent(" + type + ", " + keyCode + ") = " + bl;
        }
        return bl;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public void release() {
        if (this.initialized) {
            FrameClock.update();
            TouchTracker.update();
            if (TouchTracker.isActive()) {
                this.renderer.dispatchMove(TouchTracker.posX - TouchTracker.prevX - TouchTracker.offsetX, -(TouchTracker.posY - TouchTracker.prevY - TouchTracker.offsetY));
            }
        }
    }

    @Override
    public boolean isActive() {
        return this.fullScreen;
    }
}
