/*
 * Supplies the current token, the user type and the IAP server string.
 */
package com.tp.inappbilling.utils;

public interface AppInfoProvider {
     String getCurrentToken();

    public UserType getUserType();

    public String getIAPServer();
}
