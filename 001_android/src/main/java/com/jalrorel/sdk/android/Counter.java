package com.jalrorel.sdk.android;

import java.io.IOException;

/** Int value held in an object (HCLib secure number), read and written with the data streams. */
public final class Counter {
    private int value;

    public Counter(final int value) {
        this.value = value;
    }

    public static Counter of(final int value) {
        return new Counter(value);
    }

    public static Counter copyOf(final Counter counter) {
        return new Counter(counter.get());
    }

    public static Counter[] createArray(final int size, final int value) {
        final Counter[] counters = new Counter[size];
        for (int i = 0; i < size; ++i) {
            counters[i] = new Counter(value);
        }
        return counters;
    }

    public final int get() {
        return this.value;
    }

    public final int set(final int value) {
        this.value = value;
        return value;
    }

    public final void adjust(final int value) {
        this.value = value;
    }

    public final void setKey(final Counter counter) {
        this.value = counter.get();
    }

    public final void read(final DataReader in) throws IOException {
        this.value = in.readInt();
    }

    public final void write(final DataWriter out) throws IOException {
        out.writeInt(this.value);
    }

    @Override
    public final String toString() {
        return "" + this.value;
    }
}
