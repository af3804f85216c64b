/*
 * Parses a JSON string into role and server event fields. Each key is read through getItem, and
 * the numeric ones then go through parseInt, so a missing or malformed value becomes an empty
 * string or 0 rather than an exception.
 */
package com.selvora.xianjian.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class QiQuEvent {
    //请求的方法名称
    public String Method;
    //角色id
    public String RoleId;
    //角色名称
    public String RoleName;
    //角色等级
    public int RoleLevel;
    //角色vip
    public int RoleVipLevel;
    //角色创建时间（非时间戳）
    public String RoleCreateTime;
    //区服id
    public int ServerId;
    //区服名称
    public String ServerName;
    //当前时间（非时间戳）
    public String ServerTime;
    //用户id
    public String UserId;
    /**
     * If the text is not valid JSON, the exception is printed and every field keeps its Java
     * default: null strings and zero numbers.
     */
    public QiQuEvent(String jstr){
        try {
            JSONObject jsonObject = new JSONObject(jstr);
            Method = getItem(jsonObject,"Method");
            RoleId = getItem(jsonObject,"RoleId");
            RoleName = getItem(jsonObject,"RoleName");
            // A missing RoleLevel gives an empty string, which parseInt turns into 0.
            RoleLevel = parseInt(getItem(jsonObject,"RoleLevel"));
            RoleVipLevel = parseInt(getItem(jsonObject,"RoleVipLevel"));
            RoleCreateTime = getItem(jsonObject,"RoleCreateTime");
            ServerId = parseInt(getItem(jsonObject,"ServerId"));
            ServerName = getItem(jsonObject,"ServerName");
            ServerTime = getItem(jsonObject,"ServerTime");
            UserId = getItem(jsonObject,"UserId");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //取字符串字段，不存在时返回空串
    private String getItem(JSONObject jj,String key){
        try {
            // Checking has first keeps an absent key away from getString's exception path.
            if(jj.has(key)){
                return jj.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    //转int
    private int parseInt(String str){
        try {
            // For example, "12" gives 12, while "" or "abc" fall through to 0.
            return Integer.parseInt(str);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }
}
