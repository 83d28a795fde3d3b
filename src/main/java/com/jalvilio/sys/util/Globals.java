/*
 * Sends warning logs to Android's log and also saves them as rows in the t_app_errorlog table,
 * alongside server address settings. Both log overloads end in insertLogToDB, which gets the
 * database from DBOperator, inserts one row, then closes it.
 */
package com.jalvilio.sys.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvilio.sys.DBOperator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class Globals {
    // 服务器IP
    public static String IP = "203.0.113.32";
    // 端口号
    public static String WEB_PORT = "82";
    // 应用根目录
    public static String WEB_NAME = "TCL";
    // 测控服务端口号
    public static Integer MONI_PORT = 9527;
    // 服务url
    public static String WEB_URL = String.format("http://%s:%s/%s", IP, WEB_PORT, WEB_NAME);

    // 输出日志，并保存到数据库中
    public static void log(String tag, Throwable tr, Context context) {
        Log.w(tag, tr);

        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        tr.printStackTrace(pw);
        // Each cause's stack trace is written after the top-level trace, into the same writer.
        for (Throwable cause = tr.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(pw);
        }
        // Closing flushes the PrintWriter into the StringWriter, so toString returns the full
        // text.
        pw.close();
        String result = writer.toString();

        insertLogToDB(tag, result, context);
    }

    public static void log(String tag, String msg, Context context) {
        Log.w(tag, msg);

        insertLogToDB(tag, msg, context);
    }

    public static void insertLogToDB(String tag, String msg, Context context) {
        SQLiteDatabase db = DBOperator.getDatabase(context);

        StringBuffer sqlBuffer = new StringBuffer();
        sqlBuffer.append(" INSERT INTO t_app_errorlog (logid, logtime, logtype, modename, logcontent) ");
        sqlBuffer.append("      VALUES (?, ?, ?, ?, ?) ");
        // Values are bound through placeholders, so tag and message text are not spliced into the
        // SQL; logtype is always "3".
        db.execSQL(sqlBuffer.toString(), new Object[] { CodeGenerator.getBh(),
                DateUtil.MMddYYYY_HHmmss.format(DateT.getCurrentTimestamp()),
                "3", tag, msg });

        // The database is closed after every insert, so each call opens it again through
        // getDatabase.
        db.close();
    }
}
