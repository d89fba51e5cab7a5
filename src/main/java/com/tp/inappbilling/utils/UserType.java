/*
 * Three user types, as returned by AppInfoProvider.getUserType.
 */
package com.tp.inappbilling.utils;

public enum UserType {
    DT01,
    DT02,
    DT03
}
