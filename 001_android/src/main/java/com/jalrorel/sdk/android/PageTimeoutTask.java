package com.jalrorel.sdk.android;

import java.util.TimerTask;

/** Reloads the page of a view that is still on screen. */
final class PageTimeoutTask extends TimerTask {
    private final HtmlView owner;

    PageTimeoutTask(HtmlView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.getParent() != null) {
            new PageLoader(owner).start();
        }
    }
}
