/*
 * Installs itself as the process-wide default uncaught-exception handler. It writes each crash's
 * stack trace to a timestamped file in a crash folder under the app cache, then passes the
 * exception on to the handler that was installed before it. init must run before any crash, since
 * uncaughtException needs the stored context.
 */
package com.misaro.saihu.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception's stack trace under the cache folder, then hands it on.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The check stops a second init from recording this handler as its own predecessor, which
        // would make it call itself on a crash.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(StorageUtils.getIndividualCacheDirectory(context), "crash");
        dir.mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(
                new File(dir, "crash-" + System.currentTimeMillis() + ".log")))) {
            ex.printStackTrace(writer);
        } catch (Exception e) {
            // A failed write is only printed, so the crash still reaches the previous handler
            // below.
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            // Lets the previously installed handler, if there was one, finish handling the crash.
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
