/*
 * Static logger that prefixes each message with its caller chain, sends it to Logcat under the tag
 * "MS" and appends it to a rotating set of log files. File output happens only while logDir is
 * non-empty and logFiles is non-null; otherwise messages reach Logcat alone. Routine messages are
 * written on a new background thread each, and the synchronized appendToFile keeps those writes in
 * series. Uncaught crashes are written on the calling thread. Files roll over at 1 MiB, and the
 * list is trimmed to five before a file is picked.
 */
package com.tellelix.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件日志记录
 */
public final class FileLogger {

  /**
   * Ordered oldest first; the last entry is the file currently being appended to.
   */
  private static List<File> logFiles;
  private static String logDir;

  private static File createLogFile() {
    // Named by the current time to the millisecond and registered as the newest file; the file
    // itself is created by the first append.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS",
        Locale.getDefault());
    Date curDate = new Date(System.currentTimeMillis());
    String str = formatter.format(curDate);
    File result = new File(new File(logDir), str + ".log");
    logFiles.add(result);
    return result;
  }

  /**
   * The caller prefix comes first, then the message; the same text goes to the file and is
   * returned for Logcat.
   */
  private static String formatLog(String message) {
    StringBuilder builder = new StringBuilder();
    appendCaller(builder);
    String result = builder.append(message).toString();
    writeToFile(result);
    return result;
  }

  static void debug(String message) {
    Log.d("MS", formatLog(message));
  }

  static void error(String message) {
    Log.e("MS", formatLog(message));
  }

  static void info(String message) {
    Log.i("MS", formatLog(message));
  }

  static void verbose(String message) {
    Log.v("MS", formatLog(message));
  }

  static void warn(String message) {
    Log.w("MS", formatLog(message));
  }

  static void init(Context context) {
  }

  /**
   * Appends frames from index min(length - 1, 8) down to 6 as "Name(line)->", with each file name
   * cut at its first dot, then the method name of frame 6 and a newline. With 20 frames this gives
   * frames 8, 7 and 6, for example "A(12)->B(30)->C(7)->run"; with 6 or fewer frames only the
   * newline is added.
   */
  private static void appendCaller(StringBuilder builder) {
    final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    if (stackTrace != null && stackTrace.length > 6) {
      for (int i = Math.min(stackTrace.length - 1, 8); i >= 6; i--) {
        if (stackTrace[i] != null) {
          String name = stackTrace[i].getFileName();
          if (name != null) {
            int last = name.indexOf('.');
            if (last > 0) {
              name = name.substring(0, last);
            }
          }
          builder.append(name);
          builder.append('(');
          builder.append(stackTrace[i].getLineNumber());
          builder.append(")");
          builder.append("->");
        }
      }
      if (stackTrace[6] != null) {
        builder.append(stackTrace[6].getMethodName());
      }
    }
    builder.append('\n');
  }

  /**
   * Written on this thread rather than in the background because CrashHandler kills the process
   * right after this returns.
   */
  static void logUncaught(Thread thread, Throwable throwable) {
    Log.e("MS", "Thread = " + thread.getName() + "\nThrowable = " + throwable.getMessage());
    String stackTrace = stackTraceOf(throwable);
    Log.e("MS", stackTrace);
    // Skipped when the trace could not be printed, which stackTraceOf reports as an empty string.
    if (!TextUtils.isEmpty(stackTrace)) {
      if (!TextUtils.isEmpty(logDir) && logFiles != null) {
        appendToFile(stackTrace, currentLogFile());
      }
    }
  }

  static void logException(Throwable exception) {
    String stackTrace = stackTraceOf(exception);
    Log.e("MS", stackTrace);
    writeToFile(stackTrace);
  }

  /**
   * Trims first, then reuses the newest file while it is under 1024 * 1024 = 1,048,576 bytes; a
   * file at or over that size, or an empty list, gets a new file.
   */
  private static File currentLogFile() {
    trimLogFiles();
    if (logFiles.size() == 0) {
      return createLogFile();
    }
    File file = logFiles.get(logFiles.size() - 1);
    if (file.length() < 1024 * 1024) {
      return file;
    }
    return createLogFile();
  }

  private static String stackTraceOf(Throwable exception) {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = null;
    try {
      printWriter = new PrintWriter(stringWriter);
      exception.printStackTrace(printWriter);
    } catch (Exception e) {
      return "";
    } finally {
      if (printWriter != null) {
        printWriter.close();
      }
    }
    return stringWriter.toString();
  }


  /**
   * Synchronized on the class, so concurrent writer threads append one at a time. Text is encoded
   * with the platform default charset and copied in 1024-byte chunks in append mode; I/O errors
   * are printed and dropped.
   */
  private static synchronized void appendToFile(String content, File file) {
    ByteArrayInputStream bais = null;
    FileOutputStream fos = null;
    try {
      bais = new ByteArrayInputStream(content.getBytes());
      fos = new FileOutputStream(file, true);
      byte[] buffer = new byte[1024];
      int len;
      while ((len = bais.read(buffer)) != -1) {
        fos.write(buffer, 0, len);

      }
      fos.flush();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Deletes the oldest file while more than five are listed: seven files lead to two deletions,
   * leaving five. If a delete fails, the recursion stops and the list keeps that entry.
   */
  private static void trimLogFiles() {
    if (logFiles.size() > 5) {
      if (logFiles.get(0).delete()) {
        logFiles.remove(0);
        trimLogFiles();
      }
    }
  }

  /**
   * Each call starts its own thread, so callers never wait on file I/O.
   */
  private static void writeInBackground(final String content, final File file) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        appendToFile(content, file);
      }
    }).start();
  }

  private static void writeToFile(String message) {
    if (!TextUtils.isEmpty(message)) {
      if (!TextUtils.isEmpty(logDir) && logFiles != null) {
        writeInBackground(message, currentLogFile());
      }
    }
  }

}
