/*
 * Gives wall-clock time corrected by one NTP sample. A successful forceRefresh stores the server
 * time and its elapsed-time reference, and later reads add the time elapsed since then. The first
 * getInstance creates the singleton for "time.google.com" with a 3000 ms timeout and starts a
 * thread that tries to sync. Until that succeeds, reads fall back to System.currentTimeMillis.
 */
package metrics.sender;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tpmonitoring.metrics.TpLogger;

public class NtpClock {

	private static NtpClock instance;
	private static final TpLogger logger = new TpLogger(NtpClock.class.getSimpleName());
	private final String server;
	private final long timeoutMillis;
	/**
	 * synced, ntpTimeAtSync and elapsedAtSync are written by the sync thread and read from other
	 * threads without locks; synced is volatile and set last, so a reader that sees it true also
	 * sees the offset.
	 */
	private volatile boolean synced;
	private long ntpTimeAtSync;
	private long elapsedAtSync;
	private Context context;

	private NtpClock(String server, long timeoutMillis) {
		logger.debug("Creating NtpTrustedTime using " + server);
		this.server = server;
		this.timeoutMillis = timeoutMillis;
	}

	private void startSync(){
		logger.debug("firstConnectToServer");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				int i = 0;
				// Counts attempts before they run, so at most four tries are made, 300 ms apart,
				// stopping early once synced.
				while (!synced && i <= 3) {
					try {
						i++;
						NtpClock.this.forceRefresh();
						Thread.sleep(300);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(runnable).start();
	}

	public synchronized static NtpClock getInstance(Context context) {
		boolean isCreated = false;
		if (instance == null) {
			isCreated = true;
			instance = new NtpClock("time.google.com", 3000);
		}
		// Each non-null context replaces the stored one, and a null keeps the old one.
		if (context != null) {
			instance.context = context;
		}
		// Starts the sync thread after the context is set, so its first connectivity check has
		// one.
		if (isCreated){
			instance.startSync();
		}
		return instance;
	}

	private static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean result = false;
		if (cm != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// On API 23 and later, only Wi-Fi, cellular or VPN transports on the active
				// network count. Older releases test the legacy network type the same way.
				NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
				if (
						capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
								capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
								capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
				) {
					result = true;
				}
			} else {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (
						info != null && (info.getType() == ConnectivityManager.TYPE_WIFI ||
								info.getType() == ConnectivityManager.TYPE_MOBILE ||
								info.getType() == ConnectivityManager.TYPE_VPN)
				) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Uses the system clock when no instance exists yet.
	 */
	public static long now() {
		if (instance != null) {
			return instance.getCurrentTimeMillis();
		} else {
			return System.currentTimeMillis();
		}
	}

	public long getCurrentTimeMillis() {
		if (!synced) {
			logger.debug("Error: get currentTimeMillis()");
			return System.currentTimeMillis();
		}
		// For example, after a sync at NTP time 1,000,000 ms with elapsedRealtime 50,000 ms, a
		// read at elapsedRealtime 53,000 gives 1,003,000.
		return ntpTimeAtSync + elapsedSinceSync();
	}

	public boolean forceRefresh() {
		logger.debug("forceRefresh.....");
		if (TextUtils.isEmpty(server)) {
			return false;
		} else {
			try {
				if (!isNetworkAvailable(context)) {
					logger.debug("forceRefresh: no connectivity");
					return false;
				}
				NtpClient client = new NtpClient();
				// Any exception is logged and gives false, leaving the earlier sync values in
				// place.
				if (client.requestTime(this.server, (int) this.timeoutMillis)) {
					this.ntpTimeAtSync = client.getNtpTime();
					// elapsedSinceSync subtracts this from SystemClock.elapsedRealtime, so it must
					// be on that clock.
					this.elapsedAtSync = client.getNtpTimeReference();
					this.synced = true;
					return true;
				}
			} catch (Exception e) {
				logger.error("Error forceRefresh", e);
			}
			return false;
		}
	}

	public long elapsedSinceSync() {
		return synced ? SystemClock.elapsedRealtime() - elapsedAtSync : 0L;
	}

	public boolean isSynced() {
		return synced;
	}
}
