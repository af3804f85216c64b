/*
 * Short-named facade over FileLogger's level methods. init runs FileLogger.init and then
 * CrashHandler.install, whose flag keeps repeat calls from reinstalling the handler.
 */
package com.tellelix.log;

import android.content.Context;

public final  class MidLog {

  public static void d(String message) {
    FileLogger.debug(message);
  }

  public static void e(String message) {
    FileLogger.error(message);
  }

  /**
   * Logs the full stack trace without the caller prefix.
   */
  public static void e(Throwable exception) {
    FileLogger.logException(exception);
  }

  public static void i(String message) {
    FileLogger.info(message);
  }

  public static void init(Context context) {
    FileLogger.init(context);
    CrashHandler.install();
  }

  public static void v(String message) {
    FileLogger.verbose(message);
  }

  public static void w(String message) {
    FileLogger.warn(message);
  }

}
