/*
 * Lends JDBC connections from a list of wrappers, each carrying an in-use flag, through one shared
 * instance created when the class loads. The constructor reads Config, opens minsize connections
 * and starts this object as a thread. Callers pair applyConnection with releaseConnection, while
 * the thread trims the list back toward maxsize once a minute; all list access holds this object's
 * monitor.
 */
package com.caltelor.util.db;

import com.caltelor.util.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

public class ConnectionPool extends Thread {
	/**
	 * 连接池对象 List<PooledConnection>
	 */
	private List<PooledConnection> pool = new ArrayList<PooledConnection>(0);

	/**
	 * 数据库驱动路径
	 */
	private String driver;
	/**
	 * 数据库连接URL
	 */
	private String url;
	/**
	 * 数据库访问用户名
	 */
	private String username;
	/**
	 * 数据库访问密码
	 */
	private String password;
	/**
	 * 连接池最小连接数
	 */
	private int minsize;
	/**
	 * 连接池最大连接数
	 */
	private int maxsize;

	/**
	 * 连接池单例对象
	 */
	private static ConnectionPool conPool = new ConnectionPool();

	/**
	 * 构造方法,初始化连接池配置对象
	 */
	public ConnectionPool() {
		initJDBC(); // 初始化JDBC
		initConnectionPool(); // 初始化连接池
		// The trimming loop starts as soon as an instance exists, and every instance built through
		// this public constructor starts its own loop.
		start();
	}

	/**
	 * 获取连接池实例，单例模式
	 *
	 */
	public static ConnectionPool getInstance() {
		return conPool;
	}

	/**
	 * 初始化JDBC对象
	 */
	private void initJDBC() {
		try {
			driver = Config.getDbdrive();
			url = Config.getDburl();
			username = Config.getDbusername();
			password = Config.getDbpassword();
			minsize = Config.getDbpoolminsize();
			maxsize = Config.getDbpoolmaxsize();
			// 加载驱动
			Class.forName(driver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化连接池，产生初始化连接。
	 */
	private synchronized void initConnectionPool() {
		try {
			// If any connection attempt throws, the loop stops and the pool keeps only those
			// opened so far.
			for (int i = 0; i < minsize; i++) {
				// 获得连接
				Connection con = DriverManager.getConnection(url, username,
						password);
				// 封装为池化连接
				PooledConnection pcon = new PooledConnection(con);
				// 将新连接设为可用
				pcon.setInuse(false);
				pool.add(pcon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 申请连接
	 *
	 */
	public synchronized Connection applyConnection() {
		Connection con = null;
		// Scanning from the end lends the most recently added idle connection first.
		for (int i = pool.size() - 1; i >= 0; i--) {
			// 轮询池中连接
			PooledConnection pcon = pool.get(i);
			if (!pcon.isInuse()) {
				// 如果该连接可用，则取出返回
				pcon.setInuse(true);
				return pcon.getConnection();
			}

		}
		// When every connection is busy, a new one is opened and added already in use, so the list
		// can exceed maxsize until trimming runs; if opening fails, null is returned.
		try {
			// 若无空闲连接，则创建
			con = DriverManager.getConnection(url, username, password);
			PooledConnection pcon = new PooledConnection(con);
			pcon.setInuse(true);
			pool.add(pcon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return con;
	}

	/**
	 * 释放连接
	 */
	public synchronized void releaseConnection(Connection con) {
		for (int i = pool.size() - 1; i >= 0; i--) {
			// 轮询池中连接
			PooledConnection pcon = pool.get(i);
			// Entries are matched by equals on the raw Connection, and a connection not in the
			// list is ignored.
			if (pcon.getConnection().equals(con)) {
				// 若查找到要释放的连接，则置该连接为可用状态
				pcon.setInuse(false);
				return;
			}
		}

	}

	/**
	 * 关闭连接池
	 *
	 */

	public synchronized void closeConnectionPool() {
		try {
			for (int i = pool.size() - 1; i >= 0; i--) {
				PooledConnection pcon = pool.get(i);
				// A busy connection gets a single 500 ms wait and is then closed whatever its
				// state.
				if (pcon.isInuse()) {
					// 若连接正在使用，则等待
					Thread.sleep(500);
				}
				pcon.close();
				pool.remove(pcon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当池中连接数大于连接池最大连接数是，回收多余连接
	 *
	 */
	public void run() {
		while (true) {
			try {
				synchronized (this) {
					// Example: with maxsize 5 and 8 entries of which 2 are idle, both idle ones
					// are closed, leaving 6, and the pass stops when no idle entry remains.
					while (pool.size() > maxsize) {
						// 若池中连接数大于最大连接数，则回收多余连接
						PooledConnection pcon = null;
						for (int i = pool.size() - 1; i >= 0; i--) {
							PooledConnection pn = pool.get(i);
							if (!pn.isInuse()) {
								pcon = pn;
								break;
							}
						}
						// 没有空闲连接可回收
						if (pcon == null) {
							break;
						}
						pool.remove(pcon);
						pcon.close();
					}
				}
				// The wait happens outside the synchronized block, so lending and returning are
				// not blocked meanwhile.
				Thread.sleep(60000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
