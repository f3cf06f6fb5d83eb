/*
 * Hooks a platform implementation supplies: initialize and dispose, key and purchase handling,
 * readiness, and the title and store name.
 */
package com.jalrorel.sdk.android;

/**
 * @brief Platform extension hooks.
 */
interface Platform {

    void initialize();

    boolean handleKey(int keyCode);

    boolean checkPurchase(int eventCode, Cache ev);

    void dispose();


    boolean isReady();

    String getTitle();

    String getStoreName();
}
