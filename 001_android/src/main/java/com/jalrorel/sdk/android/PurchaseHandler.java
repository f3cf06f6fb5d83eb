/*
 * Connects the product list under the AMAZONPRDCTS key to a shared static Billing instance and
 * reports billing progress to Initializer. initialize must run first, because the store is created
 * only when that list parses, and until then checkPurchase returns false.
 */
package com.jalrorel.sdk.android;

final class PurchaseHandler extends TokenList implements ProgressListener {

    private static Billing amazonStore = null;

    PurchaseHandler() {
    }

    @Override
    public final void initialize() {
        if (parseValues("AMAZONPRDCTS")) {
            amazonStore = Billing.getInstance(this);
        }
    }

    @Override
    public final void onProgress(String id, int progress, int code) {
        try {
            int index = indexOf(id);
            System.out.println("AA-" + id + "-" + progress + "-" + code + "-" + index);
            // Only progress 0 is reported; any other value is just logged above.
            if (progress != 0) {
                return;
            }
            int state = 3;
            int result = code;
            // Code 3 is reported as state 0 with result -1; any other code is reported as state 3
            // with the code passed through.
            if (code == 3) {
                state = 0;
                result = -1;
            }
            Initializer.onPurchaseResult(state, index, -1, 4, result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final synchronized boolean checkPurchase(int key, Cache nativeMenu) {
        boolean ret = false;

        setLabel(Localizer.get(Localizer.KEY_WAIT_LABEL) + ": 999");

        if (handleKey(key) && amazonStore != null && amazonStore.sendRequest(getValue(key)) == 3) {
            setLabel(null);
            ret = true;
            SdkUtils.sleepQuietly(400L);
        }

        return ret;
    }

    @Override
    public final void dispose() {
        Billing.stop();
    }

    @Override
    public final String getStoreName() {
        return Localizer.get(Localizer.KEY_STORE_NAME);
    }
}
