/*
 * Sends JSON bodies as AES-encrypted POST requests, decrypts each reply, and treats a "code" field
 * of 200 as success. postJsonAndCache calls postWithRetry, which makes at most two attempts two
 * seconds apart. A body that fails is queued in PointDbHelper, except when isCache is true or the
 * URL is the device-ID path. One shared instance comes from getInstance, and the synchronized
 * posting methods let only one request run on it at a time.
 */
package com.tormerel;

import android.content.Context;
import android.text.TextUtils;

import com.tormerel.jtlyanalyticsV2.utils.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPoster
{
	public Context mContext;
	
	public static HttpPoster instance;
	public static synchronized HttpPoster getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new HttpPoster(context);
		}
		return instance;
	}
	
	/**
	 * Success needs a JSON object whose "code" is 200. A null or empty reply, unparseable text, or
	 * a missing code (optInt gives 0) all count as failure.
	 */
	public static boolean isSuccess(String ret)
	{
		if(TextUtils.isEmpty(ret))
		{
			return false;
		}
		try {
			JSONObject json = new JSONObject(ret);
			int code = json.optInt("code");
			return 200 == code;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public HttpPoster(Context context)
	{
		this.mContext = context;
	}
	
	public synchronized String postJson(String url, String body)
	{
		return postJsonAndCache( url, body, false );
	}
	
	public synchronized String postJsonAndCache(String url, String body, boolean isCache)
	{
		String ret = postWithRetry( url, body );
		// A failed device-ID request returns here before the queueing step, so it never enters the
		// database.
		if (Config.getDeviceIDPath().equalsIgnoreCase( url )){
			if (!isSuccess( ret )) {
				return ret;
			}
		}
		// With isCache true a failed body is not stored again. postJson always passes false, so
		// its failures are queued.
		if (!isCache && !isSuccess( ret )) {
			PointDbHelper dbHelper = PointDbHelper.getInstance( mContext );
			dbHelper.insertData( body );
		}
		return ret;
	}

	/**
	 * Copies the stream to its end in 4 KB chunks. It returns null for a null stream or on any
	 * read error, never a partial array.
	 */
	public byte[] readStream(InputStream inputStream)
	{
		if (inputStream == null) return null;
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[]buffer = new byte[4096];
			int n = 0;
			while (-1 != (n = inputStream.read(buffer))) {
				output.write(buffer, 0, n);
			}
			return output.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public synchronized String postWithRetry(String address, String json)
	{
		// A blank address or body returns null at once, with no request and no retry.
		if(address == null || address.trim().equals(""))
		{
			return null;
		}
		if(json == null || json.trim().equals(""))
		{
			return null;
		}
		
		InputStream is = null;
		HttpURLConnection conn = null;
		OutputStream os = null;
		String result = null;
		
		// The loop ends early only by the break after a 200 reply with a stream. Otherwise the
		// first pass sleeps 2 s, and the second pass returns null.
		for(int i = 0; i < 2; i++) {
			try {
				URL url = new URL(address);
                conn = (HttpURLConnection)url.openConnection();
				DebugLog.logObject( url.getHost() );
				DebugLog.logObject( url.getPath() );
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestProperty("content-type", "application/json");
				DebugLog.logObject( conn );
				os = conn.getOutputStream();
				// The UTF-8 bytes are written as raw AES ciphertext, so the server must decrypt
				// them with the same key.
				os.write(AesUtil.encrypt(json.getBytes("utf-8")));
				os.flush();
				os.close();
				DebugLog.logObject( "getResponseCode："+conn.getResponseCode() );
				// Any other status falls through to the retry wait, whatever body the server sent.
				if(conn.getResponseCode() == 200)
				{
					is = conn.getInputStream();
					if(is != null)
					{
						byte[] rets = readStream(is);
						byte [] decodeRet = null;
						if (rets != null) {
							decodeRet = AesUtil.decrypt(rets);
						}
						DebugLog.logObject( "Result_Jason secret ："+decodeRet );
						DebugLog.logObject( "Result_Jason plain ："+decodeRet );
						// If decryption failed, result stays null but the loop still breaks. A 200
						// reply with an undecryptable body therefore comes back as null without a
						// retry.
						if(decodeRet != null)
						try {
							result = new String(decodeRet, "utf-8");
							DebugLog.logObject( "Result_Jason2："+decodeRet );
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						is.close();
						conn.disconnect();
						break;
					}
				}
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(conn != null)
					{
						conn.disconnect();
					}
	    			if(os != null)
	    			{
	    				os.close();
	    			}
					if(is != null)
					{
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// no wait after the last failed attempt
			if (i == 1) {
				return null;
			}

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// An interruption ends the retries with null.
				return null;
			}
			
		}
		// Reached only through the break, so result is the decrypted reply, or null when
		// decryption failed.
		return result;
	}
}
