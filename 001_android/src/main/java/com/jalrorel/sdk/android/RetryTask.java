/*
 * Runnable that resends a pending item with the stored code, message and detail over the sink's
 * transport, then passes the item to Dispatcher.dispatch.
 */
package com.jalrorel.sdk.android;

final class RetryTask implements Runnable
{
    private PendingDispatch task;
    private int code;
    private String message;
    private String detail;
    
    @Override
    public final void run() {
        // A retry queued before the item left sink.pending does nothing, so completed or dropped
        // items are never resent.
        if (this.task.sink.pending.contains(this.task.item)) {
            PendingDispatch.beginItem(this.task);
            this.task.item.send(this.task.sink.transport, this.code, this.message, this.detail);
            Dispatcher.dispatch(this.task.sink, this.task.item);
        }
    }
    
    RetryTask(final PendingDispatch task, final int code, final String message, final String detail) {
        this.task = task;
        this.code = code;
        this.message = message;
        this.detail = detail;
    }
}
