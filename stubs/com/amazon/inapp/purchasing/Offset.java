// Stand-in for Amazon In-App Purchasing SDK v1 (outside service, not available): position in the purchase history.
package com.amazon.inapp.purchasing;

public final class Offset {

    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String value;

    private Offset(String value) {
        this.value = value;
    }

    public static Offset fromString(String s) {
        return BEGINNING.value.equals(s) ? BEGINNING : new Offset(s);
    }

    public String toString() {
        return value;
    }
}
