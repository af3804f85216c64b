/*
 * Posts a byte body to a URL and returns the full response body, or null. On a non-200 status it
 * waits 2 seconds and retries. After three failures on one host it swaps Config.HOST and
 * Config.HOST_B inside the URL, and after three more failures it gives up. Any exception, such as
 * no network, leaves the loop at once with no retry and returns null.
 */
package com.tormerel;

import com.tormerel.jtlyanalyticsV2.utils.Config;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	public static boolean useBackupHost = false;
	
	/**
	 * Copies the stream in 100-byte chunks until read returns 0 or less; the stream is not closed
	 * here.
	 */
	public static final byte[] readAllBytes(InputStream inputStream) throws IOException {
	    final int bufLen = 100;
	    byte[] buf = new byte[bufLen];
	    int readLen;

	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    while ((readLen = inputStream.read(buf, 0, bufLen)) > 0) {
	        outputStream.write(buf, 0, readLen);
	    }
	    return outputStream.toByteArray();
	}
	
	/**
	 * A null body makes write throw, which the catch turns into a null result.
	 */
	public static byte[] post(String pathUrl, byte[] outputBuff) {

		byte[] buff = null;
		HttpURLConnection connection = null;
		try {
			int numError = 0;
			boolean changed = false;
			while (true) {
				URL url = new URL(pathUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Charset", "utf-8");
				
				DebugLog.logObject("connection = "+connection.toString());

				DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
				dos.write(outputBuff);
				dos.flush();
				dos.close();

				int responseCode = connection.getResponseCode();
				if (responseCode == 200) {
					buff = readAllBytes(connection.getInputStream());
					break;
				} else {
					DebugLog.logObject("post connection failed. code:" + responseCode);

					// try backup host;
					numError ++;
					
					// Tracing all failures: attempts 1 to 3 fail and the host is swapped, then
					// attempts 4 to 6 fail and changed stops the loop. That is six posts in total.
					if (numError > 2) {
						
						if (changed) {
							// too many errors on both hosts
							break;
						}
						changed = true;
						numError = 0;
						
						// The swap is a plain text replace, so a URL containing neither host
						// string is retried unchanged.
						if (!useBackupHost) {
							useBackupHost = true;
							pathUrl = pathUrl.replace(Config.HOST, Config.HOST_B);
						} else {
							useBackupHost = false;
							pathUrl = pathUrl.replace(Config.HOST_B, Config.HOST);
						}
					}

					try {
						Thread.sleep(2*1000);
					} catch (InterruptedException e) {
						// An interrupt during the wait stops retrying and returns null.
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return buff;
	}
}
