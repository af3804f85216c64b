/*
 * Holds the anti-addiction settings that GameTimeManager.checkAddictionLimits reads: time limits,
 * switches and the texts shown when a tourist or juvenile player is warned or kicked. Every field
 * is public and mutable, with a zero or null default. A config that was never filled in keeps
 * gameTimeLimitSwitch at 0, so the checker returns before applying any rule.
 */
package com.tormerel;

public class AddictionConfig {

	/**
	 * Compared with DurationInfo.getCurrentTime() using a strict greater-than, so a juvenile is
	 * kicked only after this point, not at it.
	 */
	public long juvenileLimitDatetime = 0;//未成年人禁止登陆时间点
	public String textWhenKickJuvenileForDateTime = null;//因登陆时间到期通知
	
	/**
	 * Compared with the server's curDayDuration, which the checker's log labels in seconds.
	 */
	public int juvenileLimitGameTime = 0;//未成年人每天最大游戏时长
	public String textWhenKickJuvenileForGameTime = null;//因游戏时间达到限制游戏时长通知
	
	/**
	 * Tourist warning threshold, compared the same way as touristLimitGameTime and checked only
	 * when that limit is not yet reached.
	 */
	public int touristAlertGameTime = 0;//未实名(游客)提前通知退出时间
	public String textBeforeKickTouristForGameTime = null;//未实名(游客)游戏时间即将达到限制时长前通知
	
	public int touristLimitGameTime = 0;//未实名(游客)最大游戏时长
	public String textWhenKickTouristForGameTime = null;//未实名(游客)因游戏时长达到限制通知

	public int gameTimeReportInterval = 0;//上报间隔时间
	public String textWhenTouristLogin = null; //未实名(游客)登录时通知	
	public int gameTimeLimitSwitch = 0; //是否启用时长系统；0：禁用
	
	/**
	 * Only the value 1 makes the tourist checks use curDayDuration; any other value makes them use
	 * totalDuration.
	 */
	public int resetTouristGameTime = 0; //是否每天重置时长；0：15天重置，1：每天重置
	public String textWhenJuvenileLogin = null; //未成年人登录时通知	

	@Override
	public String toString() {
		return "AddictionConfig{" +
				"juvenileLimitDatetime=" + juvenileLimitDatetime +
				", textWhenKickJuvenileForDateTime='" + textWhenKickJuvenileForDateTime + '\'' +
				", juvenileLimitGameTime=" + juvenileLimitGameTime +
				", textWhenKickJuvenileForGameTime='" + textWhenKickJuvenileForGameTime + '\'' +
				", touristAlertGameTime=" + touristAlertGameTime +
				", textBeforeKickTouristForGameTime='" + textBeforeKickTouristForGameTime + '\'' +
				", touristLimitGameTime=" + touristLimitGameTime +
				", textWhenKickTouristForGameTime='" + textWhenKickTouristForGameTime + '\'' +
				", gameTimeReportInterval=" + gameTimeReportInterval +
				", textWhenTouristLogin='" + textWhenTouristLogin + '\'' +
				", gameTimeLimitSwitch=" + gameTimeLimitSwitch +
				", resetTouristGameTime=" + resetTouristGameTime +
				", textWhenJuvenileLogin='" + textWhenJuvenileLogin + '\'' +
				'}';
	}

}
