package com.jalrorel.sdk.android;

import java.security.PublicKey;
import java.util.HashSet;
import java.util.Set;

/** Licence checks waiting for the licensing server. */
final class Dispatcher
{
    /** Checks one signed server answer. */
    interface Validator {
        void send(PublicKey key, int code, String signedData, String signature);
    }

    // the server could not be reached
    private static final int ERROR_CONTACTING_SERVER = 0x101;

    final Set pending = new HashSet();
    PublicKey transport;

    void item(Validator validator) {
        validator.send(transport, ERROR_CONTACTING_SERVER, null, null);
    }

    static void dispatch(Dispatcher dispatcher, Validator validator) {
        dispatcher.pending.remove(validator);
    }
}
