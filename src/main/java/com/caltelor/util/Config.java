/*
 * Process-wide static store for database connection settings, pool sizes and server identity.
 * Initialize fills it from an XML file when its servlet starts, and other code reads it through
 * the static getters. Values stay at their defaults until that load runs, and any setter call
 * replaces a value for all callers.
 */
package com.caltelor.util;

public class Config {

	public static int SERVER_TYPE_CENTER = 1;
	
	private static String dburl;
	private static String dbdrive;
	private static String dbusername;
	private static String dbpassword;
	/**
	 * servertype and the two pool sizes are ints, so they stay 0 when their element is absent from
	 * the XML; the String settings stay null.
	 */
	private static int servertype;
	private static String serverid;
	private static String centerserverurl;
	/**
	 * Pool sizes are stored exactly as parsed, with no range check and no comparison between min
	 * and max.
	 */
	private static int dbpoolminsize;
	private static int dbpoolmaxsize;
	
	public static String getDburl() {
		return dburl;
	}
	public static void setDburl(String dburl) {
		Config.dburl = dburl;
	}
	public static String getDbdrive() {
		return dbdrive;
	}
	public static void setDbdrive(String dbdrive) {
		Config.dbdrive = dbdrive;
	}
	public static String getDbusername() {
		return dbusername;
	}
	public static void setDbusername(String dbusername) {
		Config.dbusername = dbusername;
	}
	public static String getDbpassword() {
		return dbpassword;
	}
	public static void setDbpassword(String dbpassword) {
		Config.dbpassword = dbpassword;
	}
	public static int getServertype() {
		return servertype;
	}

	public static void setServertype(int servertype) {
		Config.servertype = servertype;
	}

	public static String getServerid() {
		return serverid;
	}
	public static void setServerid(String serverid) {
		Config.serverid = serverid;
	}
	public static String getCenterserverurl() {
		return centerserverurl;
	}
	public static void setCenterserverurl(String centerserverurl) {
		Config.centerserverurl = centerserverurl;
	}
	public static int getDbpoolminsize() {
		return dbpoolminsize;
	}

	public static void setDbpoolminsize(int dbpoolminsize) {
		Config.dbpoolminsize = dbpoolminsize;
	}

	public static int getDbpoolmaxsize() {
		return dbpoolmaxsize;
	}

	public static void setDbpoolmaxsize(int dbpoolmaxsize) {
		Config.dbpoolmaxsize = dbpoolmaxsize;
	}
	
}
