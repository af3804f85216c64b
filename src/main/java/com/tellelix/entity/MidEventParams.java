package com.tellelix.entity;

/**
 * 游戏事件参数，type：0 创建角色，1 进入游戏，2 等级变化，3 改名
 */
public class MidEventParams {
    public int type;
    public String userId;
    public String roleId;
    public String roleName;
    public int roleLevel;
    public int roleVipLevel;
    public String roleCreateTime;
    public int serverId;
    public String serverName;
    public String currentTime;
}
