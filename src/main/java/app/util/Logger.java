/*
 * Writes messages to the Android log under a fixed tag prefix, dropping any call whose level is
 * below the global logLevel threshold. info, warn, error and debug each compare logLevel with
 * their own level and then go through printLog. errorWithCause appends a short text that
 * describeException picks from the throwable's type.
 */
package app.util;

import android.database.SQLException;
import android.util.Log;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.net.SocketTimeoutException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

import wheat.lang.text.util.FormatLog;

/**
 * 日志管理
 */
public final class Logger {

    private static final String LOG_PREFIX = "<WHEAT>|";

    /**
     *    日志输出的等级
     *    int DEBUG = 3;
     *    int INFO = 4;
     *    int WARNING = 5;
     *    int ERROR = 6;
     */
    private static final int DEBUG_LEVEL = 3;
    private static final int INFO_LEVEL = 4;
    private static final int WARNING_LEVEL = 5;
    private static final int ERROR_LEVEL = 6;
    /**
     * A message prints when logLevel is at or below its level, so a value of 5 keeps warn and
     * error and drops debug and info. The values 3 to 6 match android.util.Log's DEBUG to ERROR
     * priorities, which lets printLog pass them straight to Log.println.
     */
    public static int logLevel = DEBUG_LEVEL;

    /**
     * Checks run in order, and a subclass matches the first listed supertype it extends; an
     * unlisted type returns null.
     */
    public static String describeException(Object e) {
        //file 异常
        if (e instanceof FileNotFoundException)
            return "File is not legal ";
        if (e instanceof ConcurrentModificationException)
            return "Illegal operation";
        //数据库异常
        if (e instanceof SQLException)
            return "Sql exception";
        //json异常
        if (e instanceof JSONException)
            return "Json convert exception";
        if (e instanceof MissingResourceException)
            return "Resource is missing.";
        if (e instanceof JarException)
            return "Error occurred while reading or writing a JAR file.";
        if (e instanceof OutOfMemoryError)
            return "No more memory could be made available.";
        if (e instanceof StackOverflowError)
            return "Stack overflow occurs because an application recurses too deeply.";
        // java.security.acl was removed from the JDK (14) and Android; the class is matched by name.
        if ("java.security.acl.NotOwnerException".equals(e.getClass().getName()))
            return "Modification principal is not the owner of the object.";
        //网络异常
        if (e instanceof BindException) {
            return "Exception occurred while binding a socket to a local address and port.";
        }
        if (e instanceof SocketTimeoutException)
            return "Socket timeout exception";
        return null;
    }

    /**
     * Outputs the information at the info level
     */
    public static void info(String tag, Object msg) {
        if (logLevel <= INFO_LEVEL) {
            printLog(tag, msg, INFO_LEVEL);
        }
    }

    /**
     * Outputs the information at the warning level
     */
    public static void warn(String tag, Object msg) {
        if (logLevel <= WARNING_LEVEL) {
            printLog(tag, msg, WARNING_LEVEL);
        }
    }

    /**
     * Output error information
     */
    public static void error(String tag, Object msg) {
        if (logLevel <= ERROR_LEVEL) {
            printLog(tag, msg, ERROR_LEVEL);
        }
    }

    public static void debug(String tag, Object msg) {
        if (logLevel <= DEBUG_LEVEL) {
            printLog(tag, msg, DEBUG_LEVEL);
        }
    }

    /**
     * Output error information with a description of the cause
     */
    public static void errorWithCause(String tag, Object msg, Throwable e) {
        if (logLevel <= ERROR_LEVEL) {
            String describe = describeException(e);
            StringBuilder stringBuilder = new StringBuilder();
            // An unrecognised throwable makes describe null, which StringBuilder appends as the
            // text null, e.g. msg:null. The throwable's own message and stack trace are not
            // logged.
            stringBuilder.append(msg).append(":").append(describe);
            printLog(tag, stringBuilder.toString(), ERROR_LEVEL);
        }
    }

    public static void printLog(String tag, Object msg, int level) {
        // A null tag falls back to the bare prefix, and String.valueOf turns a null msg into the
        // text null.
        String tagLog = (tag != null) ? FormatLog.concat(LOG_PREFIX, tag) : LOG_PREFIX;
        String msgLog = String.valueOf(msg);
        Log.println(level, tagLog, msgLog);
    }
}
