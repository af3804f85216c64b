/*
 * Decides once, when the singleton is first built, whether debug logging is on; DebugLog consults
 * isDebug on every call. Debug mode turns on when a fixed file at the root of external storage has
 * DEBUG_FLAG as its exact first line. It also turns on when that file exists and a content
 * provider query returns "debug" in its last row. appContext is static and must be assigned before
 * the first getInstance call, or the provider step is skipped. Later changes to the file or the
 * provider are never seen.
 */
package com.tormerel;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DebugModeChecker {
    public static String DEBUG_FLAG = "DEBUGISON"; //以此值进行匹配，符合则为调试模式
    public static String DEBUG_FILE_NAME = "acme123qweasdzxc.txt"; //调试文件名

    /**
     * Only ever changes from false to true, and only inside the constructor.
     */
    public boolean debugEnabled = false; //调试状态变量
    public static Context appContext;


    public static DebugModeChecker instance;

    public static synchronized DebugModeChecker getInstance() {
        if (instance == null) {
            instance = new DebugModeChecker();
        }
        return instance;
    }

    public DebugModeChecker() {
        debugEnabled = false;

        // If external storage is not mounted, the flag stays false and the provider is never
        // queried.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dbgFile = new File(Environment.getExternalStorageDirectory(), DEBUG_FILE_NAME);

            if (dbgFile.exists()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(dbgFile)));
                    String readFirstLine = reader.readLine();
                    if (readFirstLine != null && !"".equals(readFirstLine)) {
                        // The comparison is exact and case-sensitive. readLine drops the line
                        // ending, but a trailing space, as in "DEBUGISON ", does not match.
                        if (DEBUG_FLAG.equals(readFirstLine)) {
                            debugEnabled = true;
                        }
                    }
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                } finally {
                    // The finally block runs the provider check whether the file read succeeded or
                    // threw, but only when the file exists.
                    readDebugFlagFromProvider(appContext);
                }

            }
        }
    }


    public boolean isDebug() {
        return debugEnabled;
    }

    private void readDebugFlagFromProvider(Context context) {
        if (context == null) {
            return;
        }
        try {
            Uri configUri = Uri.parse("content://com.qwer.config");
            ContentResolver cr = context.getContentResolver();
            String finalResult = null;
            @SuppressWarnings("deprecation")
            Cursor userCursor = cr.query(configUri, new String[]{"String"}, null, null, null);
            Log.i("acme_sdk", "userCursor===>  " + userCursor);
            // A null cursor leaves the flag unchanged.
            if (null == userCursor) {
                return;
            }
            // Only the first column of the last row counts: rows "release","debug" turn debug on,
            // while "debug","release" do not.
            while (userCursor.moveToNext()) {
                Log.i("acme_sdk", "===>  " + userCursor.getString(0));
                finalResult = userCursor.getString(0);
            }
            if ("debug".equals(finalResult)) {
                debugEnabled = true;
            }
            userCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
