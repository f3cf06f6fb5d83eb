package com.jalrorel.sdk.android;

/**
 * @brief Platform extension hooks.
 */
interface Platform {

    void start();

    boolean handleKey(int keyCode);

    boolean handleEvent(int eventCode, Cache ev);

    void stop();


    boolean isReady();

    String getTitle();

    String getVersion();
}
