/*
 * Hands out request codes from one process-wide atomic counter, so callers on any thread get
 * distinct values, starting at 1.
 */
package com.ixlerel.dev467279.app727491;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestCodes {
    private static final AtomicInteger lastCode = new AtomicInteger();

    /**
     * A request code not handed out before in this process, so that a new PendingIntent is not
     * matched with an earlier one that differs only in its extras.
     */
    public static int next() {
        return lastCode.incrementAndGet();
    }
}
