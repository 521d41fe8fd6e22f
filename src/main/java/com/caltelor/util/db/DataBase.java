/*
 * Each instance wraps one JDBC connection that it opens itself from Config settings, apart from
 * the pool, the first time a method needs it. Every statement it creates is recorded so that
 * close() releases them along with the connection. Result sets returned by executeQuery therefore
 * stay usable only until close().
 */
package com.caltelor.util.db;

import com.caltelor.util.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DataBase {
	/**
	 * 数据库连接对象
	 */
	private Connection conn = null;
	/**
	 * 已经创建的断言对象列表
	 */
	private List<Statement> sList = new ArrayList<Statement>(0);
	/**
	 * 断言对象列表
	 */
	private List<PreparedStatement> psList = new ArrayList<PreparedStatement>(0);

	/**
	 * 获取数据库连接对象
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	private synchronized void getConnection() throws ClassNotFoundException,
			SQLException {
		Class.forName(Config.getDbdrive());
		conn = DriverManager.getConnection(Config.getDburl(),
				Config.getDbusername(), Config.getDbpassword());
	}

	/**
	 * 获取执行参数SQL语句的PreparedStatement对象
	 *
	 */
	public PreparedStatement getPreparedStatement(String sql)
			throws ClassNotFoundException, SQLException {
		// The connection is opened lazily on first need and reused by every later call on this
		// instance.
		if (conn == null) {
			getConnection();
		}
		PreparedStatement ps = conn.prepareStatement(sql);
		psList.add(ps);
		return ps;
	}

	/**
	 * 执行参数SQL的查询方法
	 * @param sql SQL语句
	 * @return 查询结果关联对象ResultSet
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public ResultSet executeQuery(String sql) throws SQLException,
			ClassNotFoundException {
		if (conn == null) {
			getConnection();
		}
		Statement stmt = conn.createStatement();
		sList.add(stmt);
		return stmt.executeQuery(sql);
	}

	/**
	 * 设置Connection是否自动提交
	 *
	 */
	public synchronized void setAutoCommit(boolean b)
			throws ClassNotFoundException, SQLException {
		if (conn == null) {
			getConnection();
		}
		conn.setAutoCommit(b);
	}

	/**
	 * 提交SQL语句运行结果
	 *
	 */
	public void commit() throws SQLException {
		// While auto-commit is on, the driver has already committed each statement, so nothing is
		// done.
		if (conn != null && !conn.getAutoCommit()) {
			conn.commit();
		}
	}

	/***
	 * 回滚数据
	 *
	 */
	public void rollback() throws SQLException {
		if (conn != null && !conn.getAutoCommit()) {
			conn.rollback();
		}
	}

	/***
	 * 关闭相关数据库资源
	 *
	 */
	public void close() {
		try {
			for (int i = 0; i < sList.size(); i++) {
				Statement s = sList.get(i);
				s.close();
			}
			for (int i = 0; i < psList.size(); i++) {
				PreparedStatement ps = psList.get(i);
				ps.close();
			}
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 执行数据库操作
	 *
	 * @param sqlStr
	 *            SQL语句
	 * @throws Exception
	 *             异常
	 */
	public void executeUpdate(String[] sqlStr) throws Exception {
		if (conn == null) {
			getConnection();
		}
		// Example: if auto-commit starts on, b is true, the batch runs with it off, and the
		// finally block turns it back on.
		boolean b = conn.getAutoCommit();
		try {
			setAutoCommit(false);
			Statement stmt = conn.createStatement();
			sList.add(stmt);
			for (int i = 0; i < sqlStr.length; i++) {
				stmt.addBatch(sqlStr[i]);
			}
			// All statements run as one transaction, so a failure in any of them rolls the others
			// back before the exception is rethrown.
			stmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			rollback();
			throw e;
		} finally {
			setAutoCommit(b);
		}
	}
}
