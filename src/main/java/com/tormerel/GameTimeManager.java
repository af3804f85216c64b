/*
 * Counts playing time in fixed periods, reports each period to the server and applies the
 * anti-addiction rules to the reply. start runs a CountDownTimer on its own HandlerThread: onTick
 * keeps costTime as the milliseconds left, and onFinish posts a ReportTimeTask and starts the next
 * period. stop cancels the timer and saves costTime, and the next start reads it back, reports the
 * part of that period already played, then begins afresh. checkAddictionLimits turns the server's
 * durations into dialogs, listener calls and, on a kick, ending the process. Only the main process
 * counts.
 */
package com.tormerel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.HandlerThread;
import android.util.Log;

import com.tormerel.jtlyanalyticsV2.addiction.tool.SdkAsyncTask;

public class GameTimeManager {

	public static GameTimeManager instance = null;
	public Activity activity;
	public boolean mainProcess = true;

	/**
	 * Set once the tourist warning has been shown and reset nowhere here, so that warning appears
	 * at most once per process.
	 */
	public static boolean tipShown = false;
	/**
	 * At most one warning dialog at a time: showDialog skips a new one while this is non-null, and
	 * each callback clears it.
	 */
	public static RatingWarningDialog dialog = null;

	/**
	 * Default period of 2 minutes in milliseconds, replaced by start when it is given a positive
	 * number of seconds.
	 */
	public int defaultCountdownTime = 2 * 60 * 1000;
	public int countdownTime = defaultCountdownTime;
	/**
	 * Filled from countdownTime on first use and not recomputed afterwards.
	 */
	public int countdownSeconds = -1;
	/**
	 * Used only to refresh costTime. start shrinks it to a third of the period when the period is
	 * not longer than it; a 30-second period, for example, gives 10-second ticks.
	 */
	public int tickRate = 30*1000;

	/**
	 * Milliseconds left in the current period as of the last tick; 0 means there is nothing saved
	 * to report.
	 */
	public long costTime = 0;
	public CountDownTimer countDownTimer = null;
	private HandlerThread timerThread;
	
	public static synchronized GameTimeManager getInstance() {
		if (instance == null) {
			synchronized (GameTimeManager.class) {
				if (instance == null) {
					instance = new GameTimeManager();
				}
			}
		}
		return instance;
	}
	
	public static RatingWarningDialog getDialog() {
		return dialog;
	}
	
	public int getCountdownSeconds() {
		if (countdownSeconds <= 0) {
			countdownSeconds = countdownTime/1000;
		}
		
		return countdownSeconds;
	}
	
	/**
	 * activity must be set before isMainProcess, which reads it. With second = 60, the period
	 * becomes 60000 ms and the 30000 ms tick rate stays as it is.
	 */
	public void start(Activity act,int second){
		activity = act;

		mainProcess = isMainProcess();
		if (!mainProcess) {
			Log.i("LYSDK", "no the MainProcess");
			return;
		}
		
		if (second > 0) {
			countdownTime = second*1000;
		}
		if (tickRate >= countdownTime) {
			tickRate = countdownTime/3;
		}
		
		DebugLog.logObject("startStaticscicsTask by countdownTime = "+ countdownTime + "   rate = "+tickRate);

		// Clears any earlier timer and looper thread, so that repeated start calls never leave two
		// timers counting.
		cancelTimer();
		
		// Guards against a non-positive period, which second*1000 can produce when it overflows
		// int.
		if (countdownTime <= 0) {
			DebugLog.logObject("countdownTime must bigger than zero, current countdownTime =  " + countdownTime);
			return;
		}
		
		// CountDownTimer delivers its callbacks on the Looper of the thread that creates it.
		// Creating the timer in onLooperPrepared therefore keeps ticks and onFinish on this
		// background thread.
		HandlerThread thread = new HandlerThread("countdownTime") {
			@Override
			public void onLooperPrepared() {
				loadCostTime(act);
				
				// a saved remaining time is reported first, then counting starts anew
				if (costTime != 0) {
					restart();
				} else {
					countDownTimer = createTimer(act).start();
				}
			}
		};
		timerThread = thread;
		thread.start();
	}

	/**
	 * Reads the same preferences file and key that saveCostTime writes; 0 when nothing was saved.
	 */
	public void loadCostTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("GameDurationStatistics", Context.MODE_PRIVATE);
		costTime = preferences.getLong("costTime", 0);
	}

	/**
	 * The timer is cancelled first so costTime stops changing. The save thread reads costTime when
	 * it runs, not at this call.
	 */
	public void stop(Context context) {
		cancelTimer();
		saveCostTime(context);
	}
	
	/**
	 * Builds, but does not start, a timer for one period; the caller starts it and stores the
	 * result.
	 */
	private CountDownTimer createTimer(final Activity act) {
		
		DebugLog.logError("createNewTimer"+countdownTime);
		long time = countdownTime;
		if (costTime != 0) {
			time = costTime;
		}
		
		countDownTimer = new CountDownTimer(time, tickRate) {

			@Override
			public void onTick(long millisUntilFinished) {
				costTime = millisUntilFinished;
				DebugLog.logErrorWithTag("rating", "costTime: "+costTime);
			}
			
			@Override
			public void onFinish() {
				DebugLog.logErrorWithTag("rating", "onFinish");

				// Uses the default intervalSeconds of -1, so the full period length is reported.
				new ReportTimeTask().execute();

				// Resets costTime before chaining the next period, so a stop right after this
				// saves 0 and nothing is reported twice.
				costTime = 0;


				countDownTimer = createTimer(act).start();
			}
		};
		
		return countDownTimer;
	}

	/**
	 * Wraps one report: doInBackground posts the played seconds, and onPostExecute hands the
	 * server's reply to checkAddictionLimits.
	 */
	public class ReportTimeTask extends SdkAsyncTask<DurationInfo> {

		/**
		 * -1 asks buildReportJson to send the whole period length.
		 */
		public int intervalSeconds = -1;

		public ReportTimeTask() {
		}

		/**
		 * Used by restart to report only the seconds played in a saved, partly finished period.
		 */
		public ReportTimeTask(int sec) {
			intervalSeconds = sec;
		}

		@Override
		public Activity getOwnerActivity() {
			return activity;
		}

		@Override
		public DurationInfo doInBackground() {
			return GameTimeApi.reportGameTime(activity, JtlySdk.realNameToken, JtlySdk.packageName, JtlySdk.timeout, intervalSeconds);
		}

		@Override
		public void onPostExecute(DurationInfo res) {
			checkAddictionLimits(res);
		}

		@Override
		public void onCancelled() {
		}
	}

	/**
	 * With a period of 120000 ms and a saved costTime of 45000, this reports (120000-45000)/1000 =
	 * 75 seconds. It then clears costTime so the new timer runs a full period.
	 */
	private void restart() {
		// report when restart.
		if (costTime > 0) {
			// costTime is the time left of the interval, so the time played is the rest.
			int time = (int) ((countdownTime - costTime)/1000);
			new ReportTimeTask(time).execute();
		}

		costTime = 0;
		countDownTimer = createTimer(activity).start();
	}

	/**
	 * Quitting the looper ends the timer thread; start creates a new thread each time.
	 */
	private void cancelTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		
		countDownTimer = null;
		// The timer's looper thread ends with it.
		if (timerThread != null) timerThread.quit();
		timerThread = null;
	}

	/**
	 * Matches this pid's process name against the package name. It returns false when there is no
	 * activity or application, or when the pid is not listed, because the name then stays "".
	 */
	public boolean isMainProcess() {
		
		Activity act = this.activity;
		if (act == null) {
			return false;
		}

		Application application = act.getApplication();
		if (application != null) {
			int pid = android.os.Process.myPid();
			String currentProcessName = "";
			ActivityManager am = (ActivityManager) application.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		    for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses())  
		    {  
		        if (process.pid == pid) {  
		        	currentProcessName = process.processName;
		        }  
		    }  
		    String mainPn = application.getApplicationContext().getPackageName();
		    Log.i("LYSDK", "currentProcessName = "+currentProcessName + "PackageName"+mainPn);
		    return currentProcessName.equals(mainPn);
		}
		return false;
	}

	/**
	 * Writes costTime on a short-lived thread. commit is synchronous there, and quit then ends
	 * that thread.
	 */
	private void saveCostTime(final Context context) {

		HandlerThread thread = new HandlerThread("saveCountTime") {
			@Override
			public void onLooperPrepared() {
				
				SharedPreferences preferences = context.getSharedPreferences("GameDurationStatistics", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong("costTime", costTime);
				editor.commit(); 

				DebugLog.logObject("save costtime = "+costTime);
				quit();
			}
		};
		thread.start();
	}
	
	//时长相关代码
	//================================================
	private void showDialog(final int mode, final String content, final RatingWarningDialog.WarningCallback callback) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (getDialog() == null) {
					dialog = new RatingWarningDialog(activity, mode, content, callback);
					dialog.show();
				}else{
					DebugLog.logError("dialog is show");
				}
			}
		});
	}

	private void dismissDialog() {
		
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * With resetTouristGameTime 1, touristAlertGameTime 3000 and curDayDuration 3200, this returns
	 * true; with any other reset value, totalDuration is compared instead.
	 */
	private boolean isTouristTipReached(DurationInfo info) {
		boolean showTip = false;
		
		if (JtlySdk.authConfig.resetTouristGameTime == 1) {
			// 每天单独计时
			if (info.getCurDayDuration() >= JtlySdk.authConfig.touristAlertGameTime) {
				showTip = true;
				DebugLog.logError("游客提示TouristLimit= " + JtlySdk.authConfig.touristAlertGameTime + "  tip by curDayDuration = "+info.getCurDayDuration());
			}
		} else {
			// 总时长计时
			if (info.getTotalDuration() >= JtlySdk.authConfig.touristAlertGameTime) {
				showTip = true;
				DebugLog.logError("游客提示totalDurationLinmit = " + JtlySdk.authConfig.touristAlertGameTime + "  tip by totalDurationLinmit = "+info.getTotalDuration());
			}
		}
		
		return showTip;
	}
	
	/**
	 * Same comparison as the tip check, but against touristLimitGameTime; checkAddictionLimits
	 * runs it first, so a kick wins over a warning.
	 */
	private boolean isTouristLimitReached(DurationInfo info) {
		boolean kick = false;
		
		if (JtlySdk.authConfig.resetTouristGameTime == 1) {
			// 每天单独计时
			if (info.getCurDayDuration() >= JtlySdk.authConfig.touristLimitGameTime) {
				kick = true;
				DebugLog.logError("游客限制TouristLimit= " + JtlySdk.authConfig.touristLimitGameTime + "  logout by curDayDuration = "+info.getCurDayDuration());
			}
		} else {
			// 总时长计时
			if (info.getTotalDuration() >= JtlySdk.authConfig.touristLimitGameTime) {
				kick = true;
				DebugLog.logError("游客限制totalDurationLinmit = " + JtlySdk.authConfig.touristLimitGameTime + "  logout by totalDurationLinmit = "+info.getTotalDuration());
			}
		}
		
		return kick;
	}
	
	/**
	 * The checks run in order: reply, config and switch guards, then the player type. Tourists
	 * (type 0) get the limit or warning rules; adults (type 5) get nothing. Every other type gets
	 * the juvenile rules, where the daily duration is checked before the clock cutoff, so the
	 * duration message wins when both apply.
	 */
	public void checkAddictionLimits(final DurationInfo info) {
		
		if (info == null) {
			return;
		}
		
		if (JtlySdk.authConfig == null) {
			return;
		}
		
		if (JtlySdk.authConfig.gameTimeLimitSwitch == 0) {
			return;
		}
		
		DebugLog.logError("游客限制时间重置，超过限制可重新登录。0：15天重置，1：每天重置==========" + JtlySdk.authConfig.resetTouristGameTime);
		DebugLog.logError("未实名(游客)玩家累计最大游戏时长，单位：秒 = " + JtlySdk.authConfig.touristLimitGameTime);
		DebugLog.logError("未成年人每天最大游戏时长，单位：秒="+ JtlySdk.authConfig.juvenileLimitGameTime);
		DebugLog.logError("未成年人禁止登陆时间点，格式：时间戳="+ JtlySdk.authConfig.juvenileLimitDatetime);
		
		DebugLog.logError("上报间隔时间，单位：秒=" + JtlySdk.authConfig.gameTimeReportInterval);
		DebugLog.logError("未实名(游客)提前通知退出时间 =" + JtlySdk.authConfig.touristAlertGameTime);
		
		DebugLog.logError("curDayDuration=" + info.getCurDayDuration()+"  totalDuration = "+info.getTotalDuration() + " currentTime = " + info.getCurrentTime());

		
		if (JtlySdk.realNameInfo == null) {
			return;
		}
		
		if (JtlySdk.authConfig == null) {
			return;
		}
		JtlySdk.realNameInfo.refresh();
		
		// 游客玩法
		if (JtlySdk.realNameInfo.getRealNameType() == RealNameInfo.defaultRealNameType) {
			
			// 达到游客最长时长限制
			if (isTouristLimitReached(info)) {
				DebugLog.logError("===达到游客最长时长限制退出游戏==");
				if (JtlySdk.listener != null) {
					JtlySdk.listener.onStateChanged(Listener.STATE_PENDING);
				}
				JtlySdk.getInstance().setup(activity);
				
				// Closes any open dialog, such as the tourist warning, so that showDialog's
				// one-dialog rule cannot drop this kick dialog.
				dismissDialog();
				showDialog(RatingWarningDialog.MODE_LOGOUT, JtlySdk.authConfig.textWhenKickTouristForGameTime, new RatingWarningDialog.WarningCallback() {
					@Override
					public void onConfirm() {
					}
					
					@Override
					public void cancel() {
						dialog = null;
						// Dismissing the kick dialog ends the whole app process.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				
			} else if (isTouristTipReached(info)) { // 达到游客时长提醒
				DebugLog.logError("===达到游客时长提醒==");
				// A warning that was shown earlier is not repeated, even after later reports.
				if (tipShown) {
					return;
				}
				tipShown = true;
				
				showDialog(RatingWarningDialog.MODE_LOGIN, JtlySdk.authConfig.textBeforeKickTouristForGameTime, new RatingWarningDialog.WarningCallback() {
					
					@Override
					public void onConfirm() {
						dialog = null;
						if (JtlySdk.listener != null) {
							JtlySdk.listener.onStart();
						}
					}
					@Override
					public void cancel() {
						dialog = null;
						if (JtlySdk.listener != null) {
							JtlySdk.listener.onFinish();
						}
					}
				});
			}
			
			// Returning here keeps tourists away from the adult and juvenile rules below.
			return;
		}
		
		// 成年人玩法
		if (JtlySdk.realNameInfo.getRealNameType() == RealNameInfo.TYPE_ADULT) {
			return;
		}
		
		// 未成年玩法
		if (info.getCurDayDuration() >= JtlySdk.authConfig.juvenileLimitGameTime) { 
			DebugLog.logError("===达到未成年当天游戏时长限制==");
			DebugLog.logError("未成年限制 JuvenilesLimmit = "+ JtlySdk.authConfig.juvenileLimitGameTime +"  logout by curDayDuration = "+info.getCurDayDuration());
			
			// 当日游玩时长已达上限，强制登出
			if (JtlySdk.listener != null) {
				JtlySdk.listener.onStateChanged(Listener.STATE_FAILED);
			}
			JtlySdk.getInstance().setup(activity);
			
			// 弹窗提示
			showDialog(RatingWarningDialog.MODE_KICK_JUVENILE_FOR_GAME_TIME, JtlySdk.authConfig.textWhenKickJuvenileForGameTime, new RatingWarningDialog.WarningCallback() {
				@Override
				public void onConfirm() {
				}
				
				@Override
				public void cancel() {
					dialog = null;
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			
		} else if (info.getCurrentTime() > JtlySdk.authConfig.juvenileLimitDatetime) {
			DebugLog.logError("===未成年当天游戏禁止时间限制==");
			DebugLog.logError("未成年限制 curDayEndGameTime = "+ JtlySdk.authConfig.juvenileLimitDatetime + "  logout by currentTime = "+info.getCurrentTime());
			
			// 已达当日停止游戏的时间，强制登出
			if (JtlySdk.listener != null) {
				JtlySdk.listener.onStateChanged(Listener.STATE_SUCCESS);
			}
			JtlySdk.getInstance().setup(activity);
			
			// 弹窗提示
			showDialog(RatingWarningDialog.MODE_KICK_JUVENILE_FOR_DATE_TIME, JtlySdk.authConfig.textWhenKickJuvenileForDateTime, new RatingWarningDialog.WarningCallback() {
				@Override
				public void onConfirm() {
				}
				
				@Override
				public void cancel() {
					dialog = null;
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
		}
	}
}
