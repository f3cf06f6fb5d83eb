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
        listeners.callListener2(n, null);
    }

    public static void dispatchEvent(int n, Object object) {
        listeners.callListener2(n, object);
    }

    public static void postMessage(String string2, String string3) {
        if (ScreenManager.instance != null) {
            TextMessage message = new TextMessage(string2, string3);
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

    public static void destroyListener2(int n) {
        ListenerRegistry listenerRegistry = listeners;
        synchronized (listenerRegistry.listeners) {
            if (listenerRegistry.listeners[n].size() > 0) {
                listenerRegistry.listeners[n].pop();
                String string2 = "destroyListener(): id = " + n;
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
    public Action createTexture(int n, int n2, int n3, int n4, int n5, ResultListener resultListener, ResultListener resultListener2) {
        Action action;
        SplashScreen splashScreen = new SplashScreen(n5);
        if ((n4 & 1) == 1) {
            n2 -= splashScreen.getWidth() >> 1;
        }
        if ((n4 & 8) == 8) {
            n2 -= splashScreen.getWidth();
        }
        if ((n4 & 64) == 64) {
            n3 -= splashScreen.getHeight() >> 1;
        }
        if ((n4 & 32) == 32) {
            n3 -= splashScreen.getHeight();
        }
        splashScreen.setPosition(n2, n3);
        action = this.createPanel(splashScreen, this.renderer);
        listeners.addListener2(1, resultListener);
        listeners.addListener2(2, resultListener2);
        String string2 = "showArticlesButton(" + n + ", " + n2 + ", " + n3 + ", " + n4 + ", " + n5 + ", " + resultListener + ", " + resultListener2 + ")";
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
            listeners.addListener2(0, resultListener);
            String string2 = "showArticles(" + n + ", " + arrserializableRecord + ", " + resultListener + ")";
        }
        return action;
    }

    @Override
    public Action createDialog(String string2, String string3, ButtonSpec[] arrbuttonSpec, Endpoint endpoint, Endpoint endpoint2, ResultListener resultListener) {
        Action action = this.createPanel(new InputBox(string2, string3, arrbuttonSpec, endpoint.label, endpoint2.label), this.renderer);
        listeners.addListener2(5, resultListener);
        String string4 = "showInputBox(" + string2 + ", " + string3 + ", " + arrbuttonSpec + ", " + endpoint + ", " + endpoint2 + ", " + resultListener + ")";
        return action;
    }

    @Override
    public Action createMenu(String string2, String string3, Endpoint[] arrendpoint, int n, ResultListener resultListener) {
        MessageBox messageBox = new MessageBox(string2, string3, NativeUi.extractLabels(arrendpoint), n);
        Action action = this.createPanel(messageBox, this.renderer);
        listeners.addListener2(3, resultListener);
        string2 = "showMessageBox(" + string2 + ", " + string3 + ", " + arrendpoint + ", " + n + ", " + resultListener + ")";
        return action;
    }

    @Override
    public Action createOverlay(String string2, String string3, Endpoint[] arrendpoint, boolean bl, Endpoint endpoint, Endpoint endpoint2, ResultListener resultListener) {
        SelectBox selectBox = new SelectBox(string2, string3, NativeUi.extractLabels(arrendpoint), bl, endpoint.label, endpoint2.label);
        Action action = this.createPanel(selectBox, this.renderer);
        listeners.addListener2(4, resultListener);
        string2 = "showSelectBox(" + string2 + ", " + string3 + ", " + arrendpoint + ", " + bl + ", " + endpoint + ", " + endpoint2 + ", " + resultListener + ")";
        return action;
    }

    @Override
    public void setSize(int n, int n2) {
        this.renderer = ScreenManager.instance;
        this.renderer.onSizeChanged(n, n2);
        if (!this.initialized) {
            DisplayProfile.selectProfile(this.renderer.getHeight(), this.renderer.getWidth());
            SpriteRenderer.loadFrames(DisplayProfile.getTheme(), 0);
            TextRendererCache.getRenderer(DisplayProfile.getIcon());
            TextRendererCache.getRenderer(DisplayProfile.getSubtitle());
            TextRendererCache.getRenderer(DisplayProfile.getLayout());
            TextRendererCache.getRenderer(DisplayProfile.getLabel());
            this.paintHandler = null;
            this.textFeed = new AnimatedText();
            this.initialized = true;
        }
        String string2 = "onDisplayResize(" + n + ", " + n2 + ")";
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
            String string2 = "isActive = " + bl;
        }
        return bl;
    }

    @Override
    public boolean hasFlag(int n, int n2, int n3) {
        boolean bl = false;
        if (!this.initialized) return bl;
        boolean bl2 = this.isFlagSet();
        switch (n) {
            default: {
                break;
            }
            case 0: {
                TouchTracker.onTouch(n2, n3, 1);
                TouchTracker.recordTap(n2, n3);
                this.renderer.dispatchPress(n2, n3);
                break;
            }
            case 1: {
                TouchTracker.onTouch(n2, n3, 0);
                this.renderer.dispatchDrag(n2, n3);
                break;
            }
            case 2: {
                TouchTracker.onTouch(n2, n3, 2);
            }
        }
        if (this.renderer.isPointerPressed() || bl2) {
            bl = true;
        }
        String string2 = "onPointerEvent(" + n + ", " + n2 + ", " + n3 + ") = " + bl;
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
            String string2 = "isFullScreen = " + bl;
        }
        return bl;
    }

    @Override
    public boolean canSpend(int n, int n2) {
        boolean bl;
        if (!this.initialized) {
            bl = false;
        } else {
            bl = this.isFlagSet();
            switch (n) {
                default: {
                    break;
                }
                case 1: {
                    if (n2 != 7) break;
                    this.renderer.handleBack(1048560);
                }
            }
            String string2 = "onKeyEvent(" + n + ", " + n2 + ") = " + bl;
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
                this.renderer.dispatchKey(TouchTracker.posX - TouchTracker.prevX - TouchTracker.offsetX, -(TouchTracker.posY - TouchTracker.prevY - TouchTracker.offsetY));
            }
        }
    }

    @Override
    public boolean isActive() {
        return this.fullScreen;
    }
}
