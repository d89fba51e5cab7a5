/*
 * Tests the monitoring SDK's sending path and its clocks. Metrics are recorded through
 * MonitoringSdk, kept in MetricsStore and posted by HttpSender to a StubServer, and the time is
 * read with NtpClient and NtpClock. Configuration goes through system properties set before init
 * or store creation. Each test shuts the SDK down and stops its server afterwards. The NTP tests
 * run a one-shot SNTP answerer on a UDP socket, so the client's reading of a reply can be checked
 * against a known clock offset.
 */
package metrics.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.tpmonitoring.metrics.MetricUnit;
import com.tpmonitoring.metrics.MetricsCallback;
import com.tpmonitoring.metrics.MonitoringSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetricsSenderTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        MonitoringSdk.shutdown();
        server.stop();
    }

    @Test
    public void countsRecordedThroughTheMonitorReachTheEndpoint() throws Exception {
        // These properties are set before init; keepFile true puts pending metrics in file mode,
        // which the next test checks.
        System.setProperty("tpmonitoring.endpoint", server.url() + "/metrics");
        System.setProperty("tpmonitoring.keepFile", "true");
        System.setProperty("tpmonitoring.maxKeep", "2");
        MonitoringSdk.init(RuntimeEnvironment.getApplication(), "RingtoneApp", "app-id", "device-1");

        // Tags are one comma-separated key=value string; both tags must reach the posted JSON.
        MonitoringSdk.getMonitor().tagged("country=US,adtype=banner").count("e1_ads", 1);
        MonitoringSdk.getMonitor().tagged("country=US").record("use_time", 60, MetricUnit.NONE);

        // awaitPost joins every body received on the route, so the two metrics may arrive in one
        // post or in several.
        String posted = awaitPost("/metrics");
        assertTrue(posted, posted.contains("\"name\":\"e1_ads\"") && posted.contains("adtype=banner"));
        assertTrue(posted, posted.contains("\"name\":\"use_time\"") && posted.contains("device-1"));
        // Accepted metrics leave the store, so they are not posted twice.
        for (int i = 0; i < 100 && !MetricsStore.getInstance().getAllMetrics().isEmpty(); i++) Thread.sleep(50);
        assertTrue(MetricsStore.getInstance().getAllMetrics().isEmpty());
    }

    @Test
    public void inFileModeEachSaveAndRemovalReachesTheFile() throws Exception {
        System.setProperty("tpmonitoring.keepFile", "true");
        Context context = RuntimeEnvironment.getApplication();
        MetricsStore store = MetricsStore.create(context);
        store.saveMetrics(new java.util.HashSet<>(java.util.Collections.singleton("first")));
        store.saveMetrics(new java.util.HashSet<>(java.util.Collections.singleton("second")));
        // In file mode the store writes through the tp_monitoring_pref SharedPreferences file,
        // read back raw after each call, so every save and removal must already be on disk.
        java.io.File file = new java.io.File(context.getDataDir(), "shared_prefs/tp_monitoring_pref.xml");
        String saved = new String(java.nio.file.Files.readAllBytes(file.toPath()));
        assertTrue(saved, saved.contains("first") && saved.contains("second"));
        // Removing "first" leaves "second": removal drops only the given entries.
        store.removeMetrics(java.util.Collections.singleton("first"));
        saved = new String(java.nio.file.Files.readAllBytes(file.toPath()));
        assertTrue(saved, !saved.contains("first") && saved.contains("second"));
    }

    @Test
    public void emptyContentIsNotSentAndAnUnreachableEndpointAnswersNok() throws Exception {
        HttpSender.ensureInit();
        CompletableFuture<String> empty = new CompletableFuture<>();
        HttpSender.postJsonAsync(server.url() + "/metrics", "", empty::complete);
        // getNow is read straight after the call, so for empty content the callback answers nok
        // before postJsonAsync returns, with no request sent.
        assertEquals("nok", empty.getNow(null));

        String deadUrl = server.url() + "/metrics";
        // With the server stopped the connection fails; the callback is awaited for up to 20 s.
        server.stop();
        CompletableFuture<String> failed = new CompletableFuture<>();
        HttpSender.postJsonAsync(deadUrl, "[{}]", failed::complete);
        assertEquals("nok", failed.get(20, TimeUnit.SECONDS));
        // A fresh server, so the stop in @After has a running one to stop.
        server = StubServer.start(0);
    }

    @Test
    public void responseBodyIsReturnedWhenTheListenerWantsIt() throws Exception {
        HttpSender.ensureInit();
        CompletableFuture<String> body = new CompletableFuture<>();
        HttpSender.postJsonAsync(server.url() + "/metrics", "[{\"name\":\"x\"}]", new MetricsCallback() {
            @Override
            public void onResult(String result) {
                body.complete(result);
            }

            @Override
            public boolean wantsResponse() {
                // With wantsResponse true the callback receives the server's raw body, trailing
                // newline included.
                return true;
            }
        });
        assertEquals("{\"status\":1}\n", body.get(20, TimeUnit.SECONDS));
    }

    @Test
    public void ntpClientReadsTheTimeOfAnSntpAnswerOnThisMachine() throws Exception {
        long serverAhead = TimeUnit.HOURS.toMillis(1);
        // Binds UDP port 123, the standard NTP port, on the stub host where the client sends its
        // request; the socket closes when the block ends.
        try (DatagramSocket sntp = new DatagramSocket(123, InetAddress.getByName(StubServer.HOST))) {
            // Mode 4 is NTP server mode; the answerer serves exactly one request with its clock
            // moved one hour ahead.
            Thread answerer = new Thread(() -> answer(sntp, serverAhead, 4));
            answerer.start();
            NtpClient client = new NtpClient();
            assertTrue(client.requestTime(StubServer.HOST, 3000));
            long expected = System.currentTimeMillis() + serverAhead;
            // The parsed time must be within 2 s of local time plus one hour, which shows it came
            // from the reply's timestamps.
            assertTrue("ntp time " + client.getNtpTime(), Math.abs(client.getNtpTime() - expected) < 2000);
            assertTrue(client.getRoundTripTime() >= 0);
            // Joining before the next answerer starts ensures the first has sent its reply, so the
            // two never read the socket together.
            answerer.join();

            // An answer that is not in server mode is refused.
            Thread wrongMode = new Thread(() -> answer(sntp, serverAhead, 3));
            // Mode 3 is client mode, so the client refuses the reply and requestTime returns
            // false.
            wrongMode.start();
            assertFalse(new NtpClient().requestTime(StubServer.HOST, 3000));
            wrongMode.join();
        }
    }

    @Test
    public void ntpClockFallsBackToTheSystemClockWhenNoServerAnswers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network no server is asked, so forceRefresh fails and the clock stays
        // unsynced.
        shadowOf(cm).setActiveNetworkInfo(null);
        NtpClock clock = NtpClock.getInstance(context);
        assertFalse(clock.forceRefresh());
        assertFalse(clock.isSynced());
        // Unsynced, now() returns the system time, checked to within 1 s.
        assertTrue(Math.abs(NtpClock.now() - System.currentTimeMillis()) < 1000);
    }

    /** A one-shot SNTP server: answers with its clock moved by {@code ahead}, in the given mode. */
    private static void answer(DatagramSocket socket, long ahead, int mode) {
        try {
            // Requests and replies are 48 bytes, the size of an SNTP packet without extensions.
            byte[] buf = new byte[48];
            DatagramPacket request = new DatagramPacket(buf, buf.length);
            socket.receive(request);
            byte[] reply = new byte[48];
            // The first byte packs the version, 3, in bits 3 to 5 and the mode in bits 0 to 2; the
            // next byte is stratum 2.
            reply[0] = (byte) (3 << 3 | mode);
            reply[1] = 2;
            // Echoes the client's transmit timestamp (bytes 40–47) as the reply's originate
            // timestamp at 24, which the client compares with the one it sent.
            System.arraycopy(buf, 40, reply, 24, 8);
            long now = System.currentTimeMillis() + ahead;
            // The shifted time fills both the receive (32) and transmit (40) timestamps, so the
            // computed offset is about one hour.
            writeNtp(reply, 32, now);
            writeNtp(reply, 40, now);
            socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
        } catch (Exception e) {
            // A lambda cannot throw checked exceptions, so failures are rethrown unchecked and end
            // the thread.
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a 64-bit NTP timestamp big-endian: 32 bits of seconds since the NTP epoch,
     * 2,208,988,800 s before the Unix one, then a 32-bit fraction of a second. For example, 500 ms
     * gives 500 × 2^32 / 1000 = 2^31, written as 80 00 00 00.
     */
    private static void writeNtp(byte[] b, int offset, long millis) {
        long seconds = millis / 1000 + 2208988800L;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            // Shifting by 24, 16, 8 and 0 and casting to byte keeps one byte each, most
            // significant first; bits above 32 are dropped.
            b[offset + i] = (byte) (seconds >> (24 - 8 * i));
            b[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    private String awaitPost(String route) throws InterruptedException {
        // Polls up to 200 × 50 ms = 10 s for any body on the route, then fails if there is still
        // none.
        for (int i = 0; i < 200 && server.received(route).isEmpty(); i++) Thread.sleep(50);
        assertFalse("nothing posted to " + route, server.received(route).isEmpty());
        return String.join("\n", server.received(route));
    }
}
