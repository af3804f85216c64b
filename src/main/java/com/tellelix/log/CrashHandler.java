/*
 * Process-wide uncaught-exception handler that logs the throwable through FileLogger and then
 * kills its own process; install sets it as the default handler at most once.
 */
package com.tellelix.log;

/**
 * 未捕获异常处理：记录后结束进程
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

  private static boolean installed = false;

  private CrashHandler() {

  }

  public static void install() {
    if (!installed) {
      installed = true;
      Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    FileLogger.logUncaught(thread, throwable);
    android.os.Process.killProcess(android.os.Process.myPid());
  }

}
