package com.jalrorel.sdk.android;

final class CounterBank implements Background
{
    private final Counter[] counters;
    
    @Override
    public final void onEvent(final Command command, final Component anchor) {
    }
    
    final Counter[] getCounters() {
        return this.counters;
    }
    
    CounterBank() {
        this.counters = Counter.createArray(6, 6);
    }
}
