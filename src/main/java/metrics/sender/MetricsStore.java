/*
 * Holds metric strings until they are removed, in an in-memory, insertion-ordered synchronized
 * set. When the system property tpmonitoring.keepFile is "true", it also holds them in
 * SharedPreferences under "metric_data". The property is read on every call, so the mode can
 * change between calls. create builds the shared instance and must run before getInstance returns
 * anything but null.
 */
package metrics.sender;

import android.content.Context;
import android.content.SharedPreferences;

import com.tpmonitoring.metrics.TpLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class MetricsStore {
	public static MetricsStore instance = null;

	private static final TpLogger logger = new TpLogger();

	private final SharedPreferences prefs;

	private final Set<String> pending = Collections.synchronizedSet(new LinkedHashSet<String>());

	private MetricsStore(Context context, String prefName) {
		prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor edit() {
		return prefs.edit();
	}

	public static MetricsStore getInstance() {
		return instance;
	}

	public static MetricsStore create(Context context) {
		instance = new MetricsStore(context, "tp_monitoring_pref");
		return instance;
	}

	private synchronized void addPending(Set<String> set) {
		try {
			pending.addAll(set);
		} catch (Exception err) {
			logger.warn("Exception of putToSet", err);
		}
	}

	/**
	 * @return all stored metrics
	 */
	public Set<String> getAllMetrics() {
		// In file mode the result is a new merged set. Otherwise the live pending set itself is
		// returned, so later saves and removals show through it.
		if ("true".equals(System.getProperty("tpmonitoring.keepFile", "false"))) {
			Set<String> result = new HashSet<>();
			if (!pending.isEmpty())
				result.addAll(pending);
			result.addAll(prefs.getStringSet("metric_data", new HashSet<String>()));
			return result;
		}
		return pending;
	}

	/**
	 * Save metrics to file or memory.
	 * @param set new metrics
	 */
	public Set<String> saveMetrics(Set<String> set) {
		if (set != null && set.size() > 0) {
			logger.info("Put metrics to Preferences, size: " + set.size());

			// Returns the whole stored set here. A null or empty input skips both branches and
			// returns a copy of pending.
			if ("true".equals(System.getProperty("tpmonitoring.keepFile", "false"))) {
				// The set from getStringSet must not be modified, per the SharedPreferences
				// contract, so a copy is changed and written.
				Set<String> metrics = new HashSet<>(prefs.getStringSet("metric_data", new HashSet<String>()));
				metrics.addAll(set);
				putSet("metric_data", metrics);
				return metrics;
			} else {
				addPending(set);
			}
		}

		return new HashSet<>(pending);
	}

	public MetricsStore putSet(String key, Set<String> set) {
		try {
			// commit writes synchronously, and if it throws, the set is kept in memory instead.
			edit().putStringSet(key, set).commit();
		} catch (Exception err) {
			logger.warn("Exception of putStringSet", err);

			addPending(set);
		}
		return this;
	}

	public MetricsStore removeMetrics(Set<String> set) {
		if ("true".equals(System.getProperty("tpmonitoring.keepFile", "false"))) {
			Set<String> metrics = new HashSet<>(prefs.getStringSet("metric_data", new HashSet<String>()));
			metrics.removeAll(set);

			putSet("metric_data", metrics);
			// Also drops items that putSet kept in memory after a failed write.
			if (!pending.isEmpty()) {
				for (String item : set) {
					pending.remove(item);
				}
			}
		} else {
			pending.removeAll(set);
		}
		return this;
	}
}
