/*
 * Builds a header alert with close and action buttons that dismisses itself after a delay, 10000
 * ms unless changed. When the container is ready, the buttons are wired, the title and message are
 * filled if present, and a delayed close is posted. onDismissing and destroy remove that pending
 * close. setDuration must run before the container is ready to have any effect, because the delay
 * is only read there.
 */
package com.tp.inappbilling.ui.dialog

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tp.inappbilling.R

class HeaderAlertBuilder(activity: Activity) : HeaderAlertData(activity) {

    /**
     * Only setListener can change this. It is read when the action button is tapped, so it can be
     * set late.
     */
    var listener: HeaderAlertListener? = null
        private set
    private var titleText: String? = null
    private var messageText: String? = null
    private var dismissDelay = 10000L
    /**
     * Bound to the main looper, so the timed dismiss runs on the UI thread.
     */
    private val delayHandler = Handler(Looper.getMainLooper())

    /**
     * A single stored instance, so removeCallbacks matches the exact runnable that was posted.
     */
    private val closeRunnable: Runnable = object : Runnable {
        override fun run() {
            dismiss()
        }
    }

    override fun destroy() {
        delayHandler.removeCallbacks(closeRunnable)
    }

    override fun createContainer(): ViewGroup {
        val inflater = LayoutInflater.from(activity)
        return inflater.inflate(R.layout.header_alert_view, null) as ViewGroup
    }

    override fun onDismissing() {
        super.onDismissing()
        delayHandler.removeCallbacks(closeRunnable)
    }

    override fun onContainerReady(container: ViewGroup) {
        val closeBtn = container.findViewById<View>(R.id.btn_close)
        closeBtn?.setOnClickListener { dismiss() }

        val infoBtn = container.findViewById<View>(R.id.btn_action)
        infoBtn?.setOnClickListener {
            // Dismisses first, then hands this builder to the listener as its alert data.
            dismiss()
            listener?.onAction(this)
        }

        if (titleText != null) {
            val titleTV = container.findViewById<TextView?>(R.id.tv_title)
            titleTV?.text = titleText
        }

        if (messageText != null) {
            val messageTV = container.findViewById<TextView?>(R.id.tv_message)
            messageTV?.text = messageText
        }

        // With a duration of 0 the close is queued to run right away.
        delayHandler.postDelayed(closeRunnable, dismissDelay)
    }

    fun setDuration(duration: Long): HeaderAlertBuilder {
        this.dismissDelay = duration
        return this
    }

    fun setListener(listener: HeaderAlertListener?): HeaderAlertBuilder {
        this.listener = listener
        return this
    }


    interface HeaderAlertListener {
        fun onAction(data: HeaderAlertData)
    }
}
