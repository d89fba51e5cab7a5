/*
 * Shows a two-button confirm dialog whose message depends on the tag the fragment was shown with,
 * and passes each button press to a Callback supplied at construction. The view is inflated
 * through data binding in onCreateView, then filled and wired in onViewCreated. The window is
 * restyled in onStart, once the dialog exists.
 */
package com.tp.inappbilling.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.tp.inappbilling.R
import com.tp.inappbilling.databinding.DialogConfirmIapBinding

/**
 * Yes/No dialog about the account or the subscription. The fragment tag picks the message
 * ("vip_expired", "email_error" with the argument "email", "get_vip_error", "login_error",
 * "invite_login", "log_out").
 */
class IAPConfirmDialog : DialogFragment() {
    interface Callback {
        fun onConfirm(dialog: DialogFragment)
        fun onDecline(dialog: DialogFragment)
    }

    /**
     * Set only by newInstance. A fragment that the system recreates has no callback, so both
     * buttons then just dismiss the dialog.
     */
    private var callback: Callback? = null
    private lateinit var binding: DialogConfirmIapBinding

    companion object {
        @JvmStatic
        fun newInstance(callback: Callback): IAPConfirmDialog {
            val dialog = IAPConfirmDialog()
            dialog.callback = callback
            return dialog
        }
    }

    /**
     * A null or unlisted tag falls through to the invite-login message. For email_error, a missing
     * email argument is formatted as an empty string.
     */
    private fun message(): String = when (tag) {
        "vip_expired" -> getString(R.string.iap_confirm_vip_expired)
        "email_error" -> getString(R.string.iap_confirm_email_error, arguments?.getString("email") ?: "")
        "get_vip_error" -> getString(R.string.iap_confirm_get_vip_error)
        "login_error" -> getString(R.string.iap_confirm_login_error)
        "log_out" -> getString(R.string.iap_confirm_log_out)
        else -> getString(R.string.iap_confirm_invite_login)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Must run before the dialog gets its content view, which DialogFragment sets after
        // onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_confirm_iap, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.description1.text = message()
        // When a callback exists, its method returns Unit, so dismiss() does not run and the
        // callback must close the dialog itself.
        binding.btnYes.setOnClickListener { callback?.onConfirm(this) ?: dismiss() }
        binding.btnNo.setOnClickListener { callback?.onDecline(this) ?: dismiss() }
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is shown, which is why this is done in onStart.
        // WRAP_CONTENT sizes the window to the layout instead of the theme's default width.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.d)
        dialog?.window?.setGravity(Gravity.CENTER)
        dialog?.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
