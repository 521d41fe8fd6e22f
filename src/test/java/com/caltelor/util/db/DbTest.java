/*
 * Runs the connection pool and the DataBase helper against a live database. settings() must fill
 * Config before ConnectionPool.getInstance first builds the singleton, which opens the minimum
 * number of connections at once. The pool test reads the private pool list by reflection to follow
 * its size while connections are applied, released and closed.
 */
package com.caltelor.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caltelor.util.Config;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The connection pool and the database helper against the branch database of the README.
 */
public class DbTest {

	/**
	 * Runs once before any test, so every pool and DataBase in the class starts from these values:
	 * two connections up front, at most ten.
	 */
	@BeforeClass
	public static void settings() {
		Config.setDbdrive("org.postgresql.Driver");
		Config.setDburl("jdbc:postgresql://localhost:5432/dcp_branch");
		Config.setDbusername("dcp");
		Config.setDbpassword("dcp");
		Config.setDbpoolminsize(2);
		Config.setDbpoolmaxsize(10);
	}

	@Test
	public void connectionPool() throws Exception {
		ConnectionPool cp = ConnectionPool.getInstance();
		java.lang.reflect.Field f = ConnectionPool.class.getDeclaredField("pool");
		f.setAccessible(true);
		// This is the pool's live list, not a copy, so every later size check sees its current
		// state.
		List<?> pool = (List<?>) f.get(cp);
		assertEquals(2, pool.size());

		Connection c1 = cp.applyConnection();
		Connection c2 = cp.applyConnection();
		assertNotSame(c1, c2);
		assertEquals(2, pool.size());
		// all in use: a new one is opened
		Connection c3 = cp.applyConnection();
		// With both starting connections in use, the pool grows by one, staying under the maximum
		// of ten.
		assertEquals(3, pool.size());
		assertTrue(c3.isValid(5));
		cp.releaseConnection(c2);
		// c2 is the only idle connection after its release, so the next request must return that
		// same object.
		assertSame(c2, cp.applyConnection());

		cp.releaseConnection(c1);
		cp.releaseConnection(c2);
		cp.releaseConnection(c3);
		cp.closeConnectionPool();
		// Closing the pool closes all three connections and empties the list.
		assertEquals(0, pool.size());
		assertTrue(c1.isClosed() && c2.isClosed() && c3.isClosed());
	}

	@Test
	public void executeUpdateIsOneTransaction() throws Exception {
		DataBase db = new DataBase();
		// All three statements run in one call; the second call's duplicate key 1 makes it throw,
		// and the count staying at 2 shows that insert 3 was rolled back with it.
		db.executeUpdate(new String[] { "CREATE TEMP TABLE BATCH_T (ID INTEGER PRIMARY KEY)",
				"INSERT INTO BATCH_T VALUES (1)", "INSERT INTO BATCH_T VALUES (2)" });
		assertEquals(2, count(db));
		try {
			db.executeUpdate(new String[] { "INSERT INTO BATCH_T VALUES (3)", "INSERT INTO BATCH_T VALUES (1)" });
			fail("a failed batch must throw");
		} catch (SQLException e) {
			assertEquals(2, count(db));
		}
		db.close();
	}

	@Test
	public void surplusConnectionsAreClosed() throws Exception {
		// Builds the singleton from the normal settings first, so the Config changes below affect
		// only the separate pool created next.
		ConnectionPool.getInstance();
		// The ApplicationName tag lets the activity query count only this pool's connections.
		Config.setDburl("jdbc:postgresql://localhost:5432/dcp_branch?ApplicationName=surplus");
		Config.setDbpoolminsize(3);
		Config.setDbpoolmaxsize(1);
		// starts with 3 idle connections, and its thread trims them to 1 at once
		ConnectionPool cp = new ConnectionPool();
		// Restores the normal settings so the DataBase used for counting opens an untagged
		// connection that the query does not count.
		settings();
		DataBase db = new DataBase();
		String open = "";
		// Polls up to 50 times at 100 ms intervals, stopping early once exactly one tagged
		// connection remains.
		for (int i = 0; i < 50 && !open.equals("1"); i++) {
			Thread.sleep(100);
			ResultSet rs = db.executeQuery("SELECT COUNT(*) FROM pg_stat_activity WHERE application_name='surplus'");
			rs.next();
			open = rs.getString(1);
		}
		db.close();
		cp.closeConnectionPool();
		assertEquals("1", open);
	}

	private static int count(DataBase db) throws Exception {
		ResultSet rs = db.executeQuery("SELECT COUNT(*) FROM BATCH_T");
		rs.next();
		return rs.getInt(1);
	}
}
