/*
 * Sends analytics records to Config.getPointPath(), either at once or by queuing them in
 * PointDbHelper. Queued rows are uploaded by id, and a row is deleted only after
 * HttpPoster.isSuccess accepts the response. One instance is shared through getInstance, and every
 * method uses the static application Context it stores.
 */
package com.ly.sdk.point.utils;

import android.content.Context;

import android.util.Log;

import com.tormerel.BaseData;
import com.tormerel.DataRecord;
import com.tormerel.HttpPoster;
import com.tormerel.PointDbHelper;
import com.tormerel.jtlyanalyticsV2.utils.Config;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据请求类
 */
public class PointReq {

  /**
   * The point path on the original test host; every upload now goes to Config.getPointPath().
   */
  public static final String POINT_API = "/track/sdk/client/behavior";
  public static final String POINT_URL = "https://logtest.analytics.example";

  private BaseData baseData;
  /**
   * Public, static and application-scoped. getInstance rebuilds the singleton whenever this is
   * null, so clearing it forces a new instance.
   */
  public  static Context mContext;
  private static PointReq instance;

  private PointReq(Context context) {
    mContext = context.getApplicationContext();
    baseData = new BaseData(context);
  }

  /**
   * Produces {<BaseData short name>: base JSON, "dataList": [{"dataType": type, <record short
   * name>: record JSON}]}. For a DasicData record, the list entry is
   * {"dataType":"1","behaviorPublic":{...}}.
   */
  private String createRequestJson(DataRecord record) throws JSONException {

    JSONObject requestJson = new JSONObject();
    // A fresh BaseData per request makes the common block reflect the state at send time.
    BaseData baseData = new BaseData(mContext);
    requestJson.put(baseData.getShortName(), baseData.buildJson());
    JSONArray dataList = new JSONArray();
    JSONObject datas = new JSONObject();

    datas.put("dataType", record.getDataType());
    datas.put(record.getShortName(), record.buildJson());
    dataList.put(datas);
    requestJson.put("dataList", dataList);

    return requestJson.toString();
  }

  public static synchronized PointReq getInstance(Context app) {
    if (instance == null || mContext == null) {
      instance = new PointReq(app);
    }
    return instance;
  }

  /**
   * 对缓存数据库中的数据进行 上传，如果成功则删除缓存里对应id 的内容，否则不动 输入参数：dataBaseId, 上传json数据jsonStr
   */
  public void doCache(String dataBaseId, String jsonStr) {
    // Any exception is printed and leaves the row in place for a later attempt, whether from a
    // malformed jsonStr or a failed post. A response that fails isSuccess also keeps the row.
    try {
      JSONObject requestJson = new JSONObject(jsonStr);
      Log.i("LYSDK", "埋点上传上报数据 Request_Jason：" + requestJson.toString());

      String responseStr =
        HttpPoster.getInstance(mContext).postJsonAndCache(Config.getPointPath(), requestJson.toString(), true);
      Log.i("LYSDK", "埋点响应数据 Result_Jason：" + responseStr);

      boolean success = HttpPoster.isSuccess(responseStr);
      if (success) {
        // 删除datasbe
        PointDbHelper.getInstance(mContext).deleteById(dataBaseId);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Works like doCache but for a batch: one post, then all ids deleted together on success. A
   * failure keeps every row.
   */
  public void doCaches(List<String> dataBaseId, String jsonStr) {
    try {
      JSONObject requestJson = new JSONObject(jsonStr);
      Log.i("LYSDK", "埋点上传上报数据 Request_Jason：" + requestJson.toString());

      String responseStr =
        HttpPoster.getInstance(mContext).postJsonAndCache(Config.getPointPath(), requestJson.toString(), true);
      Log.i("LYSDK", "埋点响应数据 Result_Jason：" + responseStr);

      boolean success = HttpPoster.isSuccess(responseStr);
      if (success) {
        // 删除datasbe
        PointDbHelper.getInstance(mContext).deleteByIds(dataBaseId);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void request(DataRecord record, boolean isRealTime) {
    try {
      Log.i("LYSDK", "doThirdPartyEvent2 = " + record);
      String requestJsonStr = createRequestJson(record);
      Log.i("LYSDK", "doThirdPartyEvent3");
      // A real-time send uses postJson and only logs the response, so a failed send is not queued.
      // Otherwise the built string is stored in the database instead of being sent.
      if (isRealTime) {
        Log.i("LYSDK", "埋点上传上报数据 Request_Jason：" + requestJsonStr);

        String responseStr =
          HttpPoster.getInstance(mContext).postJson(Config.getPointPath(), requestJsonStr);

        Log.i("LYSDK", "埋点响应数据 Result_Jason：" + responseStr);
      } else {
        PointDbHelper.getInstance(mContext).insertData(requestJsonStr);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
