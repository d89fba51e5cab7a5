package com.sollelio.tiktok.collections;

/**
 * A failure reported to Crashlytics with the request or file it happened on.
 */
public class ErrorReport extends Exception {
    /**
     * Keeps the cause, so the original stack trace travels with the message.
     */
    public ErrorReport(String message, Throwable cause) {
        super(message, cause);
    }
}
