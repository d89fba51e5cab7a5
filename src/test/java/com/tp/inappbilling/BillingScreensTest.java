/*
 * Drives the billing module's screens under Robolectric against a local StubServer that answers
 * the IAP server's routes. Each test first clears the module's process-wide singletons and points
 * the test application at the new server's IAP path. It then initialises the attribution and
 * billing managers and waits for the first subscription value, so no test races that startup load.
 * Tests feed SKU details or server state into the shared BillingManager, open a screen or dialog
 * and click its views. They then check the texts shown, the callbacks or analytics events produced
 * and the requests the server received.
 */
package com.tp.inappbilling;

import static com.tp.inappbilling.BillingManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tp.inappbilling.adjust.AdjustManager;
import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.signin.GoogleSignInHelper;
import com.tp.inappbilling.signin.SignInCallback;
import com.tp.inappbilling.ui.IAPActivity;
import com.tp.inappbilling.ui.PurchaseVipDialog;
import com.tp.inappbilling.ui.ViewIAPInfoActivity;
import com.tp.inappbilling.utils.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BillingTestApp.class)
public class BillingScreensTest {
    private StubServer server;
    private Application app;
    private BillingManager manager;

    @Before
    public void setUp() throws Exception {
        // Must come before init: BillingManager, the API client, the database, the preferences and
        // AdjustManager are static singletons that would otherwise keep the previous test's server
        // URL and state.
        BillingTestApp.resetBillingModule();
        server = StubServer.start(0);
        // The test application's getIAPServer returns this value, so the module's requests go to
        // this test's server; it is set before init runs.
        BillingTestApp.iapServer = server.url() + StubServer.IAP_PATH;
        app = RuntimeEnvironment.getApplication();
        AdjustManager.init(app);
        BillingManager.init(app, "app-id", "Ringtones");
        manager = BillingManager.getInstance();
        manager.startConnectionInit();
        // Waits until the subscription LiveData holds any value, so each test starts after
        // startConnectionInit has published; await comes from BillingManagerTest.
        await(() -> manager.getSubscriptionLoadedLiveDataPublic().getValue() != null);
    }

    @After
    public void tearDown() {
        // Each test gets a new server from setUp, so the lists returned by received never carry
        // requests over from an earlier test.
        server.stop();
    }

    /** What Play would return for the three subscriptions. */
    private static SkuDetails sku(String id, String price, long micros, String trial) throws Exception {
        // Builds the JSON of a purchase-details entry; freeTrialPeriod takes an ISO 8601 duration
        // such as P3D or P1W, which the purchase screen turns into its trial header.
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"price\":\"" + price
                + "\",\"price_amount_micros\":" + micros + ",\"price_currency_code\":\"USD\",\"freeTrialPeriod\":\""
                + trial + "\",\"title\":\"VIP\",\"description\":\"VIP\"}");
    }

    @Test
    public void purchaseScreenShowsPricesAndTrialAndItsBuyButtonStartsThePurchaseFlow() throws Exception {
        HashMap<String, SkuDetails> details = new HashMap<>();
        // Only the monthly and yearly SKUs are set, and the map is published before the activity
        // is built, so its first layout can show these prices.
        details.put("com.tp.produce.one_month", sku("com.tp.produce.one_month", "$2.99", 2_990_000, "P3D"));
        details.put("com.tp.produce.one_year", sku("com.tp.produce.one_year", "$19.99", 19_990_000, "P1W"));
        manager.getSkuDetailsLiveDataPublic().setValue(details);

        IAPActivity activity = Robolectric.buildActivity(IAPActivity.class, IAPActivity.getStartIntent(app, true, false, 1)).setup().get();
        assertEquals("$2.99", text(activity, R.id.tvMonthlyPrice));
        assertEquals("$19.99", text(activity, R.id.tvYearlyPrice));
        // The durations are shown in days: P3D gives 3, and P1W, one week, gives 7.
        assertEquals("3-day free trial", text(activity, R.id.tvHeaderMonth));
        assertEquals("7-day free trial", text(activity, R.id.tvHeaderYear));
        // 19.99 a year against 12 x 2.99: 56 % of the price, a saving of 44 %.
        assertEquals("Save 44%", text(activity, R.id.tvYearSave));
        assertEquals("Ringtones PRO⭐", text(activity, R.id.text1));
        // The yearly plan starts selected; clicking the monthly row must move the selection to the
        // monthly radio and clear the yearly one.
        assertTrue(activity.findViewById(R.id.viewYear).isSelected());

        activity.findViewById(R.id.viewMonth).performClick();
        assertTrue(activity.findViewById(R.id.rdbMonth).isSelected());
        assertFalse(activity.findViewById(R.id.rdbYear).isSelected());

        // No Play Store here: the flow does not launch, the listener's error closes the screen.
        activity.findViewById(R.id.btnStartTrial).performClick();
        assertTrue(activity.isFinishing());
        // The click is logged with value=1 for the monthly plan; the failure event's error code is
        // not fixed, hence the prefix match, and the message prints every logged event if it
        // fails.
        assertTrue(FirebaseAnalytics.getInstance().getLoggedEvents().contains("e0_iap_purchase_click_start_monthly value=1"));
        assertTrue(String.valueOf(FirebaseAnalytics.getInstance().getLoggedEvents()),
                FirebaseAnalytics.getInstance().getLoggedEvents().stream().anyMatch(e -> e.startsWith("e0_iap_buy_failure error_code=")));
    }

    @Test
    public void purchaseOrRewardDialogOffersItsChoicesAndCallsBack() throws Exception {
        // A bare AppCompatActivity hosts the dialog because a DialogFragment needs a support
        // FragmentManager.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        PurchaseVipDialog.DialogCallback callback = new PurchaseVipDialog.DialogCallback() {
            @Override public void onPurchaseClick(DialogFragment dialog) { calls.add("purchase"); }
            @Override public void onRewardClick(DialogFragment dialog) { calls.add("reward"); }
            @Override public void onCloseClick(DialogFragment dialog) { calls.add("close"); }
        };
        // MH402 shows only the VIP button, and after the 5-second countdown switches to MH403.
        PurchaseVipDialog dialog = PurchaseVipDialog.newInstance(PurchaseVipDialog.ScreenType.MH402, true, callback);
        // show commits the fragment asynchronously, so the main looper is idled before the
        // dialog's view is read.
        dialog.show(host.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        View root = dialog.requireView();
        assertEquals(View.GONE, root.findViewById(R.id.btnReward).getVisibility());
        // The counter starts at 5; idling six seconds of the main looper runs every tick past
        // zero, after which the reward button replaces the counter.
        assertEquals("5", ((TextView) root.findViewById(R.id.tvCounting)).getText().toString());
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnReward).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tvCounting).getVisibility());
        root.findViewById(R.id.btnReward).performClick();
        root.findViewById(R.id.btnVip).performClick();
        root.findViewById(R.id.imgClose).performClick();
        // The list follows the click order, showing that each button reaches its own callback
        // method.
        assertEquals(List.of("reward", "purchase", "close"), calls);

        // A second dialog on the same host, with null for the flag; it shares the callback and
        // list, so its purchase click lands at index 3 after the three entries above.
        PurchaseVipDialog mh404 = PurchaseVipDialog.newInstance(PurchaseVipDialog.ScreenType.MH404, null, callback);
        mh404.show(host.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, mh404.requireView().findViewById(R.id.btnVip).getVisibility());
        mh404.requireView().findViewById(R.id.btnVip3).performClick();
        assertEquals("purchase", calls.get(3));
    }

    @Test
    public void vipInfoScreenShowsTheExpiryAndCancelsAfterConfirmation() throws Exception {
        // Marks this device's ANDROID_ID as paid for the yearly plan until one day from now
        // (86,400,000 ms = 24 h), so the expiry is in the future and the user counts as VIP.
        server.setPaid(DeviceInfo.getAndroidId(app), "com.tp.produce.one_year", System.currentTimeMillis() + 86_400_000L);
        manager.loadUserSubscription();
        await(() -> manager.isVip());
        ViewIAPInfoActivity activity = Robolectric.buildActivity(ViewIAPInfoActivity.class).setup().get();
        // The screen fills in asynchronously; waiting for the cancel button avoids reading
        // tvExpired before it is set.
        await(() -> activity.findViewById(R.id.btnCancelSubs).getVisibility() == View.VISIBLE);
        assertTrue(text(activity, R.id.tvExpired).startsWith("Your VIP expires on "));

        activity.findViewById(R.id.btnCancelSubs).performClick();
        // Idling lets the confirmation dialog's fragment commit run so it can be found by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_confirm_cancel");
        assertNotNull(confirm);
        confirm.requireView().findViewById(R.id.btnYes).performClick();
        await(activity::isFinishing);
        assertEquals(app.getString(R.string.cancel_subscription_success), ShadowToast.getTextOfLatestToast());
        // Exactly one request reached the cancel route, so confirming sends it once.
        assertEquals(1, server.received(StubServer.IAP_PATH + "cancelsubcription").size());
    }

    @Test
    public void signInHandsTheAccountToTheServerAndSignOutForgetsIt() throws Exception {
        // As a screen does, the helper is made while its activity is created.
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity host = controller.get();
        GoogleSignInHelper helper = new GoogleSignInHelper(host, "app-id");
        controller.start().resume();
        List<Object> results = new ArrayList<>();
        helper.setCallback(new SignInCallback() {
            @Override public void onSuccess() throws InterruptedException {
                results.add("ok");
                manager.loginServer();
            }
            @Override public void onError(Throwable error) { results.add(error); }
        });
        // Callback first, then init, then signIn, which starts the sign-in activity for a result
        // that the shadow activity captures.
        helper.init();
        helper.signIn();
        Intent signInIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertNotNull(signInIntent);

        // Play services saves the account and answers the sign-in activity with it.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"42\",\"email\":\"user@example.com\",\"displayName\":\"Test User\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"obf\",\"grantedScopes\":[\"email\"]}");
        com.google.android.gms.auth.api.signin.internal.zzp.zzd(app).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        // Delivering RESULT_OK with the account extra runs the helper's result handling, which
        // ends in onSuccess and through it manager.loginServer.
        shadowOf(host).receiveResult(signInIntent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        await(() -> !results.isEmpty());
        assertEquals(List.of("ok"), results);
        // The first request on the signin route carries the signed-in account's email in its JSON
        // body.
        String request = server.received(StubServer.IAP_PATH + "signin").get(0);
        assertTrue(request, request.contains("\"email\":\"user@example.com\""));
        // Not VIP on the server (517): the account is kept, the table cleared.
        await(() -> manager.getAccountLiveDataPublic().getValue() != null);
        assertEquals("user@example.com", manager.getAccountLiveDataPublic().getValue().getEmail());
        assertFalse(manager.isVip());

        // Resetting the subscription also clears the account LiveData, which the final await
        // checks.
        manager.resetUserSubscription();
        await(() -> manager.getAccountLiveDataPublic().getValue() == null);
    }

    /**
     * Reads the text of the view with this id; the cast fails if that view is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
