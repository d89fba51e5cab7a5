/*
 * Connects the app to Google Play Billing and keeps a local Room table of subscription rows in
 * step with both the Play purchase list and a backend server, then exposes the result through
 * LiveData for the UI. startConnectionInit is the entry point: it restarts a collector on the
 * table, builds the BillingClient if needed, asks the server for the user's subscriptions and
 * connects; once connected, SKU details are queried so isBillingReady can turn true. Server
 * answers and Play purchase queries are written back into the table, and the collector then
 * recomputes the in-memory subscriptions list, the vip flag and the stored preference. A purchase
 * runs launchPurchaseFlow, then onPurchasesUpdated, then processPendingSku, linked through lastSku
 * and buyListener. The single instance lives in the companion object and must be created with init
 * or initWithRepository before getInstance is called.
 */
package com.tp.inappbilling.billing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.gson.JsonObject
import com.tp.inappbilling.R
import com.tp.inappbilling.model.ApiResult
import com.tp.inappbilling.model.RegisterSubsRequest
import com.tp.inappbilling.model.Status
import com.tp.inappbilling.model.SubscriptionStatus
import com.tp.inappbilling.network.ApiClient
import com.tp.inappbilling.prefs.BillingPreferences
import com.tp.inappbilling.room.BillingDatabase
import com.tp.inappbilling.ui.IAPActivity
import com.tp.inappbilling.ui.ViewIAPInfoActivity
import com.tp.inappbilling.utils.AppInfoProvider
import com.tp.inappbilling.utils.BillingConstants
import com.tp.inappbilling.utils.CountdownUtils
import com.tp.inappbilling.utils.DeviceInfo
import com.tp.inappbilling.utils.FirebaseAnalyticsHelper
import com.tp.inappbilling.utils.SingleLiveEvent
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * @Desc:
 *
 * - Singleton manager for the connection with Google Billing, updates/saves subscriptions to the local database & server,
 *    and provides their state through live data to adjust the UI
 */
class BillingManager(
    val app: Application,
    val appId: String,
    val appName: String
) : PurchasesUpdatedListener {
    /**
     * All background work runs in this IO scope, so LiveData is updated with postValue rather than
     * setValue.
     */
    private val scope = CoroutineScope(Dispatchers.IO + CoroutineName("BillingInApp"))
    /**
     * Holds the one database collector so listenDataFromDatabase can cancel it before starting
     * another.
     */
    private var databaseJob: Job? = null
    /**
     * Set in init and replaced by initWithRepository when that is used.
     */
    private var repository: ApiClient
    /**
     * Built in startConnectionInit; isBillingReady and startConnectionInit check isInitialized
     * before touching it.
     */
    private lateinit var billingClient: BillingClient
    /**
     * getDatabase is called again on every access instead of being cached in a field.
     */
    private val databaseInstance
        get() = BillingDatabase.getDatabase(app.applicationContext)
    /**
     * SKU of the flow started by launchPurchaseFlow; onPurchasesUpdated only processes a result
     * while this is set and clears it afterwards.
     */
    private var lastSku: String? = null
    /**
     * Set only when a purchase flow launched successfully; removed by clearBuyListener.
     */
    private var buyListener: PurchaseListener? = null
    /**
     * Email taken from a server 523 error; while it is set and no account is present,
     * openIapScreen shows it instead of the purchase screen. Cleared by setAccount with a non-null
     * account and at the start of loginServer.
     */
    private var errorMessage: String? = null

    // request code passed by the caller that opened the purchase screen
    private var requestCode: Int = 0
    /**
     * Map from SKU to its details, replaced as a whole by querySkuDetails; launchPurchaseFlow
     * looks details up here and isBillingReady needs it non-empty.
     */
    private var skuDetailsLiveData = MutableLiveData<HashMap<String, SkuDetails>>()
    /**
     * Posted by the database collector; stays null until the first emission, which updateVipStatus
     * uses as the loaded signal.
     */
    private val subscriptionLoadedLiveData = MutableLiveData<Boolean>()
    /**
     * In-memory copy of the table minus local purchases that are not yet active; it is the base
     * list for mergeRemoteSubscription, filterValidSubscriptions and updatePurchaseState.
     */
    private var subscriptions = listOf<SubscriptionStatus>()
    /**
     * Only ever posted true in this class, by updateVipStatus.
     */
    private val vipLiveData = MutableLiveData<Boolean>()
    private val eventLiveData = SingleLiveEvent<SubscriptionState>()
    private var accountLiveData = MutableLiveData<GoogleSignInAccount?>()
    val eventLiveDataPublic get() = eventLiveData
    val accountLiveDataPublic get() = accountLiveData
    val skuDetailsLiveDataPublic get() = skuDetailsLiveData
    val subscriptionLoadedLiveDataPublic get() = subscriptionLoadedLiveData
    val vipLiveDataPublic get() = vipLiveData
    val requestCodePublic get() = requestCode
    /**
     * Reads subscriptionLoadedLiveData, not vipLiveData, so it is false both while the value is
     * null and when it is false.
     */
    val isVip get() = subscriptionLoadedLiveData.value == true

    /**
     * The account is seeded from the last Google sign-in, which also clears errorMessage when one
     * exists.
     */
    init {
        repository = ApiClient.getInstance(app)
        Timber.asTree()
        setAccount(GoogleSignIn.getLastSignedInAccount(app))
    }

    /**
     * For every table emission, rows that are local purchases but not yet active are sent to
     * registerSubscriptionToServer one at a time, suspending the collector; a success merges the
     * server row back, which writes the table and triggers a new emission. Those rows are kept out
     * of subscriptions, all other rows are kept. Example: rows [A local inactive, B one_month
     * active] register A and leave subscriptions = [B], posting true.
     */
    private fun listenDataFromDatabase() {
        // A later call (a reconnect) replaces the collector, so each change is processed once.
        databaseJob?.cancel()
        databaseJob = scope.launch {
            databaseInstance.subscriptionStatusDao().observeSubscriptions()
                .catch { e -> Timber.e(e) }
                .collect { localSubs ->
                    val filter = arrayListOf<SubscriptionStatus>()
                    localSubs.forEach {
                        if (it.isLocalPurchase && !it.isEntitlementActive) {
                            // A row the server refused with 522 is flagged and not sent again.
                            if (it.isRegisterFailed) return@forEach
                            // Codes other than 516 and 522 leave the row unchanged, so it is sent
                            // again on the next emission.
                            val postRes = withContext(Dispatchers.IO) {
                                registerSubscriptionToServer(it.sku, it.purchaseToken)
                            }
                            if (postRes.status == Status.SUCCESS) {
                                updateSubscriptionsFromNetwork(postRes.data!!)
                            } else {
                                Timber.e("registerSubscriptionToServer failed ${postRes.code}")
                                FirebaseAnalyticsHelper.getInstance()?.trackAckFailure(postRes.code)
                                when (postRes.code) {
                                    // Code 516 removes the row by primary key, which itself causes
                                    // another emission.
                                    516 -> databaseInstance.subscriptionStatusDao().deleteSubscription(it.primaryKey)
                                    522 -> {
                                        it.isRegisterFailed = true
                                        databaseInstance.subscriptionStatusDao().updateSubscription(it)
                                    }
                                }
                            }
                        } else {
                            filter.add(it)
                        }

                    }
                    subscriptions = filter
                    // the first monthly or yearly subscription decides the vip state
                    val isSubscriptionCurrValid = subscriptions.firstOrNull {
                        it.sku == "com.tp.produce.one_month" || it.sku == "com.tp.produce.one_year"
                    }?.isEntitlementActive ?: false
                    subscriptionLoadedLiveData.postValue(isSubscriptionCurrValid)
                    // The same value is mirrored into BillingPreferences.
                    BillingPreferences.getOrCreate(app).setVip(isSubscriptionCurrValid)
                }
        }
    }

    /**
     * Builds the list written after a server response: the server row first, then only
     * local-purchase rows with a different SKU; rows that are not local purchases are dropped.
     * Example: [X local sku a, Y non-local sku b, Z local sku c] merged with a row of sku a gives
     * [new, Z]. A null list gives just the server row.
     */
    private fun mergeRemoteSubscription(
        subscriptions: List<SubscriptionStatus>?,
        subscription: SubscriptionStatus
    ): List<SubscriptionStatus> {
        val newList = arrayListOf<SubscriptionStatus>()
        newList.add(subscription)
        subscriptions?.forEach {
            if (it.isLocalPurchase && subscription.sku != it.sku) {
                newList.add(it)
            }
        }
        return newList
    }

    /**
     * Builds the list written after a Play purchase query; a row with activeUntilMillisec of 0 is
     * never kept from the local list. Example: with no remote purchases, an active row ending an
     * hour from now is kept, while one with 0 is dropped.
     */
    private fun filterValidSubscriptions(
        currSubscriptions: List<SubscriptionStatus>,
        remoteSubscription: List<Purchase>
    ): List<SubscriptionStatus> {
        val newList = arrayListOf<SubscriptionStatus>()
        // case 1: remote subs list empty -> keep only local subs whose expiry time is later than the current time
        if (remoteSubscription.isEmpty()) {
            currSubscriptions.forEach {
                if (it.isEntitlementActive && it.activeUntilMillisec != 0L && it.activeUntilMillisec > System.currentTimeMillis()) {
                    newList.add(it)
                }
            }
        } else {
            // case 2: remote subs list not empty -> get sku & token from purchase list
            // and merge to local list
            val remoteSubList = arrayListOf<SubscriptionStatus>()
            remoteSubscription.forEach {
                // Unacknowledged purchases are skipped, so a purchase still being processed does
                // not appear here.
                if (it.isAcknowledged) {
                    // Only the first SKU of each purchase is used.
                    val sku = it.skus[0]
                    val purchaseToken = it.purchaseToken
                    // The new row takes only the SKU and token from the purchase; every other
                    // argument is a constant.
                    remoteSubList.add(
                        SubscriptionStatus(
                            0, null, true, null, sku, purchaseToken, true,
                            false, 0L, false, false, false, false, 0L, ""
                        )
                    )
                }
            }

            // Keep local subscriptions that are still active and have another sku than the remote one
            remoteSubList.forEach { remoteSub ->
                currSubscriptions.forEach { currSub ->
                    if (remoteSub.sku != currSub.sku && currSub.isEntitlementActive && currSub.activeUntilMillisec != 0L && currSub.activeUntilMillisec > System.currentTimeMillis()) {
                        newList.add(currSub)
                    }
                }
            }
            // Remote rows are appended after the local rows kept above.
            newList.addAll(remoteSubList)
        }
        return newList
    }

    /**
     * Writes the whole in-memory list only when updatePurchaseState changed a row; a purchase
     * whose SKU has no row in subscriptions adds nothing.
     */
    private fun savePurchaseToLocal(purchase: Purchase) {
        val updated = updatePurchaseState(purchase)
        if (updated) {
            scope.launch {
                databaseInstance.subscriptionStatusDao().replaceSubscriptions(subscriptions)
            }
        }
    }

    /**
     * postValue applies later on the main thread; errorMessage is cleared only for a non-null
     * account.
     */
    private fun setAccount(account: GoogleSignInAccount?) {
        accountLiveData.postValue(account)
        if (account != null) {
            errorMessage = null
        }
    }

    /**
     * Posts true only from a null or false state, when subscriptionLoadedLiveData holds any value
     * and the client is ready; billingClient is read directly, so it assumes startConnectionInit
     * has built it.
     */
    private fun updateVipStatus() {
        if (vipLiveData.value != true && subscriptionLoadedLiveData.value != null) {
            if (billingClient.isReady) {
                vipLiveData.postValue(true)
            }
        }
    }

    /**
     * Marks the row whose SKU equals the purchase's first SKU as a local purchase and every other
     * row as not, mutating the row objects in place. A change counts only when the flag flips, and
     * the new token is stored only then. Example: rows a (false) and b (true) with a purchase of a
     * give a = true with the new token and b = false, so 2 changes and true.
     */
    private fun updatePurchaseState(purchase: Purchase): Boolean {
        var changeCases = 0
        subscriptions.forEach {
            var newToken = it.purchaseToken
            val isFound = it.sku == purchase.skus[0]
            if (isFound) {
                newToken = purchase.purchaseToken
            }
            if (it.isLocalPurchase != isFound) {
                it.isLocalPurchase = isFound
                it.purchaseToken = newToken
                changeCases++
            }
        }
        return changeCases > 0
    }

    private fun isSubscriptionSupported(): Boolean {
        val billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        return billingResult.isSuccess
    }

    /**
     * Returns the first row in the order the DAO gives, or null when the table is empty.
     */
    suspend fun getLastedSubscription(): SubscriptionStatus? {
        return databaseInstance.subscriptionStatusDao().getAllSubscriptions().getOrNull(0)
    }

    /**
     * Returns false without querying when isBillingReady is false, which includes the case where
     * SKU details are still loading. True means the query succeeded, even with no purchases;
     * callers then skip their server-error handling.
     */
    internal suspend fun loadSubscriptionFromGoogle(): Boolean {
        if (!isBillingReady()) {
            return false
        }
        val purchasesResult = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
        if (purchasesResult.billingResult.isSuccess) {
            updateSubscriptionsFromGoogle(purchasesResult.purchasesList)
            return true
        }
        return false
    }

    /**
     * Records the check time, fetches the user's subscriptions from the server and merges a
     * success; on failure it falls back to the Play purchase list, and only when that also fails
     * does it act on the server error code.
     */
    fun loadUserSubscription() {
        scope.launch {
            // The token is empty when the application does not implement AppInfoProvider.
            val currentToken = if (app is AppInfoProvider) app.getCurrentToken() else ""
            BillingPreferences.getOrCreate(app).lastCheckVipTime = System.currentTimeMillis()
            val acc = GoogleSignIn.getLastSignedInAccount(app)
            val email = acc?.email
            val response = withContext(Dispatchers.IO) {
                repository.fetchUserPurchases(
                    token = currentToken,
                    appName = app.packageName,
                    appId = appId,
                    mobileId = DeviceInfo.getAndroidId(app.applicationContext),
                    email = email
                )
            }
            if (response.status == Status.SUCCESS) {
                updateSubscriptionsFromNetwork(response.data!!)
            } else {
                Timber.e("Load User vip error code ${response.code}")
                val isMePurchase = loadSubscriptionFromGoogle()
                if (!isMePurchase) {
                    when (response.code) {
                        517 -> {
                            clearUserSubscription()
                        }
                        512 -> {
                            clearUserSubscription()
                            eventLiveData.postValue(SubscriptionState.Idle)
                        }
                        // Code 523 clears the rows and the account; an Email event is posted only
                        // when Play holds purchases and the error body is a JSON object with an
                        // email field.
                        523 -> {
                            clearUserSubscription()
                            setAccount(null)
                            val purchasesResult = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
                            val dataError = response.dataError
                            if (purchasesResult.purchasesList.isNotEmpty() && dataError is JsonObject && dataError.has("email")) {
                                val errorEmail = dataError.get("email").asString
                                errorMessage = errorEmail
                                Timber.e("Error email $errorEmail")
                                eventLiveData.postValue(SubscriptionState.Email(errorEmail))
                            }
                        }
                        // Codes 521 and 513 post Loading without clearing rows; other codes change
                        // nothing.
                        521,
                        513 -> {
                            eventLiveData.postValue(SubscriptionState.Loading)
                        }
                    }
                }
            }
            // Runs after either branch, but the database writes above are launched asynchronously,
            // so subscriptionLoadedLiveData may not reflect them yet.
            updateVipStatus()
        }
    }

    /**
     * Blocks the calling thread with runBlocking until sign-in and its handling finish, and
     * returns silently without a signed-in account or with an empty email. It differs from
     * loadUserSubscription in posting the account on success and on the Play fallback, in handling
     * 517, 516 and 514 together, and in turning any other code into a Failed event.
     */
    @Throws(InterruptedException::class)
    fun loginServer() {
        runBlocking<Unit> {
            val currentToken = if (app is AppInfoProvider) app.getCurrentToken() else ""
            val acc = GoogleSignIn.getLastSignedInAccount(app) ?: return@runBlocking
            val email = acc.email ?: return@runBlocking
            if (email.isEmpty()) {
                return@runBlocking
            }
            // Cleared before the request so an email from an earlier 523 no longer blocks
            // openIapScreen.
            errorMessage = null
            val result = withContext(Dispatchers.IO) {
                // Calls ApiClient.getInstance directly rather than the repository field.
                ApiClient.getInstance(app).signIn(
                    token = currentToken,
                    appId = appId,
                    mobileId = DeviceInfo.getAndroidId(app),
                    email = email,
                    appName = app.packageName
                )
            }
            if (result.status == Status.SUCCESS) {
                setAccount(acc)
                updateSubscriptionsFromNetwork(result.data!!)
            } else {
                Timber.e("Login failed code ${result.code} ${result.message}")
                val isMePurchase = loadSubscriptionFromGoogle()
                if (isMePurchase) {
                    accountLiveData.postValue(GoogleSignIn.getLastSignedInAccount(app))
                } else {
                    when (result.code) {
                        517,
                        516,
                        514 -> {
                            accountLiveData.postValue(GoogleSignIn.getLastSignedInAccount(app))
                            clearUserSubscription()
                        }
                        512 -> {
                            clearUserSubscription()
                            eventLiveData.postValue(SubscriptionState.Idle)
                        }
                        523 -> {
                            clearUserSubscription()
                            setAccount(null)
                            val purchasesResult = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
                            val dataError = result.dataError
                            if (purchasesResult.purchasesList.isNotEmpty() && dataError is JsonObject && dataError.has("email")) {
                                val errorEmail = dataError.get("email").asString
                                errorMessage = errorEmail
                                Timber.e("Error email $errorEmail")
                                eventLiveData.postValue(SubscriptionState.Email(errorEmail))
                            }
                        }
                        else -> {
                            eventLiveData.postValue(SubscriptionState.Failed(Throwable(result.message)))
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the first unacknowledged purchase of the pending SKU, stores it locally, clears the
     * sale-off flag and registers it with the server. A success merges the server row, calls
     * onSuccess and shows a toast on the main thread, and posts Done when no account is set. A
     * failed client result, a null list or no matching purchase calls onError(-1, ...) on the main
     * thread.
     */
    internal suspend fun processPendingSku(sku: String, billingResult: BillingResult, purchases: List<Purchase>?) {
        if (!billingResult.isSuccess || purchases == null) {
            withContext(Dispatchers.Main) {
                buyListener?.onError(-1, "Purchase not update in google client")
            }
            return
        }
        // An already acknowledged purchase of the same SKU is ignored, so it ends in the onError
        // branch below.
        val purchase = purchases.firstOrNull { it.skus[0] == sku && !it.isAcknowledged }
        if (purchase != null) {
            Timber.d("PurchaseToken received")
            //update local database
            savePurchaseToLocal(purchase)
            // update local cache
            BillingPreferences.getOrCreate(app).setRunningSaleOff(false)
            val result = withContext(Dispatchers.IO) {
                registerSubscriptionToServer(
                    purchase.skus[0],
                    purchase.purchaseToken
                )
            }
            if (result.status == Status.SUCCESS) {
                updateSubscriptionsFromNetwork(result.data!!)
                withContext(Dispatchers.Main) {
                    buyListener?.onSuccess()
                    Toast.makeText(
                        app,
                        String.format(app.getString(R.string.success_subscribe_msg), appName),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                if (accountLiveData.value == null) {
                    eventLiveData.postValue(SubscriptionState.Done)
                }
            } else {
                FirebaseAnalyticsHelper.getInstance()?.trackAckFailure(result.code)
                // Statuses other than SUCCESS and ERROR only record the failure and post no event.
                if (result.status == Status.ERROR) {
                    Timber.e("Login failed code ${result.code} ${result.message}")
                    when (result.code) {
                        // 521 and 513 clear the rows and post Loading; every other error code
                        // posts Unsubscribed.
                        521, 513 -> {
                            clearUserSubscription()
                            eventLiveData.postValue(SubscriptionState.Loading)
                        }
                        else -> {
                            eventLiveData.postValue(SubscriptionState.Unsubscribed)
                        }
                    }
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                buyListener?.onError(-1, "Purchase not update in google client")
            }
        }
    }

    /**
     * Queries subscription details for the given SKUs and posts a new map keyed by SKU, replacing
     * the previous map. A failed result or a null list leaves the old map in place.
     */
    fun querySkuDetails(skuList: List<String>) {
        scope.launch {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS)
            val skuDetailsResult = withContext(Dispatchers.IO) {
                billingClient.querySkuDetails(params.build())
            }
            if (skuDetailsResult.billingResult.isSuccess) {
                skuDetailsResult.skuDetailsList?.let {
                    val detailsMap = hashMapOf<String, SkuDetails>()
                    it.forEach { details ->
                        detailsMap[details.sku] = details
                    }
                    skuDetailsLiveData.postValue(detailsMap)
                }
            }
        }
    }

    /**
     * Sends the current token both as the first argument and inside the request, together with the
     * device id, package, SKU, purchase token and the signed-in email, which may be null.
     */
    internal suspend fun registerSubscriptionToServer(
        sku: String,
        purchaseToken: String
    ): ApiResult<SubscriptionStatus> {
        val currentToken = if (app is AppInfoProvider) app.getCurrentToken() else ""
        val deviceId = DeviceInfo.getAndroidId(app.applicationContext)
        val account = GoogleSignIn.getLastSignedInAccount(app)
        val email = account?.email
        return repository.registerSubscription(
            currentToken, RegisterSubsRequest(
                token = currentToken,
                appId = appId,
                mobileId = deviceId,
                purchaseToken = purchaseToken,
                packageName = app.packageName,
                sku = sku,
                email = email
            )
        )
    }

    fun clearBuyListener() {
        buyListener = null
    }

    /**
     * Called by the BillingClient; the result is processed only while lastSku is set, and lastSku
     * is cleared once processPendingSku returns.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        scope.launch {
            lastSku?.let {
                processPendingSku(it, billingResult, purchases)
                lastSku = null
            }
        }
    }

    /**
     * Returns true only when the purchase screen was started. It first requires isBillingReady,
     * which may start a SKU query. A non-vip user with a stored email error and no account gets an
     * Email event instead, external opens may start the sale countdown, and requestCode is kept
     * for later reads. A vip user opened internally sees the info screen, yet false is returned.
     */
    fun openIapScreen(
        context: Context,
        isFromInternal: Boolean,
        isFromNoti: Boolean,
        fromRequest: Int
    ): Boolean {
        if (!isBillingReady()) {
            Toast.makeText(
                context,
                "Google Billing is not available on this device",
                Toast.LENGTH_LONG
            ).show()
            return false
        }
        if (!isVip) {
            if (accountLiveData.value == null && errorMessage?.isNotEmpty() == true) {
                eventLiveData.postValue(SubscriptionState.Email(errorMessage!!))
                return false
            }
            if (!isFromInternal) {
                val pref = BillingPreferences.getOrCreate(context)
                // The preference is nullable, so the comparison with true treats null as false.
                if (pref.isUserCareSaleOff == true) {
                    CountdownUtils.startSaleOffCountdown(context)
                }
            }
            requestCode = fromRequest
            val subsBanner = IAPActivity.getStartIntent(
                context,
                isFromInternal,
                isFromNoti
            )
            context.startActivity(subsBanner)
            return true
        } else if (isFromInternal) {
            context.startActivity(ViewIAPInfoActivity.getStartIntent(context))
        }
        return false
    }

    /**
     * loadUserSubscription only launches its work, so the null account is usually posted before
     * the server answers.
     */
    fun resetUserSubscription() {
        loadUserSubscription()
        setAccount(null)
    }

    /**
     * The list is computed right away from the current in-memory rows and written in the
     * background; the collector then recomputes the derived state.
     */
    fun updateSubscriptionsFromGoogle(remoteSubscription: List<Purchase>) {
        val validSubList = filterValidSubscriptions(subscriptions, remoteSubscription)
        scope.launch {
            databaseInstance.subscriptionStatusDao().replaceSubscriptions(validSubList)
        }
    }

    /**
     * Same as above, with the server row merged instead of Play purchases.
     */
    fun updateSubscriptionsFromNetwork(remoteSubscription: SubscriptionStatus) {
        val validSubList = mergeRemoteSubscription(subscriptions, remoteSubscription)
        scope.launch {
            databaseInstance.subscriptionStatusDao().replaceSubscriptions(validSubList)
        }
    }

    /**
     * Deleting every row makes the collector post false for the loaded flag.
     */
    private fun clearUserSubscription() {
        scope.launch {
            databaseInstance.subscriptionStatusDao().deleteAllSubscriptions()
        }
    }

    /**
     * The collector is restarted first so it sees the writes started by loadUserSubscription; the
     * client is built before that call because updateVipStatus and the 523 branches read it. A
     * connection is started only when the client is neither ready, connected nor connecting, so
     * repeated calls do not open a second one.
     */
    fun startConnectionInit() {
        listenDataFromDatabase()
        // build a new client when none exists yet or the old one was closed
        if (!this::billingClient.isInitialized ||
            billingClient.connectionState == BillingClient.ConnectionState.CLOSED
        ) {
            val builder = BillingClient.newBuilder(app.applicationContext)
            builder.setListener(this)
            // The billing library requires this call before build().
            builder.enablePendingPurchases()
            billingClient = builder.build()
        }
        loadUserSubscription()
        if (!billingClient.isReady) {
            if (!(billingClient.connectionState == BillingClient.ConnectionState.CONNECTED ||
                        billingClient.connectionState == BillingClient.ConnectionState.CONNECTING)
            ) {
                startConnection()
            }
        }
    }

    /**
     * Needs the SKU details already loaded, otherwise it returns ITEM_UNAVAILABLE without
     * launching anything. On a launch success it keeps the listener and SKU for onPurchasesUpdated
     * and calls onStart; on a failure it calls onError with the response code on the caller's
     * thread and records it. Returns the Play response code either way.
     */
    fun launchPurchaseFlow(
        activity: Activity,
        sku: String,
        onBuyResultListener: PurchaseListener
    ): Int {
        val details =
            skuDetailsLiveData.value?.get(sku)
                ?: return BillingClient.BillingResponseCode.ITEM_UNAVAILABLE

        val requestParams = BillingFlowParams.newBuilder()
            .setSkuDetails(details)
            .build()
        val billingResult = billingClient.launchBillingFlow(
            activity,
            requestParams
        )
        val responseCode = billingResult.responseCode
        if (billingResult.isSuccess) {
            buyListener = onBuyResultListener
            onBuyResultListener.onStart()
            lastSku = sku
        } else {
            onBuyResultListener.onError(billingResult.responseCode, "")
            FirebaseAnalyticsHelper.getInstance()?.trackBuyFailure(billingResult.responseCode)
        }
        return responseCode
    }

    /**
     * Sends a request with an empty SKU and purchase token; a success merges the returned row with
     * its cancel reason set to "3", and each callback runs on the main thread through a new scope.
     */
    fun cancelSubscription(onSuccess: () -> Unit, onError: () -> Unit) {
        scope.launch {
            val token = if (app is AppInfoProvider) app.getCurrentToken() else ""
            val deviceId = DeviceInfo.getAndroidId(app.applicationContext)
            val acc = GoogleSignIn.getLastSignedInAccount(app)
            val result = repository.cancelSubscription(
                token,
                RegisterSubsRequest(
                    token = token,
                    appId = appId,
                    mobileId = deviceId,
                    purchaseToken = "",
                    packageName = app.packageName,
                    sku = "",
                    email = acc?.email
                )
            )
            if (result.status == Status.SUCCESS) {
                updateSubscriptionsFromNetwork(result.data!!.apply {
                    this.cancelReason = "3"
                })
                CoroutineScope(Dispatchers.Main).launch {
                    onSuccess()
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    onError()
                }
            }

        }
    }

    /**
     * Has a side effect: when the client is ready but the SKU map is missing or empty, it starts a
     * SKU query and returns false. Example: a first call right after connecting returns false and
     * queries; a later call after the map is posted returns true.
     */
    fun isBillingReady(): Boolean {
        val flag = this::billingClient.isInitialized && billingClient.isReady
        if (!flag) {
            return false
        }
        if (skuDetailsLiveData.value != null && skuDetailsLiveData.value!!.size > 0) {
            return true
        }
        querySkuDetails(BillingConstants.INSTANCE.subscriptionSkus.toList())
        return false
    }

    companion object {
        /**
         * Created once; later init calls with other arguments leave the first instance unchanged.
         */
        private var instance: BillingManager? = null

        @JvmStatic
        fun init(app: Application, appId: String, appName: String) {
            if (instance == null) {
                instance = BillingManager(app, appId, appName)
            }
        }

        /**
         * The repository is replaced with ApiClient.createInstance on every call, even when the
         * instance already existed.
         */
        @JvmStatic
        fun initWithRepository(app: Application, appId: String, appName: String) {
            if (instance == null) {
                instance = BillingManager(app, appId, appName)
            }
            instance!!.repository = ApiClient.createInstance(app)
        }

        /**
         * Throws when neither init nor initWithRepository has run.
         */
        @JvmStatic
        fun getInstance(): BillingManager =
            instance ?: throw Exception("BillingManager has not initialized yet")
    }

    /**
     * After a successful setup it stops if subscriptions are not supported; otherwise it logs the
     * current purchases and queries SKU details, which lets isBillingReady turn true. A disconnect
     * is only logged and tracked, with no retry here; calling startConnectionInit again
     * reconnects.
     */
    private fun startConnection() {
        Timber.d("Connect billing client")
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.isSuccess && billingClient.isReady) {
                    Timber.d("Connect success")
                    if (!isSubscriptionSupported()) {
                        return
                    }
                    scope.launch {
                        val queryPurchases =
                            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
                        queryPurchases.purchasesList.forEach { purchase ->
                            Timber.d("Purchase: ${purchase.originalJson}")
                        }
                    }
                    querySkuDetails(BillingConstants.INSTANCE.subscriptionSkus.toList())
                }
            }

            override fun onBillingServiceDisconnected() {
                Timber.d("Disconnected")
                FirebaseAnalyticsHelper.getInstance()?.trackConnectFailure()
            }
        })
    }

    /**
     * onStart and launch failures are called from launchPurchaseFlow on the caller's thread, while
     * the onError and onSuccess calls from processPendingSku run on the main thread.
     */
    interface PurchaseListener {

        fun onStart()

        fun onError(code: Int, msg: String)

        fun onSuccess()

    }
}
