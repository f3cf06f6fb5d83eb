/*
 * Lazily created, process-wide holder of the Counter array built by Counter.createArray(6, 6);
 * LicenseCache.shutdown scans these counters, and onCommand ignores every command.
 */
package com.jalrorel.sdk.android;

final class CounterBank implements Background
{
    private final Counter[] counters;
    
    @Override
    public final void onCommand(final Command command, final Component anchor) {
    }
    
    final Counter[] getCounters() {
        return this.counters;
    }
    
    private static CounterBank instance = null;

    /**
     * Synchronized so that concurrent first calls still create a single shared instance.
     */
    static final synchronized CounterBank instance() {
        if (instance == null) {
            instance = new CounterBank();
        }
        return instance;
    }

    /**
     * The constructor is package-private, so other code in the package can build banks separate
     * from the shared instance.
     */
    CounterBank() {
        this.counters = Counter.createArray(6, 6);
    }
}
