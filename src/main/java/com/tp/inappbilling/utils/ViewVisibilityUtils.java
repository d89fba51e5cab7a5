package com.tp.inappbilling.utils;

import android.view.View;


public final class ViewVisibilityUtils {

    public ViewVisibilityUtils() {
    }

    public static final View showView(View $this$show) {
        // 0 is VISIBLE and 8 is GONE. setVisibility runs only when the state changes, and the same
        // view is returned.
        if ($this$show.getVisibility() != 0) {
            $this$show.setVisibility(View.VISIBLE);
        }

        return $this$show;
    }

    public static final View hideView(View $this$gone) {
        if ($this$gone.getVisibility() != 8) {
            $this$gone.setVisibility(View.GONE);
        }

        return $this$gone;
    }
}
