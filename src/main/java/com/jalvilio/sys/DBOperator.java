/*
 * Opens the app's local SQLite file "jalvilio.db" and defines its schema: an error log table, a
 * t_pub_pz table, and four terminal monitoring tables for permissions, permission exceptions,
 * device status and device info. SQLiteOpenHelper calls onCreate when the file is first created
 * and onUpgrade when the stored version is lower than version. getDatabase is the static entry
 * point that returns a writable connection. No table declares a key or constraint, so duplicate
 * rows are accepted.
 */
package com.jalvilio.sys;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOperator extends SQLiteOpenHelper {

    private static final String DB_NAME = "jalvilio.db";

    public DBOperator(Context context) {
	// version is a static constant and is already set before any constructor runs, so it can be
	// declared below this line.
	super(context, DB_NAME, null, version);
    }

    /**
     * Raising this number makes the next open run onUpgrade, which deletes every table and all
     * rows in them.
     */
    private static final int version = 2;// 数据库版本号

    @Override
    public void onCreate(SQLiteDatabase db) {
	// 错误日志表
	StringBuffer errorLogSql = new StringBuffer();
	// SQLite maps declared types by affinity: VARCHAR and varchar2 become TEXT with the length
	// ignored, so logcontent is not cut at 4000 characters, and number or date become NUMERIC.
	errorLogSql.append(" CREATE TABLE t_app_errorlog ");
	errorLogSql.append(" ( ");
	errorLogSql.append("    logid        VARCHAR (50), ");
	errorLogSql.append("    logtime      VARCHAR (50), ");
	errorLogSql.append("    logtype      VARCHAR (2), ");
	errorLogSql.append("    modename     VARCHAR (50), ");
	errorLogSql.append("    logcontent   VARCHAR (4000) ");
	errorLogSql.append(" ); ");
	// Each execSQL call runs a single statement, which is why every table is built and executed on
	// its own.
	db.execSQL(errorLogSql.toString());

	StringBuffer pzSql = new StringBuffer();
	pzSql.append(" CREATE TABLE t_pub_pz (  ");
	pzSql.append("     pzid VARCHAR (50),  ");
	pzSql.append("     pzlj VARCHAR (100),  ");
	pzSql.append("     pzbw VARCHAR (200),  ");
	pzSql.append("     pzsj VARCHAR (20) ");
	pzSql.append(" ); ");
	db.execSQL(pzSql.toString());

	// 终端应用权限代码表
	StringBuffer mtPermSql = new StringBuffer();
	mtPermSql.append(" CREATE TABLE t_CMoni_MTPerm (  ");
	mtPermSql.append("     permId   VARCHAR (50),  ");
	mtPermSql.append("     permCode VARCHAR (500), ");
	mtPermSql.append("     permnumber number, ");
	// The \t characters inside the statement are ordinary whitespace to the SQL parser.
	mtPermSql.append("     permName\tvarchar2(200), ");
	mtPermSql.append("     orderNo\tnumber,  ");
	mtPermSql.append("     remarks\tvarchar2(500)  ");
	mtPermSql.append(" ); ");
	db.execSQL(mtPermSql.toString());

	// 终端应用权限异常表
	StringBuffer mtPermExcepLogSql = new StringBuffer();
	mtPermExcepLogSql.append(" CREATE TABLE t_CMoni_MTPermExcepLog (  ");
	mtPermExcepLogSql.append("     permId   VARCHAR (50),  ");
	mtPermExcepLogSql.append("     permCode VARCHAR (500), ");
	mtPermExcepLogSql.append("     permnumber number, ");
	mtPermExcepLogSql.append("     permName\tvarchar2(200), ");
	mtPermExcepLogSql.append("     orderNo\tnumber,  ");
	mtPermExcepLogSql.append("     remarks\tvarchar2(500),  ");
	mtPermExcepLogSql.append("     isExce\tnumber,");
	mtPermExcepLogSql.append("     isUpload\tnumber");
	mtPermExcepLogSql.append(" ); ");
	db.execSQL(mtPermExcepLogSql.toString());

	// 终端状态表
	StringBuffer mtDeviceStatusSql = new StringBuffer();
	mtDeviceStatusSql.append(" CREATE TABLE t_CMoni_MTDeviceStatus(  ");
	mtDeviceStatusSql.append("     MTId  VARCHAR (50),  ");
	mtDeviceStatusSql.append("     groupUser  VARCHAR (50),  ");
	mtDeviceStatusSql.append("     gPSStatus   VARCHAR (1),  ");
	mtDeviceStatusSql.append("     netStatus VARCHAR (1), ");
	mtDeviceStatusSql.append("     simLocStatus VARCHAR (1), ");
	mtDeviceStatusSql.append("     sDCardStatus VARCHAR (1),");
	mtDeviceStatusSql.append("     isUpload number,");
	mtDeviceStatusSql.append("     gatherTime date");
	mtDeviceStatusSql.append(" ); ");

	db.execSQL(mtDeviceStatusSql.toString());

	// 终端信息表
	StringBuffer mtInfoSql = new StringBuffer();
	mtInfoSql.append(" CREATE TABLE t_CMoni_MTInfo(  ");
	mtInfoSql.append("     Brand\tvarchar2(50),  ");
	mtInfoSql.append("     Model\tvarchar2(50),  ");
	mtInfoSql.append("     CPU\tvarchar2(50), ");
	mtInfoSql.append("     RunMemory\tvarchar2(50), ");
	mtInfoSql.append("     InternalSpace\tvarchar2(50),");
	mtInfoSql.append("     ExternalSpace\tvarchar2(50),  ");
	mtInfoSql.append("     WidthHeight\tvarchar2(50),  ");
	mtInfoSql.append("     SN\tvarchar2(50), ");
	mtInfoSql.append("     IsDoubleMode\tvarchar2(50), ");
	mtInfoSql.append("     IMEI1\tvarchar2(50),");
	mtInfoSql.append("     IMEI2\tvarchar2(50),  ");
	mtInfoSql.append("     ICCID1\tvarchar2(50),  ");
	mtInfoSql.append("     ICCID2\tvarchar2(50), ");
	mtInfoSql.append("     IMSI1\tvarchar2(50), ");
	mtInfoSql.append("     IMSI2\tvarchar2(50),");
	mtInfoSql.append("     AndroidVersion\tvarchar2(50),");
	mtInfoSql.append("     HardwareVersion\tvarchar2(50),  ");
	mtInfoSql.append("     BaseVersion\tvarchar2(50),  ");
	mtInfoSql.append("     KernelVersion\tvarchar2(50), ");
	mtInfoSql.append("     InternalVersion\tvarchar2(50), ");
	mtInfoSql.append("     RomVersion\tvarchar2(50)");
	mtInfoSql.append(" ); ");
	db.execSQL(mtInfoSql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// The tables are dropped whatever oldVersion is, so an upgrade from 1 to 2 discards all stored
	// logs and monitoring data instead of migrating it.
	db.execSQL("DROP TABLE IF EXISTS t_app_errorlog; ");
	db.execSQL("DROP TABLE IF EXISTS t_pub_pz; ");

	db.execSQL("DROP TABLE IF EXISTS t_CMoni_MTPerm; ");
	db.execSQL("DROP TABLE IF EXISTS t_CMoni_MTPermExcepLog; ");
	db.execSQL("DROP TABLE IF EXISTS t_CMoni_MTDeviceStatus; ");
	db.execSQL("DROP TABLE IF EXISTS t_CMoni_MTInfo; ");
	// onCreate is called directly on the same connection, so the recreated schema matches a fresh
	// install exactly.
	onCreate(db);
    }

    /**
     * The helper is not kept, so each call builds a new one and opens its own connection; the
     * returned database is the caller's only handle to it.
     */
    public static SQLiteDatabase getDatabase(Context context) {
	DBOperator dbOperator = new DBOperator(context);
	SQLiteDatabase db = dbOperator.getWritableDatabase();
	return db;
    }
}
