/*
 * Holds a room id and a user id as public fields.
 */
package com.selvora.xianjian.entity;

public class MidRTCInfo {
    public String roomId;//房间
    public String userId;//用户id
}
