/*
 * Cancellation flag shared between threads; once cancel is called, isCancelled stays true, since
 * nothing clears it.
 */
package com.ixlerel.dev467279.app727491;

/**
 * Lets one thread stop a cache load or save running on another.
 */
public class CacheCancelToken {

    /**
     * Volatile, so a cancel on one thread is seen by the thread that polls.
     */
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
