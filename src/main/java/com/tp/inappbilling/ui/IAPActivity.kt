/*
 * Shows a subscription purchase screen with a monthly and a yearly plan, adds a discounted yearly
 * plan and a countdown while a sale runs, and starts the purchase through BillingManager. Product
 * details arrive from BillingManager's LiveData and are cached in three fields.
 * showSubscribePackInfo redraws the prices whenever those details change or the sale countdown
 * ends. The chosen plan is held in the observable skuType: its callback restyles both plan cards,
 * and the purchase button reads it to pick the product id and the analytics events. The countdown
 * is tied to onResume and onPause, the loading overlay to onResume and onStop, and onDestroy
 * detaches the listeners.
 */
package com.tp.inappbilling.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import androidx.lifecycle.Observer
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.Glide
import com.tp.inappbilling.R
import com.tp.inappbilling.billing.BillingManager
import com.tp.inappbilling.databinding.ActivityIapBinding
import com.tp.inappbilling.prefs.BillingPreferences
import com.tp.inappbilling.adjust.AdjustManager
import com.tp.inappbilling.utils.AppInfoProvider
import com.tp.inappbilling.utils.CountdownUtils
import com.tp.inappbilling.utils.FirebaseAnalyticsHelper
import com.tp.inappbilling.utils.NoelSpan
import com.tp.inappbilling.utils.ProSymbolSpan
import com.tp.inappbilling.utils.UserType
import com.tp.inappbilling.utils.ViewVisibilityUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class IAPActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun getStartIntent(context: Context, fromUserClick: Boolean = false, isFromService: Boolean = false, clickBy: Int = 1): Intent {
            val intent = Intent(context, IAPActivity::class.java)
            intent.putExtra(INTENT_FROM_USER, fromUserClick)
            intent.putExtra(INTENT_CLICK_BY, clickBy)
            return intent
        }

        const val INTENT_FROM_USER = "from_user"
        const val INTENT_CLICK_BY = "click_by"
    }

    enum class SkuType {
        MONTHLY, YEARLY
    }

    /**
     * Starts as YEARLY, so the yearly card is selected when the screen first draws; every change
     * goes through typeChangeListener.
     */
    private var skuType = ObservableField<SkuType>(SkuType.YEARLY)

    private lateinit var loadingController: LoadingController

    private lateinit var binding: ActivityIapBinding
    /**
     * Filled by initSubscriptionListener from BillingManager's product map; each stays null until
     * its product id is present there.
     */
    private var monthSkuDetail: SkuDetails? = null
    private var yearSkuDetail: SkuDetails? = null
    private var yearSaleOffSkuDetail: SkuDetails? = null
    var countDownTimer: CountDownTimer? = null
    /**
     * Set in onCreate and used by the close button to detect a quit within 2000 ms of opening.
     */
    private var timeUseIAP: Long = 0
    var typeOpenVip = 0
    /**
     * Null when the intent has no extras, and false when the key is absent, so only an explicit
     * true counts as opened by the user.
     */
    private val fromUser: Boolean? by lazy {
        intent.extras?.getBoolean(INTENT_FROM_USER, false)
    }



    private fun getColorFromResource(id: Int): Int {
        // Context.getColor exists only from API 23, so older devices use the Resources overload.
        return if (Build.VERSION.SDK_INT < 23) {
            resources.getColor(id)
        } else {
            getColor(id)
        }
    }

    /**
     * Selects exactly one plan card and its radio button, and swaps colors a and b between the two
     * headers. A null value returns without changing anything.
     */
    private val typeChangeListener = object : androidx.databinding.Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: androidx.databinding.Observable?, propertyId: Int) {
            when (skuType.get() ?: return) {
                SkuType.MONTHLY -> {
                    binding.viewMonth.isSelected = true
                    binding.rdbMonth.isSelected = true
                    binding.viewYear.isSelected = false
                    binding.rdbYear.isSelected = false
                    binding.tvHeaderMonth.setTextColor(getColorFromResource(R.color.a))
                    binding.tvHeaderYear.setTextColor(getColorFromResource(R.color.b))
                }
                SkuType.YEARLY -> {
                    binding.viewMonth.isSelected = false
                    binding.rdbMonth.isSelected = false
                    binding.viewYear.isSelected = true
                    binding.rdbYear.isSelected = true
                    binding.tvHeaderMonth.setTextColor(getColorFromResource(R.color.b))
                    binding.tvHeaderYear.setTextColor(getColorFromResource(R.color.a))
                }
            }
        }
    }

    private fun initEvent() {
        skuType.addOnPropertyChangedCallback(typeChangeListener)
        // ObservableField only notifies when the value changes, and YEARLY is already set, so this
        // forced notify applies the initial selection styling.
        skuType.notifyChange()

        setTextHeader()
        // Read once here, so the click handlers below keep this sale flag even if the countdown
        // later ends and the screen falls back to normal prices.
        val isSaleOff = BillingPreferences.getOrCreate(this).runningSaleOff == true

        binding.viewYear.setOnClickListener {
            iapFirebaseAnalyticHelper?.logEvent("e0_iap_choose_${if (isSaleOff) "yearly_sale" else "yearly"}", null)
            skuType.set(SkuType.YEARLY)
        }
        binding.viewMonth.setOnClickListener {
            skuType.set(SkuType.MONTHLY)
            iapFirebaseAnalyticHelper?.logEvent("e0_iap_choose_monthly", null)
        }

        binding.ivClose.setOnClickListener {
            // state 1: sale offer shown on back
            if ((System.currentTimeMillis() - timeUseIAP<2000) && BillingManager.getInstance().requestCodePublic == 1) {
                iapFirebaseAnalyticHelper?.logEvent("e0_iap_view_vip_back_detail_quit_in_2s", null)
            }
            finish()
        }
        binding.tvTermOfUse.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy"))
            startActivity(browserIntent)
        }

        binding.btnStartTrial.setOnClickListener {
            loadingController.show()
            iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_click_start_${if (skuType.get() == SkuType.MONTHLY) "monthly" else "yearly"}", null)
            AdjustManager.getInstance().trackEvent(if(skuType.get()==SkuType.MONTHLY) "omkfdp" else "14iham")

            val billingManager = BillingManager.getInstance()
            // Logs one extra event for each requestCodePublic value from 0 to 6, and any other
            // value logs nothing.
            when (BillingManager.getInstance().requestCodePublic) {
                0 -> iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_click_start_case_bar", null)
                1 -> iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_click_start_case_back", null)
                2 -> iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_click_start_case_down", null)
                3 -> iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_click_start_case_explain", null)
                4 -> iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_click_start_case_salein", null)
                5 -> iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_click_start_case_saleout", null)
                6 -> iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_click_start_case_expire", null)
            }
            // Monthly always buys one_month. Yearly buys the sale product only when isSaleOff was
            // true at setup, and otherwise buys the regular yearly product.
            billingManager.launchPurchaseFlow(this, if(skuType.get()==SkuType.MONTHLY) "com.tp.produce.one_month" else (if(isSaleOff) "com.tp.produce.sale.one_year" else "com.tp.produce.one_year"), object : BillingManager.PurchaseListener {
                // On any billing error the overlay is hidden and the screen closes, with no
                // message shown here.
                override fun onError(errorCode: Int, message: String) {
                    loadingController.hide()
                    finish()
                }

                override fun onSuccess() {
                    loadingController.hide()
                    iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_success_", null)
                    (application as? AppInfoProvider)?.also {app->
                        if (skuType.get() == SkuType.YEARLY) {
                            iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_success_${if (isSaleOff) "yearly_sale" else "yearly"}", null)
                            AdjustManager.getInstance().trackEvent(if (isSaleOff) "ohg2o1" else "6ot3xv")

                            val eventSaleOffPrefix = if (isSaleOff) "e0_iap_purchase_success_year_sale_" else "e0_iap_purchase_success_year_"
                            when (app.getUserType()) {
                                UserType.DT01 -> iapFirebaseAnalyticHelper?.logEvent("${eventSaleOffPrefix}user_1", null)
                                UserType.DT02 -> iapFirebaseAnalyticHelper?.logEvent("${eventSaleOffPrefix}user_2", null)
                                UserType.DT03 -> iapFirebaseAnalyticHelper?.logEvent("${eventSaleOffPrefix}user_3", null)
                                else -> {}
                            }
                        } else if (skuType.get() == SkuType.MONTHLY) {
                            iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_success_monthly", null)
                            AdjustManager.getInstance().trackEvent("4y2179")

                            when (app.getUserType()) {
                                UserType.DT01 -> iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_success_monthly_user_1", null)
                                UserType.DT02 -> iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_success_monthly_user_2", null)
                                UserType.DT03 -> iapFirebaseAnalyticHelper?.logEvent("e0_iap_purchase_success_monthly_user_3", null)
                                else -> {}
                            }
                        }

                    }
                    finish()
                }

                override fun onStart() {
                    // INVISIBLE hides the plans while the billing flow is in front but keeps their
                    // layout space.
                    binding.viewContainerIAP.visibility = View.INVISIBLE
                }
            })
        }
    }

    private  var iapFirebaseAnalyticHelper:FirebaseAnalyticsHelper? = FirebaseAnalyticsHelper.getInstance()
    private fun initSubscriptionListener() {
        // The observer is tied to this activity's lifecycle, and each new map re-reads all three
        // products and redraws, so a missing key resets its field to null.
        BillingManager.getInstance().skuDetailsLiveDataPublic.observe(this, Observer { skuDetails ->
            monthSkuDetail = skuDetails["com.tp.produce.one_month"]
            yearSkuDetail = skuDetails["com.tp.produce.one_year"]
            yearSaleOffSkuDetail = skuDetails["com.tp.produce.sale.one_year"]
            showSubscribePackInfo(BillingPreferences.getOrCreate(this).runningSaleOff == true)
        })
    }

    private fun pauseCountDown() {
        // Cancelling and clearing the field lets resumeCountDown create a fresh timer on the next
        // onResume.
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
    }

    private fun resumeCountDown() {
        // Runs only when a sale is flagged and an end time exists. An end already in the past
        // gives a non-positive duration, which CountDownTimer finishes at once, switching the
        // screen to normal prices.
        val end = CountdownUtils.getNextSaleOffTime(this)
        if (BillingPreferences.getOrCreate(this).runningSaleOff == true && end != null) {
            val now = System.currentTimeMillis()
            val duration = end - now
            // Ticks every 1000 ms, and each tick rewrites tvSaleOffCountdown with the remaining
            // milliseconds.
            countDownTimer = object : CountDownTimer(duration, 1000) {
                override fun onFinish() {
                    // Time out
                    showSubscribePackInfo(false)
                }

                override fun onTick(millisUntilFinished: Long) {
                    CountdownUtils.formatCountdown(binding.tvSaleOffCountdown, millisUntilFinished)
                }
            }
            countDownTimer!!.start()
        }
    }

    private fun setTextHeader() {
        val name = BillingManager.getInstance().appName
        // With an app name of "App" the text is "App PRO⭐". The color span covers index 3 to the
        // end (" PRO⭐"), and the size and symbol spans start at 3 + 3 + 1 = 7, so they cover only
        // the star.
        val builder = SpannableString("$name PRO⭐")
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#ffdd40")), name.length, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(RelativeSizeSpan(0.5f), name.length + "PRO".length + 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ProSymbolSpan(20f), name.length + "PRO".length + 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.text1.text = builder
    }

    private fun showNormalUI() {
        ViewVisibilityUtils.hideView(binding.groupSaleOff)
        // Nothing changes when the yearly product is missing. Without the monthly product, percent
        // stays 0 and the savings text is cleared.
        yearSkuDetail?.let { year ->
            binding.tvYearlyPrice.text = year.price

            var percent = 0
            monthSkuDetail?.let { month ->
                val yearPrice = year.priceAmountMicros
                // Yearly cost as a percent of twelve monthly payments, for example 24,000,000
                // micros / (12 × 4,000,000) × 100 = 50, giving a 50 percent saving.
                val pay1_1year = yearPrice * 100.0 / (12 * month.priceAmountMicros)
                percent = 100 - pay1_1year.roundToInt()
            }
            // Every "60" in string t is replaced by the computed percent, and a zero or negative
            // saving shows an empty label.
            binding.tvYearSave.text = if (percent > 0) this.getString(R.string.t).replace("60", "$percent") else ""
        }
    }

    private fun showSaleOffUI() {
        // All three products are needed, so if any is missing the method returns before changing
        // the UI and leaves whatever was drawn earlier.
        val year = yearSkuDetail ?: return
        val month = monthSkuDetail ?: return
        val saleOff = yearSaleOffSkuDetail ?: return

        ViewVisibilityUtils.showView(binding.groupSaleOff)

        val sale = saleOff.price + "/Year"
        val normal = year.price + "/Year"
        val line = "$sale $normal"
        val builder = SpannableString(line)
        // The three spans all start after the space, so only the regular "/Year" price is grey,
        // struck through, drawn at 0.7 size and set in font a.
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#5e646c")), sale.length + 1, line.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(StrikethroughSpan(), sale.length + 1, line.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(object : RelativeSizeSpan(0.7f) {
            override fun updateDrawState(ds: TextPaint) {
                ds.typeface = ResourcesCompat.getCachedFont(this@IAPActivity, R.font.a)
                super.updateDrawState(ds)
            }
        }, sale.length + 1, line.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        ViewVisibilityUtils.showView(binding.viewSaleOffPrice)
        // Discount relative to the regular yearly price, for example sale 12,000,000 and regular
        // 24,000,000 micros give (1 − 0.5) × 100 = 50, shown as "50%\nOFF".
        val rate = (1 - saleOff.priceAmountMicros * 1.0 / year.priceAmountMicros) * 100
        binding.tvSaleRate.text = "${rate.roundToInt()}%\nOFF"
        binding.tvSaleOffPrice.text = builder

        val salePrice = saleOff.price
        val regularPrice = year.price
        val line2 = "$salePrice\n$regularPrice"
        val builder2 = SpannableString(line2)
        // The sale price on the first line is red, and the regular price after the newline is
        // struck through at 0.8 size.
        builder2.setSpan(ForegroundColorSpan(Color.parseColor("#f54c4c")), 0, saleOff.price.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder2.setSpan(StrikethroughSpan(), saleOff.price.length + 1, line2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder2.setSpan(object : RelativeSizeSpan(0.8f) {
            override fun updateDrawState(ds: TextPaint) {
                ds.typeface = ResourcesCompat.getCachedFont(this@IAPActivity, R.font.a)
                super.updateDrawState(ds)
            }
        }, saleOff.price.length + 1, line2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvYearlyPrice.text = builder2

        binding.tvYearSave.setBackgroundResource(R.drawable.c)

        // Uses the same formula as showNormalUI, but with the sale price in place of the regular
        // yearly price.
        val pay1_1year = saleOff.priceAmountMicros * 100.0 / (12 * month.priceAmountMicros)
        val percent = 100 - pay1_1year.roundToInt()
        binding.tvYearSave.text = if (percent > 0) this.getString(R.string.t).replace("60", "$percent") else ""
    }

    private fun showSubscribePackInfo(isSaleOff: Boolean) {
        monthSkuDetail?.let { month ->
            binding.tvMonthlyPrice.text = month.price
            try {
                // Looks up the trial length in days by the product's free-trial period string and
                // puts it into string g. Any exception leaves the header text as it was.
                val days = CountdownUtils.INSTANCE.isoPeriodDays[month.freeTrialPeriod]
                binding.tvHeaderMonth.text = this.getString(R.string.g).format(days)
            } catch (e: Exception) {
            }
        }
        yearSkuDetail?.let { year ->
            try {
                val days = CountdownUtils.INSTANCE.isoPeriodDays[year.freeTrialPeriod]
                binding.tvHeaderYear.text = this.getString(R.string.g).format(days)
            } catch (e: Exception) {
            }
        }
        // The monthly price and both trial headers are set first, because both branches rely on
        // them and change only the yearly area.
        if (isSaleOff) {
            showSaleOffUI()
        } else {
            showNormalUI()
        }
    }




    // Unless opened by the user, marks the sale offer as seen after five seconds
    private var countDownViewVip = MainScope().launch {
        // Checked inside the coroutine, so fromUser is read when the coroutine runs, not when the
        // field is built.
        if (fromUser == true)
            return@launch

        delay(5000)
        // onDestroy cancels this job, so leaving within five seconds never sets the flag.
        val shareVip = BillingPreferences.getOrCreate(this@IAPActivity)
        shareVip.isUserCareSaleOff = true
    }

    private fun showUINoel(){
        // The isNoel flag chooses both the background drawable and whether the themed banner group
        // is visible.
        if(BillingPreferences.getOrCreate(this).isNoel == true){
            Glide.with(this).load(R.drawable.a).into(binding.ivBackground)
            ViewVisibilityUtils.showView(binding.groupNoel)

            val text = SpannableString("It's Christmas Time,\nIt's Sale Time")
            text.setSpan(NoelSpan(Color.WHITE,8f), 0,text.length,Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            binding.tvNoel.text=text
        }else{
            Glide.with(this).load(R.drawable.b).into(binding.ivBackground)
            ViewVisibilityUtils.hideView(binding.groupNoel)
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingController= LoadingController(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_iap)

        // Starts the two-second window used by the close button.
        timeUseIAP = System.currentTimeMillis()
        setContentView(binding.root)
        // initEvent must run before the subscription listener can redraw prices, because it
        // registers the selection callback and the header text.
        initEvent()
        initSubscriptionListener()

        showUINoel()

        binding.tvAutoRenew.text = "${getString(R.string.h)}\n${getString(R.string.j)}"
    }


    override fun onDestroy() {
        // Sale countdown data is cleared only when the screen was opened by the user.
        if (fromUser == true) {
            CountdownUtils.clear(this)
        }
        super.onDestroy()
        // Detaching the callback and the buy listener stops later billing or selection events from
        // touching this destroyed activity's views.
        countDownViewVip.cancel()
        loadingController.enable(false)
        skuType.removeOnPropertyChangedCallback(typeChangeListener)
        BillingManager.getInstance().clearBuyListener()
    }

    override fun onPause() {
        super.onPause()
        pauseCountDown()
    }

    override fun onResume() {
        super.onResume()
        // Enabled here and disabled in onStop and onDestroy, so the loading overlay can only be
        // active while the screen is in front.
        loadingController.enable(true)
        resumeCountDown()
    }

    override fun onStop() {
        super.onStop()
        loadingController.enable(false)
    }
}
