/*
 * getValue returns slot 0 as a string only when checkSignature accepts slot 1 against slot 2, and
 * null otherwise; each construction puts a fresh 8-byte array in Command.sharedSlots[2].
 */
package com.jalrorel.sdk.android;

final class Registry
{
    
    protected static final Object entries = new Object[3];

    static {
        ((Object[]) entries)[1] = new SignatureCheckAd("", false, 5, 3);
    }

    protected static String getValue(final int first, final int second) {

        return SignatureCheckAd.checkSignature((SignatureCheckAd) ((Object[]) entries)[1], ((Object[]) entries)[2])
                ? ("" + ((Object[]) entries)[0]) : null;
    }
    
    Registry() {
        this((byte) 0);
    }

    private Registry(final byte marker) {
        Command.sharedSlots[2] = new byte[8];
    }
}
