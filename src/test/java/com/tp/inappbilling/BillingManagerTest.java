/*
 * Tests BillingManager against a StubServer that answers the in-app purchase endpoints, inside
 * BillingTestApp under Robolectric. Each test resets the billing module, starts a fresh server on
 * a free port, points the app at it, and then calls init. Subscription rows live in a Room table
 * that is read and written through Kotlin suspend functions. The helpers call those functions from
 * Java with runBlocking on the IO dispatcher. Results reach LiveData on the main looper, so every
 * check goes through await, which idles that looper between short sleeps.
 */
package com.tp.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tp.inappbilling.billing.BillingManager;
import com.tp.inappbilling.billing.SubscriptionState;
import com.tp.inappbilling.model.SubscriptionStatus;
import com.tp.inappbilling.room.BillingDatabase;
import com.tp.inappbilling.utils.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BillingTestApp.class)
public class BillingManagerTest {
    /**
     * The subscription SKU that every seeded or inserted row uses.
     */
    private static final String MONTH = "com.tp.produce.one_month";
    private StubServer server;
    private Application app;
    private String mobileId;

    @Before
    public void setUp() throws Exception {
        // The reset comes before init, so each test's init works on a freshly reset module and no
        // state from the previous test carries over.
        BillingTestApp.resetBillingModule();
        // Port 0 lets the system pick any free port, and url() reports the one chosen.
        server = StubServer.start(0);
        BillingTestApp.iapServer = server.url() + StubServer.IAP_PATH;
        app = RuntimeEnvironment.getApplication();
        // The device id, read the same way the manager reads it, so request bodies and seeded
        // subscriptions match what the manager sends.
        mobileId = DeviceInfo.getAndroidId(app);
        BillingManager.init(app, "app-id", "Ringtones");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startUnpaidAsksTheServerAndStaysWithoutVip() throws Exception {
        BillingManager manager = BillingManager.getInstance();
        manager.startConnectionInit();
        // The endpoint name is matched exactly as the server registers it.
        await(() -> !server.received(StubServer.IAP_PATH + "getsubcription").isEmpty());
        String request = server.received(StubServer.IAP_PATH + "getsubcription").get(0);
        assertTrue(request, request.contains("\"mobileId\":\"" + mobileId + "\"") && request.contains("\"appId\":\"app-id\""));
        // A non-null loaded value means the server check has finished, whatever its outcome was.
        await(() -> manager.getSubscriptionLoadedLiveDataPublic().getValue() != null);
        assertFalse(manager.isVip());
        // No Play Store here: billing never becomes ready, so the purchase screen does not open.
        assertFalse(manager.openIapScreen(app, true, false, 0));
        assertEquals("Google Billing is not available on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSubscriptionTheServerHoldsMakesTheUserVip() throws Exception {
        // The expiry is one day ahead (86,400,000 ms), so the subscription is active during the
        // test.
        server.setPaid(mobileId, MONTH, System.currentTimeMillis() + 86_400_000L);
        BillingManager manager = BillingManager.getInstance();
        manager.startConnectionInit();
        await(() -> Boolean.TRUE.equals(manager.getSubscriptionLoadedLiveDataPublic().getValue()));
        assertTrue(manager.isVip());
        SubscriptionStatus latest = latest(manager);
        assertEquals(MONTH, latest.getSku());
        assertTrue(latest.isEntitlementActive() && latest.getWillRenew());
    }

    @Test
    public void anExpiredSubscriptionClearsTheTableAndPostsIdle() throws Exception {
        // The expiry is one second in the past, so the server's row counts as expired.
        server.setPaid(mobileId, MONTH, System.currentTimeMillis() - 1000);
        BillingManager manager = BillingManager.getInstance();
        manager.startConnectionInit();
        await(() -> manager.getEventLiveDataPublic().getValue() != null);
        assertEquals(SubscriptionState.Idle.INSTANCE, manager.getEventLiveDataPublic().getValue());
        assertFalse(manager.isVip());
        // Reading no row at all shows that the expired subscription was removed from the table,
        // not just flagged.
        assertNull(latest(manager));
    }

    @Test
    public void aLocalPurchaseIsRegisteredAndKeptOnlyWhenTheServerConfirmsIt() throws Exception {
        BillingManager manager = BillingManager.getInstance();
        manager.startConnectionInit();
        await(() -> manager.getSubscriptionLoadedLiveDataPublic().getValue() != null);
        // A purchase Play does not confirm: answered 516, the row is deleted.
        insert(new SubscriptionStatus(0, null, true, null, MONTH, "unknown-token", false, false, 0L, false, false, false, false, 0L, ""));
        // This waits for exactly one purchase post and for the unconfirmed row to be gone, which
        // proves the manager deleted it after the server's answer.
        await(() -> server.received(StubServer.IAP_PATH + "purchase").size() == 1 && latest(manager) == null);
        // A confirmed one: the server's row replaces it and the user is VIP.
        server.acceptPurchase("good-token", MONTH);
        insert(new SubscriptionStatus(0, null, true, null, MONTH, "good-token", false, false, 0L, false, false, false, false, 0L, ""));
        await(() -> Boolean.TRUE.equals(manager.getSubscriptionLoadedLiveDataPublic().getValue()));
        // Index 1 is the second purchase post, the one that carried the confirmed token.
        assertTrue(server.received(StubServer.IAP_PATH + "purchase").get(1).contains("\"purchaseToken\":\"good-token\""));
        assertEquals("good-token", latest(manager).getPurchaseToken());
    }

    @Test
    public void aPurchaseTheServerFailsToRegisterIsFlaggedAndNotSentAgain() throws Exception {
        BillingManager manager = BillingManager.getInstance();
        manager.startConnectionInit();
        await(() -> manager.getSubscriptionLoadedLiveDataPublic().getValue() != null);
        server.refusePurchase("refused-token");
        insert(new SubscriptionStatus(0, null, true, null, MONTH, "refused-token", false, false, 0L, false, false, false, false, 0L, ""));
        await(() -> !server.received(StubServer.IAP_PATH + "purchase").isEmpty());
        // The pause, followed by a looper idle, leaves time for any retry, so the count of 1 shows
        // the refused purchase was not sent again.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(1, server.received(StubServer.IAP_PATH + "purchase").size());
        assertFalse(manager.isVip());
    }

    @Test
    public void cancelSubscriptionPostsTheCancelAndStoresTheReason() throws Exception {
        server.setPaid(mobileId, MONTH, System.currentTimeMillis() + 86_400_000L);
        BillingManager manager = BillingManager.getInstance();
        manager.startConnectionInit();
        await(() -> Boolean.TRUE.equals(manager.getSubscriptionLoadedLiveDataPublic().getValue()));
        // The array lets the Kotlin callbacks record which one ran, since a lambda cannot assign a
        // local variable. Slot 0 is success and slot 1 is failure.
        boolean[] done = new boolean[2];
        manager.cancelSubscription(() -> { done[0] = true; return kotlin.Unit.INSTANCE; }, () -> { done[1] = true; return kotlin.Unit.INSTANCE; });
        // This waits for either callback, so a failure ends the wait quickly and is then reported
        // by the assertion that follows.
        await(() -> done[0] || done[1]);
        assertTrue(done[0]);
        // The cancel reason is written asynchronously after the callback, so this polls until the
        // stored row holds "3" and then checks that renewal was turned off.
        await(() -> "3".equals(latest(manager).getCancelReason()));
        assertFalse(latest(manager).getWillRenew());
    }

    static SubscriptionStatus latest(BillingManager manager) throws Exception {
        // The lambda passes runBlocking's continuation into the suspend DAO method, which lets
        // Java call it and block until the row (or null) is returned.
        return BuildersKt.runBlocking(Dispatchers.getIO(), (scope, continuation) -> manager.getLastedSubscription(continuation));
    }

    private void insert(SubscriptionStatus row) throws Exception {
        BuildersKt.runBlocking(Dispatchers.getIO(), (scope, continuation) ->
                BillingDatabase.getDatabase(app).subscriptionStatusDao().insertSubscription(row, continuation));
    }

    /**
     * This tries up to 200 times, about 10 seconds at 50 ms each, idling the main looper so posted
     * LiveData values land. The final assertion evaluates the condition once more, so a timeout
     * fails the test with a message.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("condition not met", condition.call());
    }
}
