/*
 * Confirmation dialog shown before a subscription is cancelled: it sets its text, asynchronously
 * fetches the latest subscription and writes its end date as dd/MM/yyyy into the second
 * description, and runs the supplied callback only when the user confirms. newInstance stores the
 * callback on the instance; binding is assigned in onCreateView, onViewCreated then calls setUpUI,
 * which depends on that binding, and onStart styles the window.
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
import com.tp.inappbilling.billing.BillingManager
import com.tp.inappbilling.databinding.DialogConfirmCancelIapBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class IAPConfirmCancelDialog : DialogFragment() {

    /**
     * When this is null the Yes button neither invokes anything nor dismisses the dialog.
     */
    private var callback: (() -> Unit)? = null

    companion object {
        @JvmStatic
        fun newInstance(callback: () -> Unit): IAPConfirmCancelDialog {
            val iapDialog = IAPConfirmCancelDialog()
            iapDialog.callback = callback
            return iapDialog
        }

        const val DIALOG_CONFIRM_CANCEL = "dialog_confirm_cancel"
    }

    private lateinit var binding: DialogConfirmCancelIapBinding

    private fun setUpUI() {
        binding.description1.text = getString(R.string.i)

        // The subscription lookup is a suspend call, so it runs in a main-thread coroutine and
        // updates the view when it completes; a null result leaves description2 unchanged.
        MainScope().launch {
            BillingManager.getInstance().getLastedSubscription()?.let {
                try {
                    // activeUntilMillisec is treated as epoch milliseconds and rendered in the
                    // default locale and time zone; any formatting or string-lookup failure is
                    // printed and the existing text stays.
                    val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    val result = dateFormat.format(Date(it.activeUntilMillisec))
                    binding.description2.text = String.format(getString(R.string.k), result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        binding.btnNo.setOnClickListener {
            dismiss()
        }
        binding.btnYes.setOnClickListener {
            // The dialog is dismissed only after the callback has run.
            callback?.let {
                it.invoke()
                dismiss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature must be requested before content is set, which is why it is done here
        // instead of in onStart.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_confirm_cancel_iap, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.decorView?.setBackgroundResource(android.R.color.transparent)
        dialog?.window?.setBackgroundDrawableResource(R.drawable.d)
        //Align center
        dialog?.window?.setGravity(Gravity.CENTER)
        //Adjust dialog size
        dialog?.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpUI()
    }
}
