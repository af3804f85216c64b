/*
 * Reports playing time to the server and turns the reply into a DurationInfo. reportGameTime
 * builds a JSON body holding the user token, the number of seconds to count, and device and client
 * details. It encrypts that body with AesUtil2 and posts it through HttpUtil to a URL carrying the
 * timeout, a fresh request id and the package name. It then decrypts and parses the reply. Any
 * failure ends as a null DurationInfo, which GameTimeManager.checkAddictionLimits ignores.
 */
package com.tormerel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tormerel.jtlyanalyticsV2.utils.Config;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传游戏时长API接口
 */
public class GameTimeApi {

	public static DurationInfo reportGameTime(Activity context,String realNameToken,String packageName,int timeout, int intervalSeconds){
	    String url;
		DurationInfo info = null;
		try {
			// A null, empty or "0" token sends nothing and returns null.
			if (!TextUtils.isEmpty(realNameToken) && !"0".equals(realNameToken)) {
				// The query is appended straight onto getTimeReportPath(), with no separator added
				// here.
				url = Config.getTimeReportPath()+"v="+timeout+
						"&z="+newRequestId()+"&p="+packageName;

				String reportTime = buildReportJson(context,realNameToken, intervalSeconds);
				byte[] params = AesUtil2.encryptToBytes(reportTime);
				byte[] buff = HttpUtil.post(url,params);

				DebugLog.logError("reportTime Json = "+reportTime);
				
				// When the post fails, buff is null, decryptBytes gives "", and the JSON parse
				// throws, which yields null.
				info = parseReportResponse(buff);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Decrypts the reply and, only when code is 200, reads the three durations from "data". Any
	 * missing numeric field reads as 0.
	 */
	public static DurationInfo parseReportResponse(byte[] buff) {
		DurationInfo info = null;

		String resultstr = AesUtil2.decryptBytes(buff);
		DebugLog.logError("resultstr =  "+resultstr);
		try {
			JSONObject json = new JSONObject(resultstr);
			int code = json.optInt("code");
			if (code == 200) {
				json = json.optJSONObject("data");
				
				long curDayDuration = json.optLong("curDayDuration");
				long totalDuration = json.optLong("totalDuration");
				long currentTime = json.optLong("currentTime");
				
				info = new DurationInfo(curDayDuration, totalDuration, currentTime);
			} else {
				DebugLog.logError("reportTime fail");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;
	}
	
	public static String buildReportJson(Context context,String realNameToken, int intervalSeconds){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", realNameToken);
			// A non-positive value means a whole timer period was played, so the manager's period
			// length in seconds is sent instead; with the default 120000 ms period, intervalTs is
			// 120.
			if (intervalSeconds <= 0) {
                jsonObject.put("intervalTs",  GameTimeManager.getInstance().getCountdownSeconds());
            } else {
                jsonObject.put("intervalTs",  intervalSeconds);
            }
			jsonObject.put("ExtendParamBean", "");
			jsonObject.put("common", buildDeviceInfo(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static JSONObject buildClientInfo() {
		JSONObject obj = new JSONObject();

		try {
			obj.put("version", BaseDataManager.getInstance().sdkVersion);
			obj.put("buildNo", BaseDataManager.getInstance().sdkBuild);
			obj.put("os", Config.OS);
			obj.put("language", "CHINA");
			obj.put("sdkServerType", Config.SDKSERVERTYPE);
			obj.put("sdkPackageType", "STANDARD");
			obj.put("sdkUiType", "API(无UI风格)");
					
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	public static JSONObject buildDeviceInfo(Context context) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("deviceId", BaseDataManager.getInstance().getDataProxy().getCurrentImei(context));
			obj.put("packageName", context.getPackageName());
			obj.put("platform", "ANDROID");
			obj.put("client", buildClientInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * A random UUID with its dashes removed, giving 32 hex characters that make each request URL
	 * unique.
	 */
	public static String newRequestId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
