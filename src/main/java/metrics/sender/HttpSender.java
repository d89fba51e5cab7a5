/*
 * Sends text bodies by HTTP POST through one shared pooled client, either on the calling thread
 * (postUrl, fetchUrlBody) or on a two-thread pool through AsyncPost. AsyncPost reports "ok", "nok"
 * or the response body to a MetricsCallback. A full URL is split into an HttpHost and a path with
 * its query, and the body's encoding comes from an optional charset in the content type. The
 * static client, connection manager and executor must be built by init or ensureInit before any
 * send, and shutdown closes them.
 */
package metrics.sender;

import android.text.TextUtils;

import com.tpmonitoring.metrics.MetricsCallback;
import com.tpmonitoring.metrics.TpLogger;

import cz.msebera.android.httpclient.HeaderElement;
import cz.msebera.android.httpclient.HeaderElementIterator;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.ConnectionKeepAliveStrategy;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.DefaultHttpRequestRetryHandler;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.impl.conn.PoolingHttpClientConnectionManager;
import cz.msebera.android.httpclient.message.BasicHeaderElementIterator;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

public class HttpSender {
	private static final TpLogger logger = new TpLogger();

	private static CRC32 crc = new CRC32();
	private static CloseableHttpClient httpClient = null;
	private static PoolingHttpClientConnectionManager connManager = null;
	private static ExecutorService executor;

	/**
	 * Keeps a pooled connection for the first Keep-Alive element named timeout (in any case) that
	 * has a value, taken as seconds times 1000, so "timeout=5, max=100" gives 5000 ms. With no
	 * such element the connection is kept 60000 ms.
	 */
	private static final ConnectionKeepAliveStrategy keepAliveStrategy = new ConnectionKeepAliveStrategy() {
		@Override
		public long getKeepAliveDuration(HttpResponse response, HttpContext httpContext) {
			HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator("Keep-Alive"));

			while (true) {
				HeaderElement he;
				String param;
				String value;

				do {
					if (!it.hasNext()) {
						return 60000L;
					}

					he = it.nextElement();
					param = he.getName();
					value = he.getValue();
				} while (value == null || !param.equalsIgnoreCase("timeout"));

				return Long.parseLong(value) * 1000L;
			}
		}
	};

	/**
	 * Returns null after logging when the string is not a valid URL, so callers must check for
	 * null.
	 */
	public static HttpHost hostFromUrlString(String urlString) {
		try {
			return hostFromUrl(new URL(urlString));
		} catch (MalformedURLException e) {
			logger.error(e.getMessage());
			return null;
		}
	}

	/**
	 * getPort gives -1 when the URL names no port, and HttpHost takes that as the scheme's default
	 * port.
	 */
	public static HttpHost hostFromUrl(URL url) {
		return new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
	}

	/**
	 * A type with no charset is encoded in the platform default charset. An illegal charset name
	 * is logged and also falls back to the default, while keeping the media type already split
	 * off.
	 */
	private static StringEntity createBody(String content, String contentType) {
		Charset charset = Charset.defaultCharset();
		String type = null;
		String charsetName = null;
		try {
			if (contentType.contains("charset=")) {
				String[] params = contentType.split(";");
				type = params[0];
				// Trimmed, so "application/json; charset=UTF-8" yields "UTF-8".
				charsetName = params[1].replace("charset=", "").trim();
				charset = Charset.forName(charsetName);
			} else {
				type = contentType;
			}
		} catch (IllegalCharsetNameException err) {
			logger.error("Error set custom charset: " + contentType + "\n" + "Error Message" + err.getMessage());
		}

		return new StringEntity(content, ContentType.create(type, charset));
	}

	/**
	 * Each call resets the one shared CRC32 and feeds it the lower-cased bytes of every non-empty
	 * part in order. The value therefore covers the parts joined without separators, so
	 * checksum("Ab", "c") equals checksum(null, "abc").
	 */
	public static Long checksum(String... parts) {
		crc.reset();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part))
				crc.update(part.toLowerCase().getBytes());
		}
		return crc.getValue();
	}

	/**
	 * Reads in the platform default charset and ends every line, the last one included, with "\n",
	 * so "a\r\nb" becomes "a\nb\n". On a read error the text read so far is returned, and the
	 * stream is closed either way.
	 */
	public static String readStream(InputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException error) {
			logger.logError(error);
		} finally {
			try {
				inputStream.close();
			} catch (IOException error) {
				logger.logError(error);
			}
		}
		return sb.toString();
	}

	/**
	 * Header values must be plain ASCII: the value is URL-encoded as UTF-8, a null gives "".
	 */
	public static String encodeHeaderValue(String value) {
		if (value == null) {
			return "";
		}
		try {
			return java.net.URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return value;
		}
	}

	public static String checksumText(String... parts) {
		return String.valueOf(checksum(parts));
	}

	public static void init() {
		// A time-to-live of Integer.MAX_VALUE days leaves the keep-alive strategy to decide how
		// long pooled connections live.
		connManager = new PoolingHttpClientConnectionManager(Integer.MAX_VALUE, TimeUnit.DAYS);
		HttpClientBuilder builder = HttpClients.custom();
		builder.setConnectionManager(connManager).setKeepAliveStrategy(keepAliveStrategy).setRetryHandler(new DefaultHttpRequestRetryHandler());

		httpClient = builder.build();
		// With two threads, at most two asynchronous posts are in flight at once, and further
		// posts wait in the executor's queue.
		executor = Executors.newFixedThreadPool(2);
	}

	/**
	 * Tests only httpClient, which shutdown sets to null, so a call after shutdown builds a fresh
	 * client, manager and executor.
	 */
	public static void ensureInit() {
		if (httpClient == null)
			init();
	}

	public static void postAsync(String fullUrl, String content, String contentType, MetricsCallback listener) {
		if (TextUtils.isEmpty(content)) {
			if (listener != null) {
				listener.onResult("nok");
			}
			return;
		}

		AsyncPost post = new AsyncPost();
		if (listener != null) {
			post.setListener(listener);
		}
		// A missing content type becomes "text/plain", which createBody encodes in the default
		// charset.
		post.enqueue(fullUrl, content, TextUtils.isEmpty(contentType) ? "text/plain" : contentType);
	}

	public static void postJsonAsync(String fullUrl, String jsonText, MetricsCallback listener) {
		postAsync(fullUrl, jsonText, "application/json; charset=UTF-8", listener);
	}

	/**
	 * Returns the status code as sent, without reading the body. releaseConnection in finally
	 * hands the connection back to the pool even when execute throws.
	 */
	public static int executePost(HttpHost host, String path, StringEntity entity)
			throws Exception {
		HttpPost post = new HttpPost(path);
		int code;
		try {

			post.setEntity(entity);
			HttpResponse response = httpClient.execute(host, post);

			code = response.getStatusLine().getStatusCode();
			logger.debug("Response: " + code);
		} finally {
			post.releaseConnection();
		}
		return code;
	}

	public static int postUrl(String fullUrl, StringEntity entity) throws Exception {
		URL url = new URL(fullUrl);

		HttpHost host = hostFromUrl(url);
		String path = url.getPath();
		String query = url.getQuery();
		if (query != null && query.length() > 0) {
			path += "?" + query;
		}

		return executePost(host, path, entity);
	}

	/**
	 * Handles one request per instance: enqueue stores the arguments before submitting, so the
	 * worker thread sees them set.
	 */
	private static class AsyncPost implements Runnable {
		private String url;
		private String content;
		private String contentType;

		private MetricsCallback listener;

		private AsyncPost() {
			super();
			listener = null;
		}

		private void setListener(MetricsCallback listener) {
			this.listener = listener;
		}

		/**
		 * A listener that wants the response gets the response body. Otherwise the result is "ok"
		 * once any response arrives, whatever its status. Any exception, such as a bad URL or no
		 * client, gives "nok".
		 */
		protected String sendRequest() {
			try {
				logger.debug("Send post Async:\nfullUrl: " + this.url + "\ncontent: " + content + "\ncontentType:" + contentType);

				StringEntity entity = createBody(this.content, this.contentType);
				if ((this.listener != null) && (this.listener.wantsResponse())) {
					return fetchUrlBody(url, entity);
				} else {
					postUrl(this.url, entity);
					return "ok";
				}
			} catch (Exception error) {
				logger.logError(error);
			}

			return "nok";
		}

		public void enqueue(String fullUrl, String content, String contentType) {
			this.url = fullUrl;
			this.content = content;
			this.contentType = contentType;

			executor.submit(this);
		}

		protected void notifyListener(String resultCode) {
			if (this.listener != null) {
				this.listener.onResult(resultCode);
			} else {
				logger.debug("The listener is null ");
			}
		}

		@Override
		public void run() {
			String resultCode = sendRequest();
			notifyListener(resultCode);
		}
	}

	/**
	 * Reads the body inside the try, so the stream is consumed before finally releases the
	 * connection.
	 */
	public static String fetchBody(HttpHost host, String path, StringEntity entity)
			throws Exception {
		HttpPost post = new HttpPost(path);
		try {
			post.setEntity(entity);
			HttpResponse response = httpClient.execute(host, post);
			int code = response.getStatusLine().getStatusCode();
			logger.debug("Response: " + code);

			return readStream(response.getEntity().getContent());
		} finally {
			post.releaseConnection();
		}
	}

	public static String fetchUrlBody(String fullUrl, StringEntity entity)
			throws Exception {
		URL url = new URL(fullUrl);

		HttpHost host = hostFromUrl(url);
		String path = url.getPath();
		String query = url.getQuery();
		if (query != null && query.length() > 0) {
			path += "?" + query;
		}

		return fetchBody(host, path, entity);
	}

	/**
	 * After this, tasks still queued find no client and report "nok", and posting again needs init
	 * or ensureInit first.
	 */
	public static void shutdown() {
		if (connManager != null) {
			connManager.shutdown();
			connManager = null;
			httpClient = null;
		}
		if (executor != null) {
			executor.shutdown();
		}
	}
}
