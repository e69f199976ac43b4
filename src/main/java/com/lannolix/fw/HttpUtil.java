/*
 * Sends a plain HTTP GET and returns the whole response body as bytes, whatever its content. Any
 * status other than 200 fails with an exception naming the code and URL, and the finally block
 * disconnects on success and failure alike.
 */
package com.lannolix.fw;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP ユーティリティ
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";

	/**
	 * GET の本文を byte[] で返す (200 以外は例外)
	 */
	public byte[] getBmpFromURL(String s_url) throws Exception {
		HttpURLConnection con = null;
		try {
			URL url = new URL(s_url);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code + " : " + s_url);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024 * 4];
			int len = 0;
			// Copies 4 KB at a time until read reports end of stream with -1.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			throw e;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
