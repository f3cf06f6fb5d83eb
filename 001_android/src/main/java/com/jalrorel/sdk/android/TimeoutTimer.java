/*
 * A lazily created singleton that keeps at most one pending timeout task, because each
 * scheduleTask call cancels the current Timer and starts a fresh one.
 */
package com.jalrorel.sdk.android;

import java.util.Timer;
import java.util.TimerTask;

public class TimeoutTimer
{
    private static TimeoutTimer instance = null;
    private Timer timer = new Timer();

    private TimeoutTimer()
    {
    }

    static TimeoutTimer getInstance()
    {
        if (instance == null)
        {
            synchronized (TimeoutTimer.class)
            {
                if (instance == null)
                {
                    instance = new TimeoutTimer();
                }
            }
        }
        return instance;
    }

    synchronized void scheduleTask(TimerTask task, int timeoutSeconds)
    {
        if (timer != null)
        {
            // Cancelling discards any task still pending, so only the latest call's task can run.
            timer.cancel();
            timer = null;
        }
        // Zero or a negative timeout only cancels; a timeout of 5 schedules the task after 5000
        // ms.
        if (timeoutSeconds > 0)
        {
            timer = new Timer();
            timer.schedule(task, timeoutSeconds * 1000);
        }
    }
}
