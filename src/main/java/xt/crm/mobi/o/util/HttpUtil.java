package xt.crm.mobi.o.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls of the CRM client: a form POST that answers the reply text, and GETs.
 */
public class HttpUtil {

	/**
	 * POSTs the url-encoded form body and answers the reply as text (UTF-8).
	 * connectTimeout and readTimeout are in ms; writeTimeout bounds the whole reply read as well.
	 */
	public static String post1(String url, String body, int connectTimeout, int readTimeout, int writeTimeout)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(Math.max(readTimeout, writeTimeout));
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		try {
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** The body of a GET, as a stream for the caller to read and close. */
	public static InputStream get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		return conn.getInputStream();
	}

	/** The body of a GET as text (the update check's version list). */
	public static String updateGetContentS(String url) throws Exception {
		return read(get(url));
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = in.read(buf)) > 0) {
				bo.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return bo.toString("UTF-8");
	}
}
