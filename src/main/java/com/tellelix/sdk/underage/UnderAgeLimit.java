/*
 * Enforces play-time rules for under-age users after login. init must run first to create the
 * singleton and set its callback. onLogin then reads the hour window from config and either asks
 * users with no name to verify their identity or, for verified minors, shows the rules and starts
 * a timer whose ticks keep checking the hour. Leaving the allowed day or hour stops the timer and
 * shows the limit message.
 */
package com.tellelix.sdk.underage;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.tellelix.common.MidCountDownTimer;
import com.tellelix.common.MidDialog;
import com.tellelix.config.ConfigManager;
import com.tellelix.config.MidConfig;
import com.tellelix.log.MidLog;
import com.tellelix.sdk.account.UserActionReporter;
import com.tellelix.sdk.entity.MidLoginInfo;

import java.util.Calendar;

public final class UnderAgeLimit implements MidCountDownTimer.CountDownListener {
	/**
	 * Defaults for the allowed hour window, replaced from config on every onLogin.
	 */
	private static int playStartHour = 20;
	private static int playEndHour = 21;

	private MidCountDownTimer timer;

	private UnderAgeCallback callback;
	private static UnderAgeLimit instance;

	private UnderAgeLimit() {
	}

	public static void init(UnderAgeCallback callback) {
		instance = new UnderAgeLimit();
		instance.callback = callback;
	}

	public static UnderAgeLimit getInstance() {
		if (instance == null)
			MidLog.d("MidUnderAgeLimit uninitialized");
		return instance;
	}

	private void notifyLimited() {
		stopTimer();
		if (callback != null) {
			callback
					.showMessage("根据防沉迷系统规则，未成年用户仅可在周五、周六、周日和法定节假日每日20时至21时游玩1小时。");
		}
	}

	private void applyLimit(MidLoginInfo loginInfo) {
		// Only logins with hasIdAuth equal to 1 are checked; idAuth 2 with age under 18 is refused
		// outright, with no timer.
		if (loginInfo.hasIdAuth != 1)
			return;
		if (loginInfo.isNewIdAuth)
			UserActionReporter.reportPaymentEvent(loginInfo.uid);
		if (loginInfo.idAuth == 2 && loginInfo.age < 18) {
			callback.showMessage("尊敬的玩家：\n\n"
					+ "您好，根据实名认证信息，您属于18岁以下的用户，"
					+ "本游戏禁止18岁以下用户进入游戏。");
			return;
		}
		if (loginInfo.age < 18) {
			MidDialog
					.showMessage("防沉迷提示",
							"尊敬的玩家您好，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》和《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您已被纳入防沉迷系统，具体规则如下：\n1、未成年用户仅可在周五、周六、周日和法定节假日每日20时至21时游玩一小时。\n2、未满8周岁的用户，不提供付费服务。\n3、8周岁以上未满16周岁的用户，单次付费金额为最大50元，月累计付费金额最大为200元。\n4、16周岁以上未满18周岁的用户，单次付费金额为最大100元，月累计付费金额最大为400元。");
			// The timer starts only when today and the current hour are allowed; otherwise
			// checkPlayDay has already shown the limit message.
			if (checkPlayDay(loginInfo.isHoliday))
				startTimer();
		}

	}

	public void onLogin(final MidLoginInfo loginInfo) {
		playStartHour = getConfig().loginTimeLimitFront;
		playEndHour = getConfig().loginTimeLimitAfter;
		MidLog.d("MidUnderAgeLimit start");
		// Any timer from an earlier login is cancelled before the new checks.
		if (timer != null)
			timer.cancel();
		if (null == loginInfo || loginInfo.idAuth <= 0)
			return;
		if (TextUtils.isEmpty(loginInfo.userName)) {
			MidLog.d("MidUnderAgeLimit start tourLimit");
			MidDialog
					.showAlertWithExit("实名认证提示",
							"根据国家相关规定，未实名认证的用户不能进入游戏，为保障您的权益，请实名认证。",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									callback.showRegisterPrompt("前往注册并实名认证。");
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									callback.onCancel();
								}
							});
		} else {
			MidLog.d("MidUnderAgeLimit start underAgeLimit");
			applyLimit(loginInfo);
		}
	}

	private boolean checkPlayHour() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// The window is [start, end): with 20 and 21, hour 20 passes while 19 and 21 fail.
		if (hour >= playEndHour || hour < playStartHour) {
			notifyLimited();
			return false;
		}
		return true;
	}

	private boolean checkPlayDay(boolean isHoliday) {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday as 1, Friday as 6 and Saturday as 7; a holiday allows any day.
		if (isHoliday || day == 1 || day == 6 || day == 7) {
			return checkPlayHour();
		}
		notifyLimited();
		return false;
	}

	private void startTimer() {
		timer = new MidCountDownTimer(10000, this);
		timer.start();
	}

	public void stopTimer() {
		if (timer != null)
			timer.cancel();
	}

	private MidConfig getConfig() {
		return ConfigManager.getInstance().getConfig();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Each tick checks the hour again, so play ends once the clock leaves the window.
		checkPlayHour();
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onStart() {

	}
}
