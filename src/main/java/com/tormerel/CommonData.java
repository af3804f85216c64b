/*
 * Holds the current session, account, server and role values in one shared instance and serializes
 * them for events. Three setters also mirror role id, role name and server id into
 * BaseDataManager.valueCache, and assigning the public fields directly skips that. buildJson and
 * toEventJson read the fields at call time and stamp eventTime with the current epoch
 * milliseconds, so two calls give different times.
 */
package com.tormerel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话、用户、区服和角色等通用数据
 */
public class CommonData implements DataRecord {
    /**
     * The constructor is public, so objects made with it are separate from the getInstance object
     * that CmgeAnalytics reads.
     */
    public CommonData(){}
   public static class CommonDataHolder{
       public static CommonData instance = new CommonData();
   }
   public static CommonData getInstance(){
       return CommonDataHolder.instance;
   }
    public String sessionId;//会话ID
    public String account,userId,channelUserId,phone,serverId,serverName,roleId,roleName;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Writes both the field and valueCache under role_id, so later readers of either one see the
     * same value.
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
        BaseDataManager.valueCache.put("role_id", roleId);
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
        BaseDataManager.valueCache.put("role_name", roleName);
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
        BaseDataManager.valueCache.put("server_id", serverId);
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * Writes a smaller set than buildJson, leaving out sessionId, channelUserId and phone. Null
     * fields end up absent because a put with null removes the key, and a failed put is logged
     * while the partly filled object is still returned.
     */
    public JSONObject toEventJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("eventTime",System.currentTimeMillis());
            object.put("userId",userId);
            object.put("account",account);
            object.put("serverId",serverId);
            object.put("serverName",serverName);
            object.put("roleId",roleId);
            object.put("roleName",roleName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    @Override
    public JSONObject buildJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("sessionId",sessionId);
            object.put("eventTime",System.currentTimeMillis());
            object.put("userId",userId);
            object.put("account",account);
            object.put("channelUserId",channelUserId);
            object.put("phone",phone);
            object.put("serverId",serverId);
            object.put("serverName",serverName);
            object.put("roleId",roleId);
            object.put("roleName",roleName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void parseJson(JSONObject json) {

    }
    @Override
    public String getShortName() {
        return "CommonData";
    }

    @Override
    public String getDataType() {
        return "1";
    }
}
