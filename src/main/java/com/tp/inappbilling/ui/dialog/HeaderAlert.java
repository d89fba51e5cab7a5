/*
 * Contract for alerts that can be shown, dismissed and destroyed.
 */
package com.tp.inappbilling.ui.dialog;

public interface HeaderAlert {
    void show();
    void dismiss();
    void destroy();
}
