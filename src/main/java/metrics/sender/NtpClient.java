/*
 * Asks one time server for the time over UDP and keeps the result. requestTime builds a client
 * packet carrying the local send time. It checks that the reply is a server reply echoing that
 * time, then derives the round trip and the clock offset from the four timestamps. Any failure
 * returns false and leaves results from an earlier success in place, which the getters keep
 * returning.
 */
package metrics.sender;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * One SNTP (RFC 4330) request over UDP port 123. After a successful request, getNtpTime() is the
 * server's time, corrected by the clock offset the four timestamps give, at the moment
 * getNtpTimeReference() (SystemClock.elapsedRealtime) was taken.
 */
public class NtpClient {
    private static final int NTP_PORT = 123;
    private static final int PACKET_SIZE = 48;
    private static final int MODE_CLIENT = 3;
    private static final int MODE_SERVER = 4;
    private static final int VERSION = 3;
    private static final int ORIGINATE_OFFSET = 24;
    private static final int RECEIVE_OFFSET = 32;
    private static final int TRANSMIT_OFFSET = 40;
    /** Seconds from 1900-01-01 (NTP era 0) to 1970-01-01. */
    private static final long EPOCH_OFFSET_SECONDS = 2208988800L;

    private long ntpTime;
    private long ntpTimeReference;
    private long roundTripTime;

    public boolean requestTime(String host, int timeoutMillis) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutMillis);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[PACKET_SIZE];
            // The first byte is 0x1B: version 3 in bits 3 to 5, client mode 3 in bits 0 to 2, and
            // leap indicator 0.
            buffer[0] = (byte) (VERSION << 3 | MODE_CLIENT);

            long requestTime = System.currentTimeMillis();
            // Monotonic ticks time the wait, so a wall-clock change during the request does not
            // skew responseTime.
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, TRANSMIT_OFFSET, requestTime);
            // Copied before the buffer is reused for the reply, because the reply overwrites it.
            byte[] sent = Arrays.copyOfRange(buffer, TRANSMIT_OFFSET, PACKET_SIZE);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            // Mode is the low three bits of the reply's first byte. A stratum of 0 or above 15 is
            // treated as an unusable reply.
            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            if (response.getLength() < PACKET_SIZE || mode != MODE_SERVER || stratum == 0 || stratum > 15) {
                return false;
            }
            // The server echoes our transmit timestamp: anything else answers another request.
            if (!Arrays.equals(sent, Arrays.copyOfRange(buffer, ORIGINATE_OFFSET, ORIGINATE_OFFSET + 8))) {
                return false;
            }
            long originateTime = requestTime;
            long receiveTime = readTimestamp(buffer, RECEIVE_OFFSET);
            long transmitTime = readTimestamp(buffer, TRANSMIT_OFFSET);
            // A zero seconds field in the transmit timestamp means the reply carries no time.
            if (readUnsigned32(buffer, TRANSMIT_OFFSET) == 0) {
                return false;
            }

            // Example: a 40 ms wait, with the server holding the packet for 10 ms, gives a round
            // trip of 30 ms.
            roundTripTime = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            // Example: sent at 1000, received by the server at 1600, sent back at 1610, and seen
            // 40 ms after sending at 1040. The offset is (600 + 570) / 2 = 585, so ntpTime is
            // 1625, the server's clock at responseTicks.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + clockOffset;
            ntpTimeReference = responseTicks;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public long getNtpTime() {
        return ntpTime;
    }

    public long getNtpTimeReference() {
        return ntpTimeReference;
    }

    public long getRoundTripTime() {
        return roundTripTime;
    }

    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        // The 32-bit fraction is scaled to milliseconds, so 0x80000000 gives 500 ms.
        return (seconds - EPOCH_OFFSET_SECONDS) * 1000 + fraction * 1000 / 0x100000000L;
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return (buffer[offset] & 0xffL) << 24 | (buffer[offset + 1] & 0xffL) << 16
                | (buffer[offset + 2] & 0xffL) << 8 | (buffer[offset + 3] & 0xffL);
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + EPOCH_OFFSET_SECONDS;
        // Example: 1500 ms gives seconds of 1 plus the epoch offset, and a fraction of 500 * 2^32
        // / 1000 = 0x80000000.
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            // Written big-endian: byte i takes bits 31-8i down to 24-8i, and the byte cast keeps
            // only the low 32 bits of seconds.
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
