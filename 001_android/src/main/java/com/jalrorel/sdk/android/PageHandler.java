/*
 * Switches the owner's shown page on the handler's thread: message 2 shows the default page and 3
 * the loading page; other codes go to the base handler.
 */
package com.jalrorel.sdk.android;

import android.os.Handler;
import android.os.Message;

class PageHandler extends Handler {
    final HtmlView owner;

    PageHandler(HtmlView owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 2:
            owner.showPage(owner.defaultPage);
            break;
        case 3:
            owner.showPage(owner.loadingPage);
            break;
        default:
            super.handleMessage(message);
        }
    }
}
