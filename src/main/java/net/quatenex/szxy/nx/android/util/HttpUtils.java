package net.quatenex.szxy.nx.android.util;

import android.os.Handler;
import android.os.Looper;

import com.winupon.andframe.bigapple.http.client.RequestCallBack;
import com.winupon.andframe.bigapple.utils.Validators;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 与服务器交互的HTTP请求工具（HttpURLConnection，UTF-8）
 */
public abstract class HttpUtils {

	private static final String CHARSET = "UTF-8";

	/** Name of the request-signing parameter that requestURLPost adds. */
	private static final String SECURY_KEY_PARAM = "securyKey";

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * Form POST of params. When securyKey (the account id, phone, ...) is not empty, the parameter
	 * "securyKey" = SecurityUtils.getHttpParamsSecuryKey(params, securyKey) is added. Returns the
	 * response body, or null when the request fails.
	 */
	public static String requestURLPost(String url, Map<String, ?> params, String securyKey) {
		// A LinkedHashMap copy keeps the caller's order and leaves the caller's map unchanged when
		// securyKey is added.
		Map<String, Object> sendParams = new LinkedHashMap<String, Object>();
		if (params != null) {
			sendParams.putAll(params);
		}
		if (!Validators.isEmpty(securyKey)) {
			// The signature is computed from the original params, so the securyKey entry itself is
			// not part of what is signed.
			sendParams.put(SECURY_KEY_PARAM, SecurityUtils.getHttpParamsSecuryKey(params, securyKey));
		}
		return requestURLPostNoSecuryKey(url, sendParams);
	}

	/**
	 * Form POST of params as they are. Returns the response body, or null when the request fails.
	 */
	public static String requestURLPostNoSecuryKey(String url, Map<String, ?> params) {
		try {
			return requestURL(url, params, CONNECT_TIMEOUT, READ_TIMEOUT);
		} catch (IOException e) {
			// Any IOException, including a non-2xx status from readResponse, becomes null, so
			// callers cannot tell a network error from an HTTP error.
			LogUtils.error("请求失败：" + url, e);
			return null;
		}
	}

	/**
	 * GET of url; returns the response body.
	 */
	public static String requestURLGet(String url, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection conn = open(url, connectTimeout, readTimeout);
		try {
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POST without parameters; returns the response body.
	 */
	public static String requestURL(String url, int connectTimeout, int readTimeout) throws IOException {
		// With null params encodeParams yields an empty string, so the POST has a body of length
		// 0.
		return requestURL(url, null, connectTimeout, readTimeout);
	}

	/**
	 * Form POST of params; returns the response body.
	 */
	public static String requestURL(String url, Map<String, ?> params, int connectTimeout, int readTimeout)
			throws IOException {
		HttpURLConnection conn = open(url, connectTimeout, readTimeout);
		try {
			// The body is encoded first so its exact byte length is known for
			// setFixedLengthStreamingMode, which must be set before getOutputStream.
			byte[] body = encodeParams(params).getBytes(CHARSET);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// Fixed-length mode sends a Content-Length and streams the body instead of buffering
			// it.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			// The status is read only after the whole body has been written and the stream closed.
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Multipart POST of params (signed with securyKey like requestURLPost) and files on a
	 * background thread; callBack is told the outcome on the main thread.
	 */
	public static void uploadFile(final String url, final Map<String, String> params, final String securyKey,
			final Map<String, File> files, final RequestCallBack<String> callBack) {
		// Each upload gets its own thread, so the caller returns at once.
		new Thread() {
			@Override
			public void run() {
				String body = null;
				IOException error = null;
				try {
					Map<String, Object> sendParams = new LinkedHashMap<String, Object>();
					if (params != null) {
						sendParams.putAll(params);
					}
					// Signed the same way as requestURLPost: from the original params, with
					// securyKey added afterwards.
					if (!Validators.isEmpty(securyKey)) {
						sendParams.put(SECURY_KEY_PARAM, SecurityUtils.getHttpParamsSecuryKey(params, securyKey));
					}
					body = postMultipart(url, sendParams, files);
				} catch (IOException e) {
					LogUtils.error("上传失败：" + url, e);
					error = e;
				}
				// Without a callback the upload still runs; its result is dropped.
				if (callBack == null) {
					return;
				}
				final String result = body;
				final IOException failure = error;
				// The outcome is posted to the main looper so the callback may touch views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(result);
						} else {
							// No HTTP status is kept, so 0 is passed as the code; a bad status
							// arrives here only through the IOException message.
							callBack.onFailure(failure, 0, failure.getMessage());
						}
					}
				});
			}
		}.start();
	}

	private static String postMultipart(String url, Map<String, ?> params, Map<String, File> files) throws IOException {
		// A random boundary makes it unlikely to occur inside parameter values or file bytes.
		String boundary = "----szxy" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = open(url, CONNECT_TIMEOUT, READ_TIMEOUT);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Chunked mode with 0 uses the default chunk size, so file sizes need not be known in
			// advance and files are not held in memory.
			conn.setChunkedStreamingMode(0);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			try {
				if (params != null) {
					for (Map.Entry<String, ?> entry : params.entrySet()) {
						// Null values are left out, as in encodeParams.
						if (entry.getValue() == null) {
							continue;
						}
						// Each part opens with --boundary, then its headers, a blank line, the
						// value and a closing CRLF.
						out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
						out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n")
								.getBytes(CHARSET));
						out.write(String.valueOf(entry.getValue()).getBytes(CHARSET));
						out.write("\r\n".getBytes(CHARSET));
					}
				}
				if (files != null) {
					byte[] buffer = new byte[8192];
					for (Map.Entry<String, File> entry : files.entrySet()) {
						File file = entry.getValue();
						out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
						out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
								+ file.getName() + "\"\r\n").getBytes(CHARSET));
						// Files are sent as generic binary, whatever their real type.
						out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes(CHARSET));
						InputStream in = new FileInputStream(file);
						try {
							int n;
							while ((n = in.read(buffer)) != -1) {
								out.write(buffer, 0, n);
							}
						} finally {
							in.close();
						}
						out.write("\r\n".getBytes(CHARSET));
					}
				}
				// The closing boundary carries a trailing --; without it the server sees an
				// unfinished body.
				out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			} finally {
				out.close();
			}
			return readResponse(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		// Caches are off so every request reaches the server.
		conn.setUseCaches(false);
		return conn;
	}

	/** Body of a 2xx response as UTF-8 text; any other status is an IOException. */
	private static String readResponse(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Only 200 to 299 count as success: 204 returns an empty string, while 404 throws with the
		// code and URL.
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	/** name=value pairs joined by "&", URL-encoded in UTF-8; null values are left out. */
	private static String encodeParams(Map<String, ?> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				// The & goes before every pair after the first, so no separator trails.
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are both encoded; e.g. {a: "x y", b: null, c: 1} becomes
				// a=x+y&c=1.
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), CHARSET));
			}
		}
		return sb.toString();
	}
}
