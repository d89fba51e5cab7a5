package com.tp.inappbilling.utils;

import android.view.View;


public final class ViewVisibilityUtils {

    public ViewVisibilityUtils() {
    }

    public static final View showView(View view) {
        // setVisibility runs only when the state changes, and the same view is returned.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public static final View hideView(View view) {
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }

        return view;
    }
}
