/*
 * Shows when the latest subscription expires and lets the user cancel it. onCreate binds the
 * layout, then loads the latest subscription on the IO dispatcher and writes the expiry text back
 * on the main thread. The cancel button is shown only when that subscription has no cancel reason.
 * Tapping it opens a confirmation dialog, whose callback asks BillingManager to cancel. The shared
 * loading controller is enabled in onResume and disabled in onStop and onDestroy.
 */
package com.tp.inappbilling.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.tp.inappbilling.R
import com.tp.inappbilling.billing.BillingManager
import com.tp.inappbilling.databinding.ActivityIapInfoBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ViewIAPInfoActivity : AppCompatActivity() {

    private lateinit var binding: ActivityIapInfoBinding
    private lateinit var loadingController: LoadingController

    companion object {
        @JvmStatic
        fun getStartIntent(context: Context): Intent {
            return Intent(context, ViewIAPInfoActivity::class.java)
        }
    }

    private fun bindViewIAPInfo() {
        // MainScope runs on the main dispatcher, and withContext moves only the subscription
        // lookup to IO, so every binding write below happens on the main thread.
        MainScope().launch {

            val latestSub = withContext(Dispatchers.IO) {
                BillingManager.getInstance().getLastedSubscription()
            }
            // With no subscription, both views keep whatever the layout defines.
            if (latestSub != null) {
                try {
                    // Zero means there is no expiry to show. return@launch also skips the
                    // cancel-button step below, so the button keeps its layout visibility.
                    if (latestSub.getActiveUntilMillisec() == 0L) {
                        binding.tvExpired.text = ""
                        return@launch
                    }

                    // Formats the day, month and year in the device locale, and substitutes the
                    // result into the R.string.expires template.
                    val sdf = SimpleDateFormat(
                        "dd/MM/yyyy",
                        Locale.getDefault()
                    )
                    val inProgressDate =
                        String.format(getString(R.string.expires), sdf.format(Date(latestSub.getActiveUntilMillisec())))
                    binding.tvExpired.text = inProgressDate
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // An empty reason means the subscription has not been cancelled, so cancelling is
                // offered. Any reason hides the button.
                if(latestSub.getCancelReason().isEmpty()){
                    binding.btnCancelSubs.visibility = View.VISIBLE
                }else{
                    binding.btnCancelSubs.visibility = View.GONE
                }
            }
        }
    }

    private fun confirmCancelSubscription() {
        // handleCancelSubscription is the callback given to the dialog, so no billing call happens
        // until the dialog invokes it.
        IAPConfirmCancelDialog.newInstance {
            handleCancelSubscription()
        }.show(this.supportFragmentManager, "dialog_confirm_cancel")
    }

    private fun handleCancelSubscription() {
        // On success the screen closes. On error it stays open, so the user can retry. Both paths
        // hide the loading indicator.
        BillingManager.getInstance().cancelSubscription(onSuccess = {
            Toast.makeText(this, R.string.cancel_subscription_success, Toast.LENGTH_SHORT).show()
            loadingController.hide()
            finish()
        }, onError = {
            Toast.makeText(this, R.string.cancel_subscription_failed, Toast.LENGTH_SHORT).show()
            loadingController.hide()
        })
    }

    private fun initEvent() {
        binding.ivClose.setOnClickListener {
            finish()
        }

        binding.btnCancelSubs.setOnClickListener {
            confirmCancelSubscription()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created first because onResume, onStop and onDestroy all use it.
        loadingController = LoadingController(this)
        // A window feature has to be requested before any content is set.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_iap_info)

        val view = binding.root
        setContentView(view)

        // Needs binding to be initialised, since the coroutine writes to its views.
        bindViewIAPInfo()
        initEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingController.enable(false)
    }

    override fun onResume() {
        super.onResume()
        loadingController.enable(true)
    }

    override fun onStop() {
        super.onStop()
        loadingController.enable(false)
    }
}
