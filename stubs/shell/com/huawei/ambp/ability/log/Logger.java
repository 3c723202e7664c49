/* Stand-in for the log library the shell provides (not part of the SDK). */
package com.huawei.ambp.ability.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Logs through android.util.Log and, once a folder is set, appends each line to tvsdk.log in it.
 */
public class Logger {
    private static volatile File logFile;

    public static void setLogCommonDir(String dir) {
        File folder = new File(dir);
        folder.mkdirs();
        logFile = new File(folder, "tvsdk.log");
    }

    public static void d(String tag, String... msgs) {
        String msg = String.join(" ", msgs);
        Log.d(tag, msg);
        write("D", tag, msg, null);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg, null);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
        write("E", tag, msg, t);
    }

    private static synchronized void write(String level, String tag, String msg, Throwable t) {
        File file = logFile;
        if (file == null) {
            return;
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            out.println(level + "/" + tag + ": " + msg);
            if (t != null) {
                t.printStackTrace(out);
            }
        } catch (IOException e) {
            Log.w("Logger", "cannot write " + file, e);
        }
    }
}
