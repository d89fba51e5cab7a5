package com.tp.inappbilling.model;

/**
 * SUCCESS => represent successful result generated
 * LOADING => represent loading or result is in progress mode
 * ERROR => represent failed or error result generated
 */
public enum Status {
    /**
     * Order matters if any code relies on ordinal values.
     */
    SUCCESS,
    ERROR,
    LOADING
}
