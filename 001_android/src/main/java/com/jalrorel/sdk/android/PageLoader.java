/*
 * Background thread that downloads the owner's page URL and gives the HTML to the owner's web
 * view. On a 200 response it decodes the body in the server's charset, shows the loading page,
 * waits half a second, then posts the load to the handler's thread. On every outcome it
 * disconnects and schedules a timeout task using the owner's load timeout.
 */
package com.jalrorel.sdk.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class PageLoader extends Thread {
    final HtmlView owner;

    PageLoader(HtmlView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(owner.pageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", HtmlView.userAgent);
            connection.connect();
            // Any status other than 200 loads nothing and is not reported.
            if (connection.getResponseCode() == 200) {
                // the charset the server names in the content type
                String type = connection.getContentType();
                // Takes everything after "charset=", so "text/html; charset=ISO-8859-1" gives
                // "ISO-8859-1"; with no charset, UTF-8 is used.
                int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
                String encoding = at < 0 ? null : type.substring(at + 8).trim();
                if (encoding == null) {
                    encoding = "utf-8";
                }
                byte[] data = HtmlView.readBytes(connection);
                // An unknown charset name throws UnsupportedEncodingException, which is an
                // IOException, so nothing is loaded.
                String res = new String(data, encoding);
                owner.handler.sendMessageDelayed(owner.handler.obtainMessage(3), 0L);
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final String charset = encoding;
                // the web view takes calls on the UI thread only
                owner.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        owner.loadDataWithBaseURL("", res, "text/html", charset, null);
                    }
                });
            }
        } catch (IOException e) {
            System.out.println("error: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            TimeoutTimer.getInstance().scheduleTask(new PageTimeoutTask(owner), owner.loadTimeout);
        }
    }
}
