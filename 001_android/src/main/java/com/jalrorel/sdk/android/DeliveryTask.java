/*
 * Runnable that hands a pending item to its sink and then lets Dispatcher.dispatch process the
 * same sink and item; the dispatcher argument is not kept.
 */
package com.jalrorel.sdk.android;

final class DeliveryTask implements Runnable
{
    private PendingDispatch listener;
    
    @Override
    public final void run() {
        this.listener.sink.item(this.listener.item);
        Dispatcher.dispatch(this.listener.sink, this.listener.item);
    }
    
    DeliveryTask(final PendingDispatch listener, final Dispatcher dispatcher) {
        this.listener = listener;
    }
}
