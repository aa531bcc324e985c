/*
 * Codes start at 1000 and go up by one for every call; the atomic counter keeps concurrent callers
 * from getting the same code.
 */
package com.ixlerel.dev425039.app689529;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a fresh PendingIntent request code per call, since PendingIntent matching ignores
 * extras.
 */
final class RequestCodes {

    private static final AtomicInteger nextCode = new AtomicInteger(1000);

    private RequestCodes() {
    }

    static int next() {
        return nextCode.getAndIncrement();
    }
}
