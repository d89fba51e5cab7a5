/*
 * Callback receiving the View that was clicked.
 */
package com.sollelio.tiktok.collections.listener;

import android.view.View;

public interface OnViewClickListener {
    void onViewClicked(View view);
}
