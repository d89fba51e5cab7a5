package com.tp.inappbilling.ui

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * The loading dialog of a screen. show() does nothing while disabled (the screen is not in the
 * foreground); disabling, hide() and the owner's destruction close it.
 */
class LoadingController(private val activity: Activity) : LoadingDialog(activity), LifecycleObserver {
    private var enabled = true

    fun enable(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) hide()
    }

    override fun show() {
        // A finishing activity gets no new dialog, even while enabled.
        if (enabled && !activity.isFinishing) super.show()
    }

    override fun hide() {
        // Dismissing only a showing dialog makes hide() a no-op otherwise, so calling it
        // repeatedly is harmless.
        if (isShowing) dismiss()
    }

    /**
     * This runs only when the controller has been added as an observer of its owner's lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onOwnerDestroyed() {
        enable(false)
    }
}
