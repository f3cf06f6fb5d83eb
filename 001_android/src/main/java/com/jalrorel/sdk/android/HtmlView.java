package com.jalrorel.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** Web view of a sponsor page; reloads it every loadTimeout seconds while a page address is set. */
public class HtmlView extends WebView {
    static String userAgent = null;
    static String messagePrefix = null;
    static String messageSuffix = null;

    final Handler handler = new PageHandler(this);
    /** no page server address ships with the game: nothing is fetched while this is null */
    String pageUrl = null;
    int loadTimeout;
    String defaultPage = "<html><body></body></html>";
    String loadingPage = "<html><body>...</body></html>";

    public HtmlView(Context context, String name, byte type, int timeoutSeconds) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        userAgent = getSettings().getUserAgentString();
        setWebChromeClient(new JsAlertHandler(this));
        loadTimeout = timeoutSeconds;
        showPage(defaultPage);
        if (pageUrl != null) {
            new PageLoader(this).start();
        }
    }

    void showPage(String html) {
        loadDataWithBaseURL("", html, "text/html", "utf-8", null);
    }

    /** a click on the page opens its address */
    void handleMessage(String url) {
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    static byte[] readBytes(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
