/*
 * Pairs one JDBC Connection with an in-use flag that starts false. The flag changes only through
 * setInuse, so the code that hands connections out and takes them back must set and clear it;
 * close closes the wrapped connection directly.
 */
package com.caltelor.util.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 池化连接，封装一个数据库连接及其使用状态
 */
public class PooledConnection {
	/**
	 * 数据库连接
	 */
	private Connection connection;
	/**
	 * 连接是否正在使用
	 */
	private boolean inuse = false;

	public PooledConnection(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public boolean isInuse() {
		return inuse;
	}

	public void setInuse(boolean inuse) {
		this.inuse = inuse;
	}

	/**
	 * 关闭连接
	 */
	public void close() throws SQLException {
		connection.close();
	}
}
