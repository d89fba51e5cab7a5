/*
 * Shows a purchase dialog whose buttons depend on screenType, and reports purchase, reward and
 * close actions to a callback supplied by the caller. newInstance sets the screen type, callback
 * and countdown flag before the dialog is shown. onViewCreated sizes the window and calls setUpUI,
 * which wires the close and VIP buttons and then chooses which buttons are visible. With the flag
 * set on an MH402 screen, a view-scoped coroutine counts down, switches to MH403 and redraws the
 * buttons. Closing, purchasing or cancelling stops that countdown.
 */
package com.tp.inappbilling.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.tp.inappbilling.R
import com.tp.inappbilling.databinding.DialogPurchaseVipBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PurchaseVipDialog : DialogFragment() {
    // region Variable

    private lateinit var binding: DialogPurchaseVipBinding
    /**
     * Set only by newInstance, and every call through it is null-safe, so without a callback
     * clicks just do nothing.
     */
    private var dialogCallback: DialogCallback? = null
    var screenType: ScreenType = ScreenType.MH402
    /**
     * The running countdown; cancelScheduleUI cancels it.
     */
    private var changeUIJob: Job? = null
    /**
     * One-shot flag that scheduleMH403() clears first, so the redraw after the countdown cannot
     * start a second one.
     */
    private var scheduleMH403: Boolean = false

    enum class ScreenType {
        MH402,
        MH403,
        MH404,
    }

    // endregion

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.PurchaseVipDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_purchase_vip, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses 95% of the screen width, so 1080 px becomes 1026 px; the height wraps the content.
        val width = (resources.displayMetrics.widthPixels * 0.95f).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // An outside tap counts as a cancel, so it reaches onCancel and is reported as a close.
        dialog?.setCanceledOnTouchOutside(true)
        setUpUI()
    }

    // endregion

    // region Function

    private fun cancelScheduleUI() {
        // The job is cancelled before the views are hidden, so the loop cannot show them again or
        // switch the screen afterwards.
        changeUIJob?.cancel()
        binding.loadingChangeUI.visibility = View.GONE
        binding.tvCounting.visibility = View.GONE
    }

    private fun scheduleMH403() {
        scheduleMH403 = false
        // Tied to the view lifecycle, so the job ends when the view is destroyed and does not
        // touch the binding after that.
        changeUIJob = viewLifecycleOwner.lifecycleScope.launch {
            binding.loadingChangeUI.visibility = View.VISIBLE
            binding.tvCounting.visibility = View.VISIBLE
            // With WAITING_SECONDS at 5, it shows 5, 4, 3, 2, 1 at one-second steps, so about five
            // seconds pass before the switch.
            for (i in WAITING_SECONDS downTo 1) {
                binding.tvCounting.text = "$i"
                delay(1000)
            }
            binding.loadingChangeUI.visibility = View.GONE
            binding.tvCounting.visibility = View.GONE
            // Changing the type before the redraw makes setUpUIByUserType take the MH403 branch,
            // which starts no new countdown.
            screenType = ScreenType.MH403
            setUpUIByUserType()
        }
    }

    private fun setUpUI() {
        // Only the MH402 screen dims the close icon.
        if (screenType == ScreenType.MH402) binding.imgClose.alpha = 0.9f
        binding.imgClose.setOnClickListener {
            cancelScheduleUI()
            dialogCallback?.onCloseClick(this)
        }

        // The MH403 branch later replaces this listener with one that does not cancel the
        // countdown.
        binding.btnVip.setOnClickListener {
            cancelScheduleUI()
            dialogCallback?.onPurchaseClick(this)
        }
        setUpUIByUserType()
    }

    private fun setUpUIByUserType() {
        when (screenType) {
            ScreenType.MH402 -> {
                // Deferred to the view's message queue, so the countdown starts after the button
                // setup below has run.
                if (scheduleMH403) view?.post { scheduleMH403() }
                binding.btnVip.visibility = View.VISIBLE
                binding.btnReward.visibility = View.GONE
                binding.btnVip3.visibility = View.GONE
            }
            ScreenType.MH403 -> {
                binding.btnVip.visibility = View.VISIBLE
                binding.btnReward.visibility = View.VISIBLE
                binding.btnVip3.visibility = View.GONE
                binding.btnVip.setOnClickListener {
                    dialogCallback?.onPurchaseClick(this)
                }
                binding.btnReward.setOnClickListener {
                    dialogCallback?.onRewardClick(this)
                }
            }
            else -> {
                binding.btnVip.visibility = View.GONE
                binding.btnReward.visibility = View.VISIBLE
                binding.btnVip3.visibility = View.VISIBLE
                binding.btnReward.setOnClickListener {
                    dialogCallback?.onRewardClick(this)
                }
                binding.btnVip3.setOnClickListener {
                    dialogCallback?.onPurchaseClick(this)
                }
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Stops the countdown before the caller is told the dialog closed.
        cancelScheduleUI()
        dialogCallback?.onCloseClick(this)
    }

    // endregion

    interface DialogCallback {
        fun onPurchaseClick(dialog: DialogFragment)
        fun onRewardClick(dialog: DialogFragment)
        fun onCloseClick(dialog: DialogFragment)
    }

    // region Factory
    companion object {
        const val WAITING_SECONDS = 5

        @JvmStatic
        fun newInstance(
            screenType: ScreenType,
            scheduleMH403: Boolean?,
            dialogCallback: DialogCallback?,
        ): PurchaseVipDialog {
            val dialog = PurchaseVipDialog()
            dialog.screenType = screenType
            dialog.dialogCallback = dialogCallback
            // A null flag means no countdown.
            dialog.scheduleMH403 = scheduleMH403 ?: false
            return dialog
        }
    }
    // endregion
}
